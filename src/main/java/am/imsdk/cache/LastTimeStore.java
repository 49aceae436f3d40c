/*
 * Persists "last time" values in three JSON files under the CMM directory, with one file for each
 * key layout. Each save does build path, ensure file, read, merge and write back through
 * JsonFileStore. Each get does the same reads and returns 0 when the file is missing or new, or
 * when no record matches. The second name passed to buildFilePath becomes the file itself.
 */
package am.imsdk.cache;

import org.json.JSONObject;

public final class LastTimeStore {
	private static final String	ROOT_DIR					= "CMM";					// 总目录
	private static final String	TOPIC_LAST_TIME_DIR			= "CMMTOLT";				// 主题最后拉取评论时间
	private static final String	COMMENT_LAST_TIME_DIR		= "CMMCOLT";				// 提醒拉取最后时间
	private static final String	OPT_LAST_TIME_DIR			= "CMMOPLT";				// 动态最后时间
	private static final String	COMMUNITY_DIR				= "IMCommunity";			// 社区消息目录
	private static final String	TOPIC_FILE_NAME				= "TopicLastTime.txt";		// 主题最后拉取评论时间
	private static final String	COMMENT_FILE_NAME			= "CommentLastTime.txt";	// 提醒拉取最后时间
	private static final String	OPT_FILE_NAME				= "OptLastTime.txt";		// 动态最后时间

	private static void init() {
	}

	// 保存时 合并
	public static void saveTopicLastTime(long uid, int ntype, long destUid, long time) {
		// May be null when the data directory is unavailable; ensureFileExists then reports no
		// file.
		String fullPath = JsonFileStore.buildFilePath(ROOT_DIR, TOPIC_LAST_TIME_DIR);

		// A null read, from an empty or unparsable file, is handed on to the merge. A null merge
		// result skips the write, so an existing malformed file is not overwritten.
		if (JsonFileStore.ensureFileExists(fullPath)) {
			JSONObject patternJobj = JsonFileStore.readJsonFile(fullPath);

			patternJobj = JsonFileStore.putUidTime(patternJobj, uid, ntype, destUid, time);

			// 文件系统写文件
			if (fullPath != null && patternJobj != null) {
				JsonFileStore.writeFile(fullPath, patternJobj.toString());
			}
		}
	}

	/**
	 * Stores by topicId through putTopicTime in the COMMENT_LAST_TIME_DIR file.
	 */
	public static void saveCommentLastTime(long topicId, long time) {
		String fullPath = JsonFileStore.buildFilePath(ROOT_DIR, COMMENT_LAST_TIME_DIR);

		if (JsonFileStore.ensureFileExists(fullPath)) {
			JSONObject patternJobj = JsonFileStore.readJsonFile(fullPath);

			patternJobj = JsonFileStore.putTopicTime(patternJobj, topicId, time);
			// 文件系统写文件
			if (fullPath != null && patternJobj != null) {
				JsonFileStore.writeFile(fullPath, patternJobj.toString());
			}
		}
	}

	/**
	 * Stores the time under the communityId and ntype keys.
	 */
	public static void saveOptLastTime(long communityId, int ntype, long time) {
		// Uses the OPT_LAST_TIME_DIR file, and the path must match the one getOptLastTime reads.
		String fullPath = JsonFileStore.buildFilePath(ROOT_DIR, OPT_LAST_TIME_DIR);

		if (JsonFileStore.ensureFileExists(fullPath)) {
			JSONObject patternJobj = JsonFileStore.readJsonFile(fullPath);

			patternJobj = JsonFileStore.putCommunityTime(patternJobj, communityId, ntype, time);
			// 文件系统写文件
			if (fullPath != null && patternJobj != null) {
				JsonFileStore.writeFile(fullPath, patternJobj.toString());
			}
		}
	}

	/**
	 * Even a read calls ensureFileExists, so it creates an empty file when none exists. For such a
	 * file it returns 0.
	 */
	public static long getCommentLastTime(long topicId) {
		long time = 0;
		String fullPath = JsonFileStore.buildFilePath(ROOT_DIR, COMMENT_LAST_TIME_DIR);
		if (JsonFileStore.ensureFileExists(fullPath)) {
			JSONObject patternJobj = JsonFileStore.readJsonFile(fullPath);
			time = JsonFileStore.findTopicTime(patternJobj, topicId);
		}

		return time;
	}

	/**
	 * Looks up the record that saveOptLastTime wrote under the same communityId and ntype pair. It
	 * returns 0 when no record matches.
	 */
	public static long getOptLastTime(long communityId, int ntype) {
		long time = 0;
		String fullPath = JsonFileStore.buildFilePath(ROOT_DIR, OPT_LAST_TIME_DIR);
		if (JsonFileStore.ensureFileExists(fullPath)) {
			JSONObject patternJobj = JsonFileStore.readJsonFile(fullPath);
			time = JsonFileStore.findCommunityTime(patternJobj, communityId, ntype);
		}
		return time;
	}

	/**
	 * Matches uid, ntype and destuid as saveTopicLastTime stores them.
	 */
	public static long getTopicLastTime(long uid, int ntype, long destUid) {
		long time = 0;
		String fullPath = JsonFileStore.buildFilePath(ROOT_DIR, TOPIC_LAST_TIME_DIR);
		if (JsonFileStore.ensureFileExists(fullPath)) {
			JSONObject patternJobj = JsonFileStore.readJsonFile(fullPath);
			time = JsonFileStore.findUidTime(patternJobj, uid, ntype, destUid);
		}
		return time;
	}
}
