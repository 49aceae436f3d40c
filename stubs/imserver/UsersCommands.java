package imserver;

/*
 * Stands in for the IM server's user lookups:
 *  10106 {cidlist} -> {infolist:[{cid, uid}]}, code 102 when a custom user id has no account;
 *  10105 {uidlist, proplist} -> {infolist:[{uid, cid}]} for the accounts that exist.
 * Accounts are those of LoginCommands (per app key).
 */

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UsersCommands {

	static final int GET_INFO = 10105;
	static final int GET_UID = 10106;

	static final int CODE_CID_NOT_EXIST = 102;

	private UsersCommands() {
	}

	static void install(ImServer server) {
		server.register(GET_UID, UsersCommands::getUid);
		server.register(GET_INFO, UsersCommands::getInfo);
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

	private static JSONObject getInfo(ImServer.Session session, JSONObject body) throws JSONException {
		LoginCommands accounts = LoginCommands.of(session.server());
		JSONArray uids = body.optJSONArray("uidlist");
		JSONArray infoList = new JSONArray();
		for (int i = 0; uids != null && i < uids.length(); i++) {
			LoginCommands.Account account = accounts.find(uids.getLong(i));
			if (account != null) {
				infoList.put(new JSONObject().put("uid", account.uid).put("cid", account.cid));
			}
		}
		return new JSONObject().put("infolist", infoList);
	}
}
