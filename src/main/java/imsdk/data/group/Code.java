package imsdk.data.group;

/**
 * Error codes that IMGroupInfo's requests report, and their messages.
 */
public final class Code {
	public static final int GROUPINFONOTINIT = 1;
	public static final int GROUPNOTEXIST = 2;
	public static final int NETWORKERROR = 3;
	public static final int IMSDKERROR = 4;

	/**
	 * The index equals the code; slot 0 is an unused blank because codes start at 1.
	 */
	private static final String[] MESSAGES = { "", "group module not initialized yet.", "group not exist",
			"Network Error", "IMSDK Error" };

	public static String getErrMsgByErrCode(int errorCode) {
		// Out-of-range codes such as 0 or 5 give the "IMSDK Error" text.
		if (errorCode <= 0 || errorCode >= MESSAGES.length) {
			return MESSAGES[IMSDKERROR];
		}
		return MESSAGES[errorCode];
	}

	/**
	 * The code for a task's failure text.
	 */
	public static int getErrCodeByErrMsg(String errorMsg) {
		// Only the exact network text maps back; any other text, null included, gives IMSDKERROR.
		return MESSAGES[NETWORKERROR].equals(errorMsg) ? NETWORKERROR : IMSDKERROR;
	}
}
