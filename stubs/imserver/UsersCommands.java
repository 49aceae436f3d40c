package imserver;

/*
 * Stands in for the IM server's user info, lookups and user lists:
 *  10104 {baseinfo?, exinfo?} sets the caller's base info (Base64 of {"p","n"}) and custom info;
 *  10105 {uidlist, proplist} -> {infolist:[{uid, cid, baseinfo?, exinfo?}]} for the accounts
 *        that exist (baseinfo and exinfo when proplist names them);
 *  10106 {cidlist} -> {infolist:[{cid, uid}]}, code 102 when a custom user id has no account;
 *  10108 {cidlist, appkey} -> {infolist:[{cid}]} with the custom user ids that have an account;
 *  50025 / 50026 {type, uid} add the uid to / remove it from the caller's list (type 1 friends,
 *        kept on both sides; type 2 blacklist, the caller's own);
 *  50027 {type} -> {uidlist} the caller's list.
 * Accounts are those of LoginCommands (per app key); info and lists live in memory.
 */

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UsersCommands {

	static final int SET_INFO = 10104;
	static final int GET_INFO = 10105;
	static final int GET_UID = 10106;
	static final int CHECK_CID = 10108;
	static final int ADD_TO_LIST = 50025;
	static final int REMOVE_FROM_LIST = 50026;
	static final int GET_LIST = 50027;

	static final int CODE_CID_NOT_EXIST = 102;
	static final int CODE_BAD_PARAMS = 400;

	static final int LIST_FRIENDS = 1;
	static final int LIST_BLACKLIST = 2;

	private final Map<Long, String> baseInfos = new HashMap<>();
	private final Map<Long, String> exInfos = new HashMap<>();
	/** "uid:type" -> the uids on that list, in the order added. */
	private final Map<String, LinkedHashSet<Long>> lists = new HashMap<>();

	private static final Map<ImServer, UsersCommands> INSTANCES = new WeakHashMap<>();

	private UsersCommands() {
	}

	/** The uids on a user's friend list (the community's friends topics read it). */
	static Set<Long> friends(ImServer server, long uid) {
		UsersCommands users;
		synchronized (INSTANCES) {
			users = INSTANCES.get(server);
		}
		if (users == null) {
			return new HashSet<>();
		}
		synchronized (users) {
			return new HashSet<>(users.list(uid, LIST_FRIENDS));
		}
	}

	static void install(ImServer server) {
		UsersCommands users = new UsersCommands();
		synchronized (INSTANCES) {
			INSTANCES.put(server, users);
		}
		server.register(SET_INFO, users::setInfo);
		server.register(GET_UID, UsersCommands::getUid);
		server.register(GET_INFO, users::getInfo);
		server.register(CHECK_CID, UsersCommands::checkCid);
		server.register(ADD_TO_LIST, users::addToList);
		server.register(REMOVE_FROM_LIST, users::removeFromList);
		server.register(GET_LIST, users::getList);
	}

	private synchronized JSONObject setInfo(ImServer.Session session, JSONObject body)
			throws ImServer.CmdError {
		long uid = session.requireUid();
		if (body.has("baseinfo")) {
			baseInfos.put(uid, body.optString("baseinfo"));
		}
		if (body.has("exinfo")) {
			exInfos.put(uid, body.optString("exinfo"));
		}
		return new JSONObject();
	}

	private static JSONObject getUid(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		LoginCommands accounts = LoginCommands.of(session.server());
		JSONArray cids = body.optJSONArray("cidlist");
		JSONArray infoList = new JSONArray();
		for (int i = 0; cids != null && i < cids.length(); i++) {
			LoginCommands.Account account = accounts.find(session.appKey, cids.getString(i));
			if (account == null) {
				throw new ImServer.CmdError(CODE_CID_NOT_EXIST);
			}
			infoList.put(new JSONObject().put("cid", account.cid).put("uid", account.uid));
		}
		return new JSONObject().put("infolist", infoList);
	}

	private synchronized JSONObject getInfo(ImServer.Session session, JSONObject body)
			throws JSONException {
		LoginCommands accounts = LoginCommands.of(session.server());
		JSONArray uids = body.optJSONArray("uidlist");
		List<Object> props = new ArrayList<>();
		JSONArray propList = body.optJSONArray("proplist");
		for (int i = 0; propList != null && i < propList.length(); i++) {
			props.add(propList.get(i));
		}
		JSONArray infoList = new JSONArray();
		for (int i = 0; uids != null && i < uids.length(); i++) {
			LoginCommands.Account account = accounts.find(uids.getLong(i));
			if (account == null) {
				continue;
			}
			JSONObject info = new JSONObject().put("uid", account.uid).put("cid", account.cid);
			if (props.contains("baseinfo")) {
				info.put("baseinfo", baseInfos.getOrDefault(account.uid, ""));
			}
			if (props.contains("exinfo")) {
				info.put("exinfo", exInfos.getOrDefault(account.uid, ""));
			}
			infoList.put(info);
		}
		return new JSONObject().put("infolist", infoList);
	}

	private static JSONObject checkCid(ImServer.Session session, JSONObject body)
			throws JSONException {
		LoginCommands accounts = LoginCommands.of(session.server());
		String appKey = body.optString("appkey", "");
		if (appKey.length() == 0) {
			appKey = session.appKey;
		}
		JSONArray cids = body.optJSONArray("cidlist");
		JSONArray infoList = new JSONArray();
		for (int i = 0; cids != null && i < cids.length(); i++) {
			if (accounts.find(appKey, cids.getString(i)) != null) {
				infoList.put(new JSONObject().put("cid", cids.getString(i)));
			}
		}
		return new JSONObject().put("infolist", infoList);
	}

	private LinkedHashSet<Long> list(long uid, int type) {
		return lists.computeIfAbsent(uid + ":" + type, k -> new LinkedHashSet<>());
	}

	private int listType(JSONObject body) throws ImServer.CmdError {
		int type = body.optInt("type");
		if (type != LIST_FRIENDS && type != LIST_BLACKLIST) {
			throw new ImServer.CmdError(CODE_BAD_PARAMS);
		}
		return type;
	}

	private synchronized JSONObject addToList(ImServer.Session session, JSONObject body)
			throws ImServer.CmdError {
		long uid = session.requireUid();
		int type = listType(body);
		long other = body.optLong("uid");
		if (other == 0 || other == uid || LoginCommands.of(session.server()).find(other) == null) {
			throw new ImServer.CmdError(CODE_BAD_PARAMS);
		}
		list(uid, type).add(other);
		if (type == LIST_FRIENDS) {
			list(other, type).add(uid);
		}
		return new JSONObject();
	}

	private synchronized JSONObject removeFromList(ImServer.Session session, JSONObject body)
			throws ImServer.CmdError {
		long uid = session.requireUid();
		int type = listType(body);
		long other = body.optLong("uid");
		list(uid, type).remove(other);
		if (type == LIST_FRIENDS) {
			list(other, type).remove(uid);
		}
		return new JSONObject();
	}

	private synchronized JSONObject getList(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		long uid = session.requireUid();
		return new JSONObject().put("uidlist", new JSONArray(list(uid, listType(body))));
	}
}
