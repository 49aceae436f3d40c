/*
 * Writes log messages tagged with the calling class, method and line. Verbose, debug and info
 * calls do nothing. ii prints an info line to the console, while w, wi and e also append the
 * message to a dated error file on external storage. Each public method that writes holds one
 * shared lock across both outputs, so entries from different threads do not interleave. logConsole
 * and logSDcard both find the caller by walking the current stack past DTLog's own frames.
 */
package am.imsdk.t;

import am.foundation.lib.runtime.app.AppContext;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/****************************************************************
 * 工具定义 - Log
 ****************************************************************/
public final class DTLog {
	// 线程安全
	private static Object mSyncObject = new Object();

	private static final String TAG = "DTLOG";
	private final static String LOG_INFO_NAME = "log_info.txt";
	private final static String LOG_ERROR_NAME = "log_error.txt";
	private final static String LOG_PATH_DIRNAME = "IMSDK.im";

	private final static String TAG_IMSDK = "imsdk";

	/**
	 * 日志级别：V
	 * 
	 * @param msg
	 */
	public static void v(String msg) {
	}

	/**
	 * Like the one-argument form and the d and i overloads, this has an empty body, so these
	 * levels produce no output whatever the tag.
	 */
	public static void v(String tag, String msg) {
	}

	/**
	 * 日志级别：D
	 * 
	 * @param msg
	 */
	public static void d(String msg) {
	}

	public static void d(String tag, String msg) {
	}

	/**
	 * 日志级别：I
	 * 
	 * @param msg
	 */
	public static void i(String msg) {
	}

	public static void i(String tag, String msg) {
	}

	/**
	 * Console-only info output, the only way to print an info line, since i discards its message.
	 */
	public static void ii(String msg) {
		synchronized (mSyncObject) {
			logConsole("i", null, msg);
		}
	}

	/**
	 * 日志级别：W
	 * 
	 * @param msg
	 */
	public static void w(String msg) {
		synchronized (mSyncObject) {
			logConsole("w", null, msg);
			logSDcard(LOG_ERROR_NAME, msg);
		}
	}

	public static void w(String tag, String msg) {
		synchronized (mSyncObject) {
			logConsole("w", tag, msg);
			logSDcard(LOG_ERROR_NAME, msg);
		}
	}

	/**
	 * Prints at info level on the console but still appends to the error file, the same file w and
	 * e use.
	 */
	public static void wi(String msg) {
		synchronized (mSyncObject) {
			logConsole("i", null, msg);
			logSDcard(LOG_ERROR_NAME, msg);
		}
	}

	/**
	 * 日志级别：E
	 * 
	 * @param msg
	 */
	public static void e(String msg) {
		synchronized (mSyncObject) {
			logConsole("e", null, msg);
			logSDcard(LOG_ERROR_NAME, msg);
		}
	}

	public static void e(String tag, String msg) {
		synchronized (mSyncObject) {
			logConsole("e", tag, msg);
			logSDcard(LOG_ERROR_NAME, msg);
		}
	}

	/**
	 * The caller of the public log method: the first frame after DTLog's own (ART puts VMStack
	 * and Thread frames first, the JVM only Thread's).
	 */
	private static StackTraceElement getCaller(StackTraceElement[] stackTraceElements) {
		// Set once a DTLog frame is seen, so the frames above it are skipped; for e called from
		// DTTool, the first frame after DTLog's is the DTTool method.
		boolean inLog = false;
		for (StackTraceElement element : stackTraceElements) {
			if (DTLog.class.getName().equals(element.getClassName())) {
				inLog = true;
			} else if (inLog) {
				return element;
			}
		}
		return null;
	}

	/**
	 * 使用控制台输出LOG
	 * 
	 * @param msg
	 */
	private static void logConsole(String typeStr, String tag, String msg) {
		StackTraceElement[] stackTraceElements = Thread.currentThread()
				.getStackTrace();

		StackTraceElement caller = getCaller(stackTraceElements);
		// Null means no frame follows DTLog's, and nothing is logged.
		if (caller == null) {
			Log.e(TAG, "Stack to shallow");
			return;
		}

		String clazzName = caller.getClassName();
		// For am.imsdk.t.DTTool this yields DTTool, used to build the "(DTTool.java:line)" suffix.
		String clazzOnlyName = clazzName.substring(clazzName.lastIndexOf(".") + 1);
		String methodName = caller.getMethodName();
		int pos = caller.getLineNumber();

		if (tag == null) {
			tag = TAG_IMSDK;
		}

		// A null or unrecognized type falls back to debug level; a null tag has already become
		// "imsdk".
		if (typeStr == null) {
			Log.d(tag, "at " + clazzName + "." + methodName + "("
					+ clazzOnlyName + ".java:" + pos + ")" + msg);
		} else if ("v".equals(typeStr)) {
			Log.v(tag, "at " + clazzName + "." + methodName + "("
					+ clazzOnlyName + ".java:" + pos + ")" + msg);
		} else if ("d".equals(typeStr)) {
			Log.d(tag, "at " + clazzName + "." + methodName + "("
					+ clazzOnlyName + ".java:" + pos + ")" + msg);
		} else if ("i".equals(typeStr)) {
			Log.i(tag, "at " + clazzName + "." + methodName + "("
					+ clazzOnlyName + ".java:" + pos + ")" + msg);
		} else if ("w".equals(typeStr)) {
			Log.w(tag, "at " + clazzName + "." + methodName + "("
					+ clazzOnlyName + ".java:" + pos + ")" + msg);
		} else if ("e".equals(typeStr)) {
			Log.e(tag, "at " + clazzName + "." + methodName + "("
					+ clazzOnlyName + ".java:" + pos + ")" + msg);
		} else {
			Log.d(tag, "at " + clazzName + "." + methodName + "("
					+ clazzOnlyName + ".java:" + pos + ")" + msg);
		}
	}

	/**
	 * 使用SD保存LOG
	 * 
	 * @param fileName
	 * @param msg
	 */
	private static void logSDcard(String fileName, String msg) {
		StackTraceElement[] stackTraceElements = Thread.currentThread()
				.getStackTrace();

		StackTraceElement caller = getCaller(stackTraceElements);
		if (caller == null) {
			Log.e(TAG, "Stack to shallow");
			return;
		}

		String clazzName = caller.getClassName();
		String methodName = caller.getMethodName();
		int pos = caller.getLineNumber();

		String LOG_DETAIL_FORMAT = "yyyy年MM月dd日 HH时mm分ss秒";
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				LOG_DETAIL_FORMAT, Locale.getDefault());

		String LOG_DATE_FORMAT = "yyyy_MM_dd";
		SimpleDateFormat dirSimpleDateFormat = new SimpleDateFormat(
				LOG_DATE_FORMAT, Locale.getDefault());

		// 输出到SD中
		Date date_time = new Date();
		String strTime = mSimpleDateFormat.format(date_time);
		String logDirName = dirSimpleDateFormat.format(date_time);

		StringBuffer logContentSB = new StringBuffer();
		logContentSB.append("**************" + clazzName + "." + methodName
				+ "(第" + pos + "行)" + "****************\n");
		logContentSB.append(strTime).append(" LogContent：\n");
		logContentSB.append(msg).append("\n");

		// Writes only when external storage is mounted and both readable and writable; otherwise
		// the entry is dropped without notice.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().canWrite()
				&& Environment.getExternalStorageDirectory().canRead()) {
			File dir = Environment.getExternalStorageDirectory();
			// Entries land in <external>/IMSDK.im/<app id>/LOG/<yyyy_MM_dd>/<fileName>, so each
			// day gets its own folder.
			String logFileDirPath = dir + File.separator + LOG_PATH_DIRNAME
					+ File.separator + AppContext.getAppId() + File.separator
					+ "LOG" + File.separator + logDirName + File.separator;

			File logFileDir = new File(logFileDirPath);
			if (!logFileDir.exists()) {
				logFileDir.mkdirs();
			}

			File logFile = new File(dir + File.separator + LOG_PATH_DIRNAME
					+ File.separator + AppContext.getAppId() + File.separator
					+ "LOG" + File.separator + logDirName + File.separator, fileName);
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					// Console only: a file log would come back here and fail the same way.
					logConsole("e", null, e.getMessage() + "\nfile=" + logFile.toString());
				}
			}
			FileOutputStream outStream = null;
			try {
				// Opened in append mode, so each call adds one entry after the earlier ones; the
				// text is encoded with the platform default charset.
				outStream = new FileOutputStream(logFile, true);
				outStream.write(logContentSB.toString().getBytes());
			} catch (Exception e) {
				// Write failures go only to the stack trace print and never reach the console log.
				e.printStackTrace();
			} finally {
				try {
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
