package imserver;

/*
 * Stands in for the IM server's one-to-one and system messages:
 *  30101 send a user message: answers {msgid, sendtime} and pushes 35101 {msgid, fromuid, touid,
 *        msgtype, msgcontent, sendtime} to the recipient, queued until the recipient acks it
 *        with 30201 {msgid} (pushed again at each login until then);
 *  system messages, which only the operator starts: POST /systemmsg?touid=<uid> with the text as
 *        the body pushes 35100 {systemmsgid, touid, msgcontent, sendtime}, queued until 30200
 *        {systemmsgid}; answers {"systemmsgid":...}.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageCommands {

	static final int SEND_USER_MSG = 30101;
	static final int SYSTEM_MSG_RECEIVED = 30200;
	static final int USER_MSG_RECEIVED = 30201;
	static final int PUSH_SYSTEM_MSG = 35100;
	static final int PUSH_USER_MSG = 35101;

	/** The code of a send without a recipient. */
	static final int CODE_NO_RECIPIENT = 102;

	private MessageCommands() {
	}

	static void install(ImServer server) {
		server.register(SEND_USER_MSG, MessageCommands::sendUserMsg);
		server.register(USER_MSG_RECEIVED, (session, body) -> {
			session.server().ack(session.requireUid(), "usermsg:" + body.optLong("msgid"));
			return new JSONObject();
		});
		server.register(SYSTEM_MSG_RECEIVED, (session, body) -> {
			session.server().ack(session.requireUid(), "systemmsg:" + body.optLong("systemmsgid"));
			return new JSONObject();
		});
		server.addHttpHandler("/systemmsg", exchange -> systemMsg(server, exchange));
	}

	private static JSONObject sendUserMsg(ImServer.Session session, JSONObject body)
			throws JSONException, ImServer.CmdError {
		long fromUid = session.requireUid();
		long toUid = body.optLong("touid");
		if (toUid == 0) {
			throw new ImServer.CmdError(CODE_NO_RECIPIENT);
		}
		long msgId = session.server().newId();
		long sendTime = System.currentTimeMillis() / 1000;

		JSONObject push = new JSONObject();
		push.put("msgid", msgId);
		push.put("fromuid", fromUid);
		push.put("touid", toUid);
		push.put("msgtype", body.optInt("msgtype"));
		push.put("msgcontent", body.optString("msgcontent"));
		push.put("sendtime", sendTime);
		session.server().push(toUid, PUSH_USER_MSG, push, "usermsg:" + msgId);

		JSONObject answer = new JSONObject();
		answer.put("msgid", msgId);
		answer.put("sendtime", sendTime);
		return answer;
	}

	private static void systemMsg(ImServer server, HttpExchange exchange) throws IOException {
		long toUid = 0;
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("touid=")) {
					toUid = Long.parseLong(pair.substring("touid=".length()));
				}
			}
		}
		if (!"POST".equals(exchange.getRequestMethod()) || toUid == 0) {
			ImServer.reply(exchange, 400, new byte[0]);
			return;
		}
		String text = new String(ImServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		long msgId = server.newId();
		try {
			JSONObject push = new JSONObject();
			push.put("systemmsgid", msgId);
			push.put("touid", toUid);
			push.put("msgcontent", text);
			push.put("sendtime", System.currentTimeMillis() / 1000);
			server.push(toUid, PUSH_SYSTEM_MSG, push, "systemmsg:" + msgId);
		} catch (JSONException e) {
			ImServer.reply(exchange, 500, new byte[0]);
			return;
		}
		ImServer.reply(exchange, 200, ("{\"systemmsgid\":" + msgId + "}").getBytes(StandardCharsets.UTF_8));
	}
}
