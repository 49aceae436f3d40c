package imserver;

/*
 * Stands in for the IM server's community (topics, comments, likes and dislikes) and its HTTP
 * list reads. Socket commands, for the logged-in caller:
 *  32100 {topic_id (0 new / id to modify, the owner's), txt, title?, images?} -> {topic_id};
 *  32101 {comm_id (0 new / id to modify, the owner's), topic_id, txt} -> {comm_id};
 *  32102 {dest_type (1 topic, 2 comment), dest_id, opt_type (1 like, 2 dislike)} -> {};
 *  32103 {dest_type, dest_id} deletes the caller's topic or comment (or a comment on the
 *        caller's topic);
 *  32104 {dest_type, dest_id, ntype (1 like, 2 dislike)} cancels the caller's like or dislike.
 * Errors: 111 the topic or comment does not exist, 112 a like/dislike repeated (or a cancel of
 * one never made), 403 not the owner, 400 bad parameters.
 * HTTP (POST JSON, fromuid and token of a login, else status 401), newest first, paged by time
 * (only items older than "time" when it is above 0; end_time is the last item's time while more
 * remain, else 0):
 *  /community/gettopiclist {ntype (1 all, 2 destuid and friends, 0 destuid), destuid, time,
 *        pagenum} -> {topiclists:[topic], end_time};
 *  /community/gettopicinfo {topicids} -> {topicinfos:[topic]} (a deleted one with del_flag 1);
 *  /community/batchgetcommlist {batchcommreq:[{topicid, ntype, time, pagenum}]}
 *        -> {commlists:[{topic_id, end_time, last_comm, comminfo:[comment]}]};
 *  /community/opt {batchoptreq:[{communityid, ntype (1 like, 2 dislike), time, order (2 topic,
 *        1 comment), pagenum}]} -> {batchopts:[{communityid, ntype, end_time, opt_userid}]}.
 * topic: {topic_id, uid, ctime, title, txt, images, comment_cnt, praise_cnt, despise_cnt};
 * comment: {topic_id, uid, comm_id, txt, ctime, praise_cnt, despise_cnt}. Times are seconds,
 * one apart at least, so that a time names one item. State lives in memory.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CommunityCommands {

	static final int CREATE_TOPIC = 32100;
	static final int CREATE_COMM = 32101;
	static final int OPT = 32102;
	static final int DELETE = 32103;
	static final int OPT_CANCEL = 32104;

	static final int CODE_NOT_EXIST = 111;
	static final int CODE_REPEAT = 112;
	static final int CODE_BAD_PARAMS = 400;
	static final int CODE_NOT_OWNER = 403;

	static final int DEST_TOPIC = 1;
	static final int DEST_COMMENT = 2;
	static final int LIKE = 1;
	static final int DISLIKE = 2;

	/** A topic or a comment: both are liked, disliked and deleted alike. */
	private static final class Item {
		final long id;
		final long uid;
		final long ctime;
		final long topicId;
		String title;
		String txt;
		JSONArray images;
		boolean deleted;
		/** opt type -> (uid -> time), in the order made. */
		final Map<Integer, LinkedHashMap<Long, Long>> opts = new HashMap<>();

		Item(long id, long uid, long ctime, long topicId) {
			this.id = id;
			this.uid = uid;
			this.ctime = ctime;
			this.topicId = topicId;
		}

		LinkedHashMap<Long, Long> opt(int type) {
			return opts.computeIfAbsent(type, k -> new LinkedHashMap<>());
		}
	}

	private final ImServer server;
	private final Map<Long, Item> topics = new LinkedHashMap<>();
	private final Map<Long, Item> comments = new LinkedHashMap<>();
	private long lastTime;

	CommunityCommands(ImServer server) {
		this.server = server;
		server.register(CREATE_TOPIC, this::createTopic);
		server.register(CREATE_COMM, this::createComment);
		server.register(OPT, this::opt);
		server.register(DELETE, this::delete);
		server.register(OPT_CANCEL, this::optCancel);
		server.addHttpHandler("/community/gettopiclist", e -> http(e, this::topicList));
		server.addHttpHandler("/community/gettopicinfo", e -> http(e, this::topicInfo));
		server.addHttpHandler("/community/batchgetcommlist", e -> http(e, this::commentLists));
		server.addHttpHandler("/community/opt", e -> http(e, this::optLists));
	}

	private long now() {
		lastTime = Math.max(System.currentTimeMillis() / 1000, lastTime + 1);
		return lastTime;
	}

	private Item find(int destType, long id) throws ImServer.CmdError {
		if (destType != DEST_TOPIC && destType != DEST_COMMENT) {
			throw new ImServer.CmdError(CODE_BAD_PARAMS);
		}
		Item item = (destType == DEST_TOPIC ? topics : comments).get(id);
		if (item == null || item.deleted) {
			throw new ImServer.CmdError(CODE_NOT_EXIST);
		}
		return item;
	}

	private static int optType(int type) throws ImServer.CmdError {
		if (type != LIKE && type != DISLIKE) {
			throw new ImServer.CmdError(CODE_BAD_PARAMS);
		}
		return type;
	}

	private synchronized JSONObject createTopic(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		long uid = session.requireUid();
		long topicId = body.optLong("topic_id");
		String txt = body.optString("txt", "");
		if (txt.length() == 0) {
			throw new ImServer.CmdError(CODE_BAD_PARAMS);
		}
		Item topic;
		if (topicId == 0) {
			topic = new Item(server.newId(), uid, now(), 0);
			topics.put(topic.id, topic);
		} else {
			topic = find(DEST_TOPIC, topicId);
			if (topic.uid != uid) {
				throw new ImServer.CmdError(CODE_NOT_OWNER);
			}
		}
		topic.title = body.optString("title", "");
		topic.txt = txt;
		topic.images = body.optJSONArray("images") == null ? new JSONArray() : body.getJSONArray("images");
		return new JSONObject().put("topic_id", topic.id);
	}

	private synchronized JSONObject createComment(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		long uid = session.requireUid();
		Item topic = find(DEST_TOPIC, body.optLong("topic_id"));
		long commId = body.optLong("comm_id");
		String txt = body.optString("txt", "");
		if (txt.length() == 0) {
			throw new ImServer.CmdError(CODE_BAD_PARAMS);
		}
		Item comment;
		if (commId == 0) {
			comment = new Item(server.newId(), uid, now(), topic.id);
			comments.put(comment.id, comment);
		} else {
			comment = find(DEST_COMMENT, commId);
			if (comment.topicId != topic.id) {
				throw new ImServer.CmdError(CODE_NOT_EXIST);
			}
			if (comment.uid != uid) {
				throw new ImServer.CmdError(CODE_NOT_OWNER);
			}
		}
		comment.txt = txt;
		return new JSONObject().put("comm_id", comment.id);
	}

	private synchronized JSONObject opt(ImServer.Session session, JSONObject body)
			throws ImServer.CmdError {
		long uid = session.requireUid();
		Item item = find(body.optInt("dest_type"), body.optLong("dest_id"));
		LinkedHashMap<Long, Long> users = item.opt(optType(body.optInt("opt_type")));
		if (users.containsKey(uid)) {
			throw new ImServer.CmdError(CODE_REPEAT);
		}
		users.put(uid, now());
		return new JSONObject();
	}

	private synchronized JSONObject optCancel(ImServer.Session session, JSONObject body)
			throws ImServer.CmdError {
		long uid = session.requireUid();
		Item item = find(body.optInt("dest_type"), body.optLong("dest_id"));
		if (item.opt(optType(body.optInt("ntype"))).remove(uid) == null) {
			throw new ImServer.CmdError(CODE_REPEAT);
		}
		return new JSONObject();
	}

	private synchronized JSONObject delete(ImServer.Session session, JSONObject body)
			throws ImServer.CmdError {
		long uid = session.requireUid();
		int destType = body.optInt("dest_type");
		Item item = find(destType, body.optLong("dest_id"));
		Item topic = destType == DEST_COMMENT ? topics.get(item.topicId) : item;
		if (item.uid != uid && topic.uid != uid) {
			throw new ImServer.CmdError(CODE_NOT_OWNER);
		}
		item.deleted = true;
		return new JSONObject();
	}

	// ---- HTTP reads

	private interface Read {
		JSONObject read(JSONObject body) throws JSONException;
	}

	private void http(HttpExchange exchange, Read read) throws IOException {
		JSONObject answer;
		try {
			JSONObject body = new JSONObject(new String(ImServer.readAll(exchange.getRequestBody()),
					StandardCharsets.UTF_8));
			LoginCommands.Account account = LoginCommands.of(server).find(body.optLong("fromuid"));
			if (account == null || account.httpToken.length() == 0
					|| !account.httpToken.equals(body.optString("token"))) {
				ImServer.reply(exchange, 401, new byte[0]);
				return;
			}
			synchronized (this) {
				answer = read.read(body);
			}
		} catch (JSONException e) {
			ImServer.reply(exchange, 400, new byte[0]);
			return;
		}
		ImServer.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The items newest first, older than time when it is above 0, at most pageNum of them. */
	private static <T> List<T> page(List<T> items, List<Long> times, long time, int pageNum, long[] endTime) {
		List<T> result = new ArrayList<>();
		endTime[0] = 0;
		int count = pageNum > 0 ? pageNum : 20;
		long lastTime = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			if (time > 0 && times.get(i) >= time) {
				continue;
			}
			if (result.size() == count) {
				endTime[0] = lastTime;
				break;
			}
			result.add(items.get(i));
			lastTime = times.get(i);
		}
		return result;
	}

	private static JSONObject topicJson(Item t, List<Item> topicComments) throws JSONException {
		return new JSONObject().put("topic_id", t.id).put("uid", t.uid).put("ctime", t.ctime)
				.put("title", t.title).put("txt", t.txt).put("images", t.images)
				.put("comment_cnt", topicComments.size()).put("praise_cnt", t.opt(LIKE).size())
				.put("despise_cnt", t.opt(DISLIKE).size());
	}

	private List<Item> commentsOf(long topicId) {
		List<Item> result = new ArrayList<>();
		for (Item c : comments.values()) {
			if (c.topicId == topicId && !c.deleted) {
				result.add(c);
			}
		}
		return result;
	}

	private JSONObject topicList(JSONObject body) throws JSONException {
		int ntype = body.optInt("ntype");
		long destuid = body.optLong("destuid");
		Set<Long> friends = UsersCommands.friends(server, destuid);
		List<Item> items = new ArrayList<>();
		List<Long> times = new ArrayList<>();
		for (Item t : topics.values()) {
			boolean wanted = ntype == 1 || t.uid == destuid || (ntype == 2 && friends.contains(t.uid));
			if (wanted && !t.deleted) {
				items.add(t);
				times.add(t.ctime);
			}
		}
		long[] endTime = new long[1];
		JSONArray list = new JSONArray();
		for (Item t : page(items, times, body.optLong("time"), body.optInt("pagenum"), endTime)) {
			list.put(topicJson(t, commentsOf(t.id)));
		}
		return new JSONObject().put("topiclists", list).put("end_time", endTime[0]);
	}

	private JSONObject topicInfo(JSONObject body) throws JSONException {
		JSONArray ids = body.optJSONArray("topicids");
		JSONArray list = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			Item t = topics.get(ids.getLong(i));
			if (t != null) {
				list.put(topicJson(t, commentsOf(t.id)).put("del_flag", t.deleted ? 1 : 0));
			}
		}
		return new JSONObject().put("topicinfos", list);
	}

	private JSONObject commentLists(JSONObject body) throws JSONException {
		JSONArray reqs = body.optJSONArray("batchcommreq");
		JSONArray lists = new JSONArray();
		for (int i = 0; reqs != null && i < reqs.length(); i++) {
			JSONObject req = reqs.getJSONObject(i);
			long topicId = req.optLong("topicid");
			List<Item> items = commentsOf(topicId);
			List<Long> times = new ArrayList<>();
			for (Item c : items) {
				times.add(c.ctime);
			}
			long[] endTime = new long[1];
			JSONArray list = new JSONArray();
			long lastComm = 0;
			for (Item c : page(items, times, req.optLong("time"), req.optInt("pagenum"), endTime)) {
				list.put(new JSONObject().put("topic_id", c.topicId).put("uid", c.uid).put("comm_id", c.id)
						.put("txt", c.txt).put("ctime", c.ctime).put("praise_cnt", c.opt(LIKE).size())
						.put("despise_cnt", c.opt(DISLIKE).size()));
				lastComm = c.id;
			}
			lists.put(new JSONObject().put("topic_id", topicId).put("end_time", endTime[0])
					.put("last_comm", endTime[0] > 0 ? lastComm : 0).put("comminfo", list));
		}
		return new JSONObject().put("commlists", lists);
	}

	private JSONObject optLists(JSONObject body) throws JSONException {
		JSONArray reqs = body.optJSONArray("batchoptreq");
		JSONArray lists = new JSONArray();
		for (int i = 0; reqs != null && i < reqs.length(); i++) {
			JSONObject req = reqs.getJSONObject(i);
			long id = req.optLong("communityid");
			int ntype = req.optInt("ntype");
			Item item = (req.optInt("order") == 2 ? topics : comments).get(id);
			List<Long> uids = new ArrayList<>();
			List<Long> times = new ArrayList<>();
			if (item != null && !item.deleted && (ntype == LIKE || ntype == DISLIKE)) {
				for (Map.Entry<Long, Long> e : item.opt(ntype).entrySet()) {
					uids.add(e.getKey());
					times.add(e.getValue());
				}
			}
			long[] endTime = new long[1];
			List<Long> page = page(uids, times, req.optLong("time"), req.optInt("pagenum"), endTime);
			lists.put(new JSONObject().put("communityid", id).put("ntype", ntype)
					.put("end_time", endTime[0]).put("opt_userid", new JSONArray(page)));
		}
		return new JSONObject().put("batchopts", lists);
	}
}
