/*
 * Keeps small JSON documents whose "lasttimelist" array holds records made of key fields plus a
 * "time", and moves them to and from files under the app data directory. The find methods scan the
 * array for the first record whose keys match and return its time. The put methods update the
 * matching record in place or append a new one, and build a fresh document when given null.
 * Callers chain buildFilePath, ensureFileExists, readJsonFile, a find or put, then writeFile. A
 * freshly created file is empty, so readJsonFile gives null for it and put starts a new document.
 */
package am.imsdk.cache;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.t.DTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFileStore {

	// 在存有多个key值的Json文件中根据key和value值找到其中一个值
	public static long findTopicTime(JSONObject patternJobj, long topicId) {
		// Returns the "time" of the first entry with this topicId. It returns 0 for a null
		// document, for no match or for any JSONException, so a stored time of 0 reads the same as
		// a missing one.
		long time = 0;
		try {
			if (patternJobj != null) {
				JSONArray patternJArr = patternJobj.getJSONArray("lasttimelist");// 获得存放数据的数组
				for (int i = 0; i < patternJArr.length(); i++) {// 遍历数组，找到key值
					JSONObject obj = patternJArr.getJSONObject(i);
					if (obj.getLong("topicId") == topicId) {
						time = obj.getLong("time");
						break;
					}
				}
			}
		} catch (JSONException e) {
			// An entry without "topicId" throws on getLong and ends the scan, so a matching entry
			// after it is not reached and 0 comes back.
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Works like findTopicTime, but an entry matches only when both communityId and ntype are
	 * equal.
	 */
	public static long findCommunityTime(JSONObject patternJobj, long communityId, int ntype) {
		long time = 0;
		try {
			if (patternJobj != null) {
				JSONArray patternJArr = patternJobj.getJSONArray("lasttimelist");// 获得存放数据的数组
				for (int i = 0; i < patternJArr.length(); i++) {// 遍历数组，找到key值
					JSONObject obj = patternJArr.getJSONObject(i);
					if (obj.getLong("communityId") == communityId && obj.getInt("ntype") == ntype) {
						time = obj.getLong("time");
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Matches uid, ntype and the lowercase "destuid" key, which is how putUidTime writes it.
	 */
	public static long findUidTime(JSONObject patternJobj, long uid, int ntype, long destUid) {
		long time = 0;
		try {
			if (patternJobj != null) {
				JSONArray patternJArr = patternJobj.getJSONArray("lasttimelist");// 获得存放数据的数组
				for (int i = 0; i < patternJArr.length(); i++) {// 遍历数组，找到key值
					JSONObject obj = patternJArr.getJSONObject(i);
					if (obj.getLong("uid") == uid && obj.getInt("ntype") == ntype && obj.getLong("destuid") == destUid) {
						time = obj.getLong("time");
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;
	}

	// 构建文件名
	public static String buildFilePath(String... args) {
		// Joins the data directory with args[0] and args[1], adding a separator only where one is
		// missing. It needs at least two arguments and ignores any more. With separator "/", a
		// data directory of "D/" or "D" both give "D/CMM/CMMTOLT". The result is null when the
		// data directory is null or empty.
		String filepath = null;

		String outerDirPath = AppContext.getDataDir();
		if (outerDirPath != null && outerDirPath.length() != 0) {
			if (outerDirPath.endsWith(File.separator)) {
				for (int i = 0; i < 2; ++i) {
					if (i == 0) {
						outerDirPath += args[0];
					} else {
						outerDirPath += File.separator + args[1];
					}
				}

			} else {
				for (int i = 0; i < 2; ++i) {
					outerDirPath += File.separator + args[i];
				}
			}
			filepath = outerDirPath;
		}

		return filepath;
	}

	// 保存时 合并
	public static JSONObject putUidTime(JSONObject patternJobj, long uid,
                                           int ntype, long destUid, long time) {
		// Updates the first record matching uid, ntype and destuid, or appends a new one. It
		// changes the given object itself and returns it.
		if (patternJobj != null) {
			try {
				JSONArray patternlist = patternJobj
                        .getJSONArray("lasttimelist");
				boolean bFind = false;
				for (int i = 0; i < patternlist.length(); i++) {
					JSONObject obj = patternlist.getJSONObject(i);
					if (obj.getLong("uid") == uid
							&& obj.getInt("ntype") == ntype
							&& obj.getLong("destuid") == destUid) {
						patternlist.getJSONObject(i).remove("time");
						patternlist.getJSONObject(i).put("time", time);
						bFind = true;
						break;
					}
				}
				if (!bFind) {
					JSONObject timeJson = new JSONObject();
					timeJson.put("uid", uid);
					timeJson.put("ntype", ntype);
					timeJson.put("destuid", destUid);
					timeJson.put("time", time);
					patternlist.put(timeJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Returning null on a malformed document makes callers skip writing, so the file
				// on disk is left as it was.
				patternJobj = null;
			}

		} else {
			// A null input, such as readJsonFile returns for a new empty file, starts a document
			// holding only this record.
			patternJobj = new JSONObject();
			JSONArray patternlist = new JSONArray();
			JSONObject timeJson = new JSONObject();
			try {
				timeJson.put("uid", uid);
				timeJson.put("ntype", ntype);
				timeJson.put("destuid", destUid);
				timeJson.put("time", time);
				patternlist.put(timeJson);
				patternJobj.put("lasttimelist", patternlist);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return patternJobj;
	}

	/**
	 * Keyed only by topicId. It follows the same update-or-append path and the same null and error
	 * handling as putUidTime.
	 */
	public static JSONObject putTopicTime(JSONObject patternJobj,
			long topicId, long time) {
		if (patternJobj != null) {
			try {
				JSONArray patternlist = patternJobj
                        .getJSONArray("lasttimelist");
				boolean bFind = false;
				for (int i = 0; i < patternlist.length(); i++) {
					JSONObject obj = patternlist.getJSONObject(i);
					if (obj.getLong("topicId") == topicId) {
						patternlist.getJSONObject(i).remove("time");
						patternlist.getJSONObject(i).put("time", time);
						bFind = true;
						break;
					}
				}
				if (!bFind) {
					JSONObject timeJson = new JSONObject();
					timeJson.put("topicId", topicId);
					timeJson.put("time", time);
					patternlist.put(timeJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				patternJobj = null;
			}

		} else {
			patternJobj = new JSONObject();
			JSONArray patternlist = new JSONArray();
			JSONObject timeJson = new JSONObject();
			try {
				timeJson.put("topicId", topicId);
				timeJson.put("time", time);
				patternlist.put(timeJson);
				patternJobj.put("lasttimelist", patternlist);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return patternJobj;
	}

	// 若该文件已存在， 则返回true， 否则将创建相关路径和文件， 并返回true.
	public static synchronized boolean ensureFileExists(String localPath) {
		// Synchronized on the class, a lock it shares with writeFile. It returns false when the
		// parent directory can't be made, or when createNewFile returns false or throws. A newly
		// created file is empty.
		boolean ret = false;

		// A null path, from buildFilePath without a data directory, is no file.
		if (localPath == null) {
			return ret;
		}
		File temp = new File(localPath);
		if (!temp.exists()) {
			if ((!temp.getParentFile().exists())
					&& (!temp.getParentFile().mkdirs())) {
				// can't create the father directory
				DTLog.e("create localPath error:" + localPath);
			} else {
				try {
					if (temp.createNewFile()) {
						// create the file success
						ret = true;
					} else {
						DTLog.e("file createNewFile error! filepath="
                                + temp.toString());
					}

				} catch (IOException e) {
					e.printStackTrace();
					DTLog.e("file createNewFile error! filepath="
                            + temp.toString());
				}
			}
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Encodes value as UTF-8 and replaces the file's whole contents, since a FileOutputStream
	 * opened without append truncates the file. It returns false on any failure, and the finally
	 * block closes the stream.
	 */
	public static synchronized boolean writeFile(String localFullPath,
			String value) {
		byte[] info = null;
		try {
			info = value.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(localFullPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DTLog.e("FileOutputStream error! localFullPath="
                    + localFullPath);
			return false;
		}

		try {
			fileOutputStream.write(info);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			DTLog.e("fileOutputStream.write error! ");
			return false;
		} finally {
			try {
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.e("fileOutputStream.close error!");
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null for a missing file, a read error, empty content or invalid JSON. The empty case
	 * is the normal result for a file that ensureFileExists has just created.
	 */
	public static JSONObject readJsonFile(String filepath) {
		JSONObject patternJobj = null;

		File temp = new File(filepath);

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(temp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DTLog.e(e.getMessage() + " \n filepath=" + filepath);
			return null;
		}

		byte[] buffer;
		String info;
		try {
			// The whole file is read with one read into a buffer sized by available().
			buffer = new byte[fileInputStream.available()];
			fileInputStream.read(buffer);
			fileInputStream.close();
			info = new String(buffer, "UTF-8");
		} catch (IOException e2) {
			e2.printStackTrace();
			try {
				fileInputStream.close();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			return null;
		}

		if (info != null && info.length() != 0) {
			try {
				patternJobj = new JSONObject(info);
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e(e.toString() + " json=" + info);
				patternJobj = null;
			}
		}
		return patternJobj;
	}

	/**
	 * Keyed by communityId and ntype. Otherwise it matches putUidTime: it updates or appends,
	 * returns null on a malformed document and builds a new document from null.
	 */
	public static JSONObject putCommunityTime(JSONObject patternJobj,
			long communityId, int ntype, long time) {
		if (patternJobj != null) {
			try {
				JSONArray patternlist = patternJobj
                        .getJSONArray("lasttimelist");
				boolean bFind = false;
				for (int i = 0; i < patternlist.length(); i++) {
					JSONObject obj = patternlist.getJSONObject(i);
					if (obj.getLong("communityId") == communityId
							&& obj.getInt("ntype") == ntype) {
						patternlist.getJSONObject(i).remove("time");
						patternlist.getJSONObject(i).put("time", time);
						bFind = true;
						break;
					}
				}
				if (!bFind) {
					JSONObject timeJson = new JSONObject();
					timeJson.put("communityId", communityId);
					timeJson.put("ntype", ntype);
					timeJson.put("time", time);
					patternlist.put(timeJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				patternJobj = null;
			}

		} else {
			patternJobj = new JSONObject();
			JSONArray patternlist = new JSONArray();
			JSONObject timeJson = new JSONObject();
			try {
				timeJson.put("communityId", communityId);
				timeJson.put("ntype", ntype);
				timeJson.put("time", time);
				patternlist.put(timeJson);
				patternJobj.put("lasttimelist", patternlist);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return patternJobj;
	}
}
