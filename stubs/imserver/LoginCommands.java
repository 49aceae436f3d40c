package imserver;

/*
 * Stands in for the IM server's account commands: register (10101), uid login (10102), login or
 * register by custom user id (10111), the device's setup id (11001, 11002) and password change
 * (10107). Accounts live in memory, per app key. A login binds the connection through
 * ImServer.bind, which sends the login-conflict push (15100) to a connection the same account
 * had before. Error codes as the SDK reads them: 100 wrong password, 9 custom user id already
 * exists, 108 custom user id doesn't exist, 110 not a common-user account, 115 not a
 * customer-service account, 14 login conflict (a setup-id login from another device).
 */

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginCommands {
	public static final int CMD_REGISTER = 10101;
	public static final int CMD_LOGIN = 10102;
	public static final int CMD_MODIFY_PASSWORD = 10107;
	public static final int CMD_PURE = 10111;
	public static final int CMD_GET_SETUP_ID = 11001;
	public static final int CMD_SET_SETUP_ID = 11002;

	public static final int CODE_WRONG_PASSWORD = 100;
	public static final int CODE_CID_EXISTS = 9;
	public static final int CODE_CID_NOT_EXIST = 108;
	public static final int CODE_NOT_COMMON_USER = 110;
	public static final int CODE_NOT_CUSTOMER_SERVICE = 115;
	public static final int CODE_LOGIN_CONFLICT = 14;

	/** The usertype a customer-service client logs in with. */
	public static final int USER_TYPE_CUSTOMER_SERVICE = 2;
	/** Low 4 bits of a uid: its kind. */
	public static final int KIND_USER = 1;
	public static final int KIND_CUSTOMER_SERVICE = 6;

	public static final class Account {
		public final String appKey;
		public final String cid;
		public final long uid;
		public String password;
		public long setupID;
		public String httpToken = "";

		Account(String appKey, String cid, long uid, String password) {
			this.appKey = appKey;
			this.cid = cid;
			this.uid = uid;
			this.password = password;
		}
	}

	private static final Map<ImServer, LoginCommands> INSTANCES = new WeakHashMap<>();

	private final ImServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> byCid = new HashMap<>();
	private final Map<Long, Account> byUid = new HashMap<>();

	public LoginCommands(ImServer server) {
		this.server = server;
		synchronized (INSTANCES) {
			INSTANCES.put(server, this);
		}
		server.register(CMD_REGISTER, this::register);
		server.register(CMD_PURE, this::pure);
		server.register(CMD_LOGIN, this::uidLogin);
		server.register(CMD_GET_SETUP_ID, this::getSetupID);
		server.register(CMD_SET_SETUP_ID, this::setSetupID);
		server.register(CMD_MODIFY_PASSWORD, this::modifyPassword);
	}

	/** The accounts of a server, for the other areas' commands (uid and cid lookups). */
	public static LoginCommands of(ImServer server) {
		synchronized (INSTANCES) {
			return INSTANCES.get(server);
		}
	}

	/**
	 * Makes an account; kind is KIND_USER or KIND_CUSTOMER_SERVICE (low 4 bits of its uid). An
	 * empty cid gets "guest" and the uid.
	 */
	public synchronized Account addAccount(String appKey, String cid, String password, int kind) {
		long uid = server.newId() * 16 + kind;
		Account account = new Account(appKey, cid.length() == 0 ? "guest" + uid : cid, uid, password);
		byCid.put(key(appKey, account.cid), account);
		byUid.put(account.uid, account);
		return account;
	}

	public synchronized Account find(String appKey, String cid) {
		return byCid.get(key(appKey, cid));
	}

	public synchronized Account find(long uid) {
		return byUid.get(uid);
	}

	private static String key(String appKey, String cid) {
		return appKey + "\n" + cid;
	}

	private static String appKey(ImServer.Session session, JSONObject body) {
		String appKey = body.optString("appkey", "");
		return appKey.length() > 0 ? appKey : session.appKey;
	}

	/** 10101: one-key register; an empty cid gets one made by the server. */
	private synchronized JSONObject register(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		String appKey = appKey(session, body);
		String cid = body.optString("cid", "");
		String password = body.optString("pwd", "");
		if (password.length() == 0) {
			throw new ImServer.CmdError(CODE_WRONG_PASSWORD);
		}
		if (cid.length() != 0 && find(appKey, cid) != null) {
			throw new ImServer.CmdError(CODE_CID_EXISTS);
		}
		Account account = addAccount(appKey, cid, password, KIND_USER);
		return login(session, account).put("cid", account.cid);
	}

	/** 10111: login (islogin 1) or register (islogin 0) by custom user id and password. */
	private synchronized JSONObject pure(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		String appKey = appKey(session, body);
		String cid = body.optString("cid", "");
		String password = body.optString("pwd", "");
		Account account = find(appKey, cid);
		if (body.optInt("islogin", 1) == 0) {
			if (account != null) {
				throw new ImServer.CmdError(CODE_CID_EXISTS);
			}
			if (cid.length() == 0 || password.length() == 0) {
				throw new ImServer.CmdError(CODE_WRONG_PASSWORD);
			}
			return login(session, addAccount(appKey, cid, password, KIND_USER));
		}
		if (account == null) {
			throw new ImServer.CmdError(CODE_CID_NOT_EXIST);
		}
		check(account, password, body.optInt("usertype"));
		return login(session, account);
	}

	/** 10102: login by uid and password (one-key accounts, auto-login). */
	private synchronized JSONObject uidLogin(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		Account account = find(body.optLong("uid"));
		if (account == null || !account.appKey.equals(appKey(session, body))) {
			throw new ImServer.CmdError(CODE_CID_NOT_EXIST);
		}
		check(account, body.optString("pwd", ""), body.optInt("usertype"));
		if (body.has("setupid") && account.setupID != 0 && account.setupID != body.optLong("setupid")) {
			throw new ImServer.CmdError(CODE_LOGIN_CONFLICT);
		}
		return login(session, account).put("cid", account.cid);
	}

	private static void check(Account account, String password, int userType) throws ImServer.CmdError {
		if (!account.password.equals(password)) {
			throw new ImServer.CmdError(CODE_WRONG_PASSWORD);
		}
		boolean customerService = (account.uid & 0xf) == KIND_CUSTOMER_SERVICE;
		if (customerService && userType != USER_TYPE_CUSTOMER_SERVICE) {
			throw new ImServer.CmdError(CODE_NOT_COMMON_USER);
		}
		if (!customerService && userType == USER_TYPE_CUSTOMER_SERVICE) {
			throw new ImServer.CmdError(CODE_NOT_CUSTOMER_SERVICE);
		}
	}

	private JSONObject login(ImServer.Session session, Account account) throws JSONException {
		long sid = server.bind(session, account.uid);
		byte[] token = new byte[16];
		random.nextBytes(token);
		StringBuilder hex = new StringBuilder();
		for (byte b : token) {
			hex.append(String.format("%02x", b & 0xff));
		}
		account.httpToken = hex.toString();
		return new JSONObject().put("uid", account.uid).put("sid", sid).put("httptoken", account.httpToken);
	}

	/** 11001: a new setup id for this device, remembered for the account. */
	private synchronized JSONObject getSetupID(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		Account account = find(session.requireUid());
		account.setupID = server.newId();
		return new JSONObject().put("setupid", account.setupID);
	}

	/** 11002: the device logs in with the setup id it has. */
	private synchronized JSONObject setSetupID(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		Account account = find(session.requireUid());
		account.setupID = body.optLong("setupid");
		return new JSONObject();
	}

	/** 10107: the old password must match. */
	private synchronized JSONObject modifyPassword(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		Account account = find(session.requireUid());
		if (!account.password.equals(body.optString("oldpwd", ""))) {
			throw new ImServer.CmdError(CODE_WRONG_PASSWORD);
		}
		account.password = body.optString("newpwd", "");
		return new JSONObject();
	}
}
