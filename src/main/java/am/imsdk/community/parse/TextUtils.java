/*
 * Empty-string check for strings that treats null as empty.
 */
package am.imsdk.community.parse;

/**
 * 对安卓原生TextUtils的补充
 *
 */
public final class TextUtils {
	public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
