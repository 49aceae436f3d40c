package imserver;

/*
 * Stands in for the IM server's nearby search, customer-service and service-number commands:
 *  40001 {xpos, ypos, level, page} records the caller's position (longitude, latitude) and answers
 *        {userlocations:[{uid, xpos, ypos}]}: the accounts of the app key whose position is
 *        recorded, nearest first, 28 from the offset "page" (the SDK sends the number of users it
 *        already has);
 *  11000 {} -> {csver} the highest version of the app key's customer-service accounts;
 *  11003 {csver, appkey} -> {csidverlist:[{csid, v}]} the customer-service accounts newer than csver;
 *  11004 {uidlist, appkey} -> {csinfolist:[{uid, cid, v}]};
 *  33100 {uidlist, appkey} -> {snlist:[{uid, cid, snname, fid, desc}]}, code 115 for a uid that is
 *        not a service number.
 * The customer-service accounts (uid low 4 bits 6) and service numbers (8) come from
 * stubs/data/nearby.json (or the directory of the system property imserver.data) and are made as
 * accounts of LoginCommands, so the uid lookup (10106) finds them.
 */

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NearbyCommands {

	static final int AROUND = 40001;
	static final int APP_INFO = 11000;
	static final int CS_LIST = 11003;
	static final int CS_INFO = 11004;
	static final int SN_INFO = 33100;

	static final int CODE_NOT_SERVICE_NUMBER = 115;
	static final int KIND_SERVICE_NUMBER = 8;
	static final int PAGE_SIZE = 28;

	/** uid -> {appKey, longitude, latitude} */
	private final Map<Long, Object[]> positions = new HashMap<>();
	/** uid -> the data file's entry (with "v" for customer service). */
	private final Map<Long, JSONObject> csAccounts = new HashMap<>();
	private final Map<Long, JSONObject> snAccounts = new HashMap<>();
	private final ImServer server;

	NearbyCommands(ImServer server) {
		this.server = server;
		try {
			File file = new File(System.getProperty("imserver.data", "stubs/data"), "nearby.json");
			JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			load(data.optJSONArray("customerservice"), LoginCommands.KIND_CUSTOMER_SERVICE, csAccounts);
			load(data.optJSONArray("servicenumbers"), KIND_SERVICE_NUMBER, snAccounts);
		} catch (IOException | JSONException e) {
			System.err.println("imserver: no customer-service or service-number accounts: " + e);
		}
		server.register(AROUND, this::around);
		server.register(APP_INFO, this::appInfo);
		server.register(CS_LIST, this::csList);
		server.register(CS_INFO, this::csInfo);
		server.register(SN_INFO, this::snInfo);
	}

	private void load(JSONArray entries, int kind, Map<Long, JSONObject> into) throws JSONException {
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			LoginCommands.Account account = LoginCommands.of(server).addAccount(entry.getString("appkey"),
					entry.getString("cid"), entry.optString("password", ""), kind);
			into.put(account.uid, entry);
		}
	}

	private static String appKey(ImServer.Session session, JSONObject body) {
		String appKey = body.optString("appkey", "");
		return appKey.length() > 0 ? appKey : session.appKey;
	}

	private synchronized JSONObject around(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		long uid = session.requireUid();
		final double x = body.optDouble("xpos", 0);
		final double y = body.optDouble("ypos", 0);
		positions.put(uid, new Object[] {session.appKey, x, y});
		List<Long> near = new ArrayList<>();
		for (Map.Entry<Long, Object[]> entry : positions.entrySet()) {
			if (entry.getValue()[0].equals(session.appKey)) {
				near.add(entry.getKey());
			}
		}
		near.sort((a, b) -> Double.compare(distance(positions.get(a), x, y), distance(positions.get(b), x, y)));
		JSONArray userLocations = new JSONArray();
		for (int i = Math.max(0, body.optInt("page")); i < near.size() && userLocations.length() < PAGE_SIZE; i++) {
			Object[] position = positions.get(near.get(i));
			userLocations.put(new JSONObject().put("uid", near.get(i)).put("xpos", position[1]).put("ypos", position[2]));
		}
		return new JSONObject().put("userlocations", userLocations);
	}

	/** Great-circle distance in radians between a recorded position and (longitude x, latitude y). */
	private static double distance(Object[] position, double x, double y) {
		double lat1 = Math.toRadians((Double) position[2]);
		double lat2 = Math.toRadians(y);
		double dLon = Math.toRadians((Double) position[1] - x);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private List<Long> customerServices(String appKey) {
		List<Long> uids = new ArrayList<>();
		for (Map.Entry<Long, JSONObject> entry : csAccounts.entrySet()) {
			if (entry.getValue().optString("appkey").equals(appKey)) {
				uids.add(entry.getKey());
			}
		}
		return uids;
	}

	private synchronized JSONObject appInfo(ImServer.Session session, JSONObject body) throws JSONException {
		long version = 0;
		for (long uid : customerServices(appKey(session, body))) {
			version = Math.max(version, csAccounts.get(uid).optLong("v"));
		}
		return new JSONObject().put("csver", version);
	}

	private synchronized JSONObject csList(ImServer.Session session, JSONObject body) throws JSONException {
		long since = body.optLong("csver");
		JSONArray list = new JSONArray();
		for (long uid : customerServices(appKey(session, body))) {
			long version = csAccounts.get(uid).optLong("v");
			if (version > since) {
				list.put(new JSONObject().put("csid", uid).put("v", version));
			}
		}
		return new JSONObject().put("csidverlist", list);
	}

	private synchronized JSONObject csInfo(ImServer.Session session, JSONObject body) throws JSONException {
		String appKey = appKey(session, body);
		JSONArray uids = body.optJSONArray("uidlist");
		JSONArray list = new JSONArray();
		for (int i = 0; uids != null && i < uids.length(); i++) {
			JSONObject entry = csAccounts.get(uids.getLong(i));
			if (entry != null && entry.optString("appkey").equals(appKey)) {
				list.put(new JSONObject().put("uid", uids.getLong(i)).put("cid", entry.getString("cid"))
						.put("v", entry.optLong("v")));
			}
		}
		return new JSONObject().put("csinfolist", list);
	}

	private synchronized JSONObject snInfo(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		String appKey = appKey(session, body);
		JSONArray uids = body.optJSONArray("uidlist");
		JSONArray list = new JSONArray();
		for (int i = 0; uids != null && i < uids.length(); i++) {
			JSONObject entry = snAccounts.get(uids.getLong(i));
			if (entry == null || !entry.optString("appkey").equals(appKey)) {
				throw new ImServer.CmdError(CODE_NOT_SERVICE_NUMBER);
			}
			list.put(new JSONObject().put("uid", uids.getLong(i)).put("cid", entry.getString("cid"))
					.put("snname", entry.optString("snname")).put("fid", entry.optString("fid"))
					.put("desc", entry.optString("desc")));
		}
		return new JSONObject().put("snlist", list);
	}
}
