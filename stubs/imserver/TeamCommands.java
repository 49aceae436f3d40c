package imserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the IM server's team (group) commands: teams and their members, name and custom
 * info, create / delete / add / remove (and quit) / set info, and team messages. A team message
 * (30102) is pushed (35102) to every member and stays queued for each until that member acks it
 * (30202).
 */
final class TeamCommands {
	static final int CREATE = 50001, DELETE = 50002, GET_INFO = 50011, GET_ALL = 50012, SET_INFO = 50021,
			ADD_MEMBER = 50022, REMOVE_MEMBER = 50023, GET_MEMBERS = 50024, SEND_TEAM_MSG = 30102,
			TEAM_MSG_RECEIVED = 30202, PUSH_TEAM_MSG = 35102;

	/** Answer codes: no such team, not allowed, already a member / not a member, team full. */
	static final int CODE_NO_TEAM = 5, CODE_NOT_ALLOWED = 6, CODE_MEMBER = 7, CODE_FULL = 8;

	static final int MAX_COUNT = 100;

	private static final class Team {
		long id;
		int type;
		String name = "";
		long owner;
		String coreInfo = "";
		String exInfo = "";
		final LinkedHashSet<Long> members = new LinkedHashSet<>();
	}

	private final ImServer server;
	private final Map<Long, Team> teams = new HashMap<>();

	TeamCommands(ImServer server) {
		this.server = server;
		server.register(CREATE, this::create);
		server.register(DELETE, this::delete);
		server.register(GET_INFO, this::getInfo);
		server.register(GET_ALL, this::getAll);
		server.register(SET_INFO, this::setInfo);
		server.register(ADD_MEMBER, this::addMember);
		server.register(REMOVE_MEMBER, this::removeMember);
		server.register(GET_MEMBERS, this::getMembers);
		server.register(SEND_TEAM_MSG, this::sendTeamMsg);
		server.register(TEAM_MSG_RECEIVED, this::teamMsgReceived);
	}

	private synchronized Team team(JSONObject body) throws ImServer.CmdError {
		Team t = teams.get(body.optLong("teamid"));
		if (t == null) {
			throw new ImServer.CmdError(CODE_NO_TEAM);
		}
		return t;
	}

	private static Team member(Team t, long uid) throws ImServer.CmdError {
		if (!t.members.contains(uid)) {
			throw new ImServer.CmdError(CODE_NOT_ALLOWED);
		}
		return t;
	}

	private synchronized JSONObject create(ImServer.Session s, JSONObject body) throws JSONException, ImServer.CmdError {
		Team t = new Team();
		t.id = server.newId();
		t.type = body.optInt("teamtype", 1);
		t.name = body.optString("teamname", "");
		t.owner = s.requireUid();
		t.members.add(t.owner);
		teams.put(t.id, t);
		return new JSONObject().put("teamid", t.id).put("maxcount", MAX_COUNT);
	}

	private synchronized JSONObject delete(ImServer.Session s, JSONObject body) throws ImServer.CmdError {
		Team t = team(body);
		if (t.owner != s.requireUid()) {
			throw new ImServer.CmdError(CODE_NOT_ALLOWED);
		}
		teams.remove(t.id);
		return new JSONObject();
	}

	private synchronized JSONObject getInfo(ImServer.Session s, JSONObject body) throws JSONException, ImServer.CmdError {
		s.requireUid();
		JSONArray ids = body.optJSONArray("teamidlist");
		JSONArray list = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			Team t = teams.get(ids.getLong(i));
			if (t != null) {
				list.put(new JSONObject().put("teamid", t.id).put("uid", t.owner).put("teamname", t.name)
						.put("teamtype", t.type).put("maxcount", MAX_COUNT).put("recvpushmsg", 1)
						.put("coreinfo", t.coreInfo).put("exinfo", t.exInfo));
			}
		}
		return new JSONObject().put("teaminfolist", list);
	}

	private synchronized JSONObject getAll(ImServer.Session s, JSONObject body) throws JSONException, ImServer.CmdError {
		long uid = s.requireUid();
		JSONArray ids = new JSONArray();
		for (Team t : teams.values()) {
			if (t.members.contains(uid)) {
				ids.put(t.id);
			}
		}
		return new JSONObject().put("teamidlist", ids);
	}

	private synchronized JSONObject setInfo(ImServer.Session s, JSONObject body) throws ImServer.CmdError {
		Team t = member(team(body), s.requireUid());
		t.name = body.optString("teamname", t.name);
		t.exInfo = body.optString("exinfo", t.exInfo);
		return new JSONObject();
	}

	private synchronized JSONObject addMember(ImServer.Session s, JSONObject body) throws ImServer.CmdError {
		Team t = member(team(body), s.requireUid());
		long uid = body.optLong("uid");
		if (uid == 0 || t.members.contains(uid)) {
			throw new ImServer.CmdError(CODE_MEMBER);
		}
		if (t.members.size() >= MAX_COUNT) {
			throw new ImServer.CmdError(CODE_FULL);
		}
		t.members.add(uid);
		return new JSONObject();
	}

	/** Removing oneself is quitting, which the owner may not do. */
	private synchronized JSONObject removeMember(ImServer.Session s, JSONObject body) throws ImServer.CmdError {
		long me = s.requireUid();
		Team t = member(team(body), me);
		long uid = body.optLong("uid");
		if (!t.members.contains(uid)) {
			throw new ImServer.CmdError(CODE_MEMBER);
		}
		if (uid == t.owner) {
			throw new ImServer.CmdError(CODE_NOT_ALLOWED);
		}
		t.members.remove(uid);
		return new JSONObject();
	}

	private synchronized JSONObject getMembers(ImServer.Session s, JSONObject body) throws JSONException, ImServer.CmdError {
		s.requireUid();
		Team t = team(body);
		return new JSONObject().put("teamid", t.id).put("members", new JSONArray(t.members));
	}

	/**
	 * The sender need not be a member any more: a quit notice follows the quit itself.
	 */
	private JSONObject sendTeamMsg(ImServer.Session s, JSONObject body) throws JSONException, ImServer.CmdError {
		long from = s.requireUid();
		List<Long> to;
		synchronized (this) {
			to = new ArrayList<>(team(body).members);
		}
		long msgID = server.newId();
		long sendTime = System.currentTimeMillis() / 1000;
		JSONObject push = new JSONObject().put("msgid", msgID).put("fromuid", from)
				.put("toteamid", body.getLong("teamid")).put("msgtype", body.optInt("msgtype"))
				.put("msgcontent", body.optString("msgcontent", "")).put("sendtime", sendTime);
		for (long uid : to) {
			server.push(uid, PUSH_TEAM_MSG, push, "team:" + msgID);
		}
		return new JSONObject().put("msgid", msgID).put("sendtime", sendTime);
	}

	private JSONObject teamMsgReceived(ImServer.Session s, JSONObject body) throws ImServer.CmdError {
		server.ack(s.requireUid(), "team:" + body.optLong("msgid"));
		return new JSONObject();
	}
}
