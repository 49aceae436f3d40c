/*
 * Collects static helpers: directory creation, Base64 encoding and decoding of UTF-8 strings, hex
 * rendering of a long, JSON parsing, and MD5 digests rendered as lowercase hex. Failures are
 * reported through DTLog, except in getJsonObject, which only prints the stack trace. Each failure
 * returns an empty string or null instead of throwing.
 */
package am.imsdk.t;

import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************
 * 工具定义 - 函数文件
 ****************************************************************/
public final class DTTool {
	// 检测路径是否存在,不存在则自动创建
	public static synchronized void checkCreateDirectory(String filepath) {
		File file = new File(filepath);
		// A path that exists as a plain file also triggers mkdirs, which then fails and is logged.
		if (!file.exists() || !file.isDirectory()) {
			if (!file.mkdirs()) {
				DTLog.e("filepath is can't create ! fullPath=" + filepath);
			}
		}
	}

	// 编码(Base64)
	public static String getBase64EncodedString(String string) {
		if (string == null) {
			DTLog.e("string == null");
			return "";
		}

		byte[] data = null;
		try {
			data = string.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DTLog.e("UnsupportedEncodingException error! string=" + string);
			return "";
		}

		// NO_WRAP keeps the result on one line with no trailing newline.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String getEncodedString(long value) {
		// Hex without padding: 255 gives "ff", and a negative value gives its 16-digit
		// two's-complement form, e.g. -1 gives "ffffffffffffffff".
		return Long.toHexString(value);
	}

	// 解码(Base64)
	public static String getBase64DecodedString(String string) {
		// Null or empty input returns "" without logging, unlike the encoder, which logs null.
		if (string == null || string.length() == 0) {
			return "";
		}

		byte[] byteData = null;
		try {
			byteData = Base64.decode(string, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			DTLog.e("IllegalArgumentException error! string=" + string);
			return "";
		}

		String strData = "";
		try {
			strData = new String(byteData, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DTLog.e("UnsupportedEncodingException error!");
			return "";
		}

		return strData;
	}

	// 字符串转换成JSon对象
	public static JSONObject getJsonObject(String string) {
		JSONObject jsonRoot = null;
		try {
			jsonRoot = new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON yields null, so callers must check before use.
			return null;
		}
		return jsonRoot;
	}

	public static String getMD5String(byte[] buffer) {
		if (buffer == null) {
			DTLog.e("buffer == null");
			return "";
		} else if (!(buffer instanceof byte[])) {
			DTLog.e("!(buffer instanceof byte[])");
			return "";
		} else if (buffer.length == 0) {
			DTLog.e("buffer.length == 0");
			return "";
		}

		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			DTLog.e("NoSuchAlgorithmException error!");
			return "";
		}

		messageDigest.reset();

		messageDigest.update(buffer);
		byte[] resultByteArray = messageDigest.digest();

		// Two hex characters per byte, so a 16-byte MD5 digest gives a 32-character string.
		StringBuilder sb = new StringBuilder(resultByteArray.length << 1);
		for (int i = 0; i < resultByteArray.length; i++) {
			// toHexString drops leading zeros, so byte 0x0a would print "a"; the padding makes it
			// "0a" and keeps every byte two characters wide.
			if ((resultByteArray[i] & 0xFF) < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(resultByteArray[i] & 0xFF));
		}

		return sb.toString();
	}

	public static String getMD5String(String string) {
		if (string == null) {
			DTLog.e("string == null");
			return "";
		} else if (!(string instanceof String)) {
			DTLog.e("!(string instanceof String)");
			return "";
		} else if (string.length() == 0) {
			DTLog.e("string.length() == 0");
			return "";
		}

		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			DTLog.e("NoSuchAlgorithmException error!");
			return "";
		}

		messageDigest.reset();

		try {
			// Hashing the UTF-8 bytes makes this match getMD5String(byte[]) applied to
			// string.getBytes("UTF-8").
			messageDigest.update(string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DTLog.e("UnsupportedEncodingException error! string=" + string);
			return "";
		}
		byte[] resultByteArray = messageDigest.digest();

		StringBuilder sb = new StringBuilder(resultByteArray.length << 1);
		for (int i = 0; i < resultByteArray.length; i++) {
			if ((resultByteArray[i] & 0xFF) < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(resultByteArray[i] & 0xFF));
		}

		return sb.toString();
	}

}
