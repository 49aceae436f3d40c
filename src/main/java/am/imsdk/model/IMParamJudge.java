/*
 * Validates caller input for the SDK; each check returns false at the first failed rule and stores
 * a reason that getLastError returns. A passing check does not clear the stored reason, so
 * getLastError means something only right after a false result.
 */
package am.imsdk.model;

/**
 * 参数合法性检查；每个检查失败时记下原因，由 getLastError 取得
 */
public final class IMParamJudge {
	private static String sLastError = "";

	public static String getLastError() {
		return sLastError;
	}

	public static void setLastError(String lastError) {
		sLastError = lastError;
	}

	private static boolean fail(String error) {
		sLastError = error;
		return false;
	}

	/**
	 * Null, empty and whitespace-only strings all count as blank.
	 */
	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isCustomUserIDLegal(String customUserID) {
		if (customUserID == null) {
			return fail("customUserID is null");
		}
		if (customUserID.trim().length() == 0) {
			return fail("customUserID is empty");
		}
		// The 64-character limit counts the untrimmed string, while the empty check trims.
		if (customUserID.length() > 64) {
			return fail("customUserID length is too long");
		}
		return true;
	}

	public static boolean isPasswordLegal(String password) {
		if (isBlank(password)) {
			return fail("password is null");
		}
		// 修改密码同样限制为32个字符
		if (password.length() > 32) {
			return fail("password length is too long");
		}
		return true;
	}

	public static boolean isAppKeyLegal(String appKey) {
		if (isBlank(appKey)) {
			return fail("appKey is null");
		}
		return true;
	}

	public static boolean isIMTextLegal(String text) {
		if (text == null || text.length() == 0) {
			return fail("text is null");
		}
		return true;
	}

	/**
	 * 文件ID：本地临时ID为数字，服务器ID为字母和数字
	 */
	public static boolean isFileIDLegal(String fileID) {
		if (isBlank(fileID)) {
			return fail("fileID is null");
		}
		for (int i = 0; i < fileID.length(); i++) {
			// Character.isLetterOrDigit also accepts non-ASCII letters and digits; any punctuation
			// or space fails.
			if (!Character.isLetterOrDigit(fileID.charAt(i))) {
				return fail("fileID is illegal");
			}
		}
		return true;
	}

	public static boolean isGroupIDLegal(String groupID) {
		if (isBlank(groupID)) {
			return fail("groupID is null");
		}
		try {
			// "0" fails isTeamIDLegal, which records "teamID is illegal", then fail overwrites it
			// with "groupID is illegal"; "abc" reaches the catch with the same reason.
			return isTeamIDLegal(Long.parseLong(groupID)) || fail("groupID is illegal");
		} catch (NumberFormatException e) {
			return fail("groupID is illegal");
		}
	}

	public static boolean isGroupNameLegal(String groupName) {
		if (isBlank(groupName)) {
			return fail("groupName is null");
		}
		return true;
	}

	public static boolean isTeamIDLegal(long teamID) {
		// Only positive IDs pass; zero and negatives fail.
		if (teamID <= 0) {
			return fail("teamID is illegal");
		}
		return true;
	}

	public static boolean isCustomUserInfoLegal(String customUserInfo) {
		if (customUserInfo == null) {
			return fail("customUserInfo is null");
		}
		return true;
	}

	public static boolean isCustomerServiceIDLegal(String customerServiceID) {
		return isCustomUserIDLegal(customerServiceID);
	}
}
