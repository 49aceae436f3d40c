package imsdk.data;

import static org.junit.Assert.assertEquals;

import am.foundation.lib.runtime.app.AppContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Another account in a test: a plain client of the stand-in's wire format, logged in as itself. */
public class WirePeer {
	public final long uid;
	private final String appKey;
	private final Socket socket;
	private final BufferedReader reader;
	private final Writer writer;
	/** Pushes that arrived while an answer was awaited. */
	protected final List<JSONObject> pushes = new ArrayList<JSONObject>();
	private long seq;

	public WirePeer(String customUserID, String appKey) throws Exception {
		this.appKey = appKey;
		// The port comes from the same settings the test server is started on, so every peer
		// reaches that server.
		socket = new Socket("127.0.0.1", Integer.parseInt(AppContext.getProperties().getProperty("im_port")));
		// A 10 s read timeout makes a missing frame fail the test with an exception instead of
		// hanging it.
		socket.setSoTimeout(10000);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		// Logs in as part of construction; uid is the one the reply's body gives, and a nonzero
		// code fails the assertion in request.
		uid = request(10111, new JSONObject().put("cid", customUserID).put("pwd", "secret1").put("islogin", 0))
				.getLong("uid");
	}

	public JSONObject request(int cmd, JSONObject body) throws Exception {
		// Sequence numbers start at 1, so no reply can be mistaken for a push, which carries seq
		// 0.
		long mySeq = ++seq;
		writer.write(new JSONObject().put("cmd", cmd).put("seq", mySeq).put("appkey", appKey).put("body", body)
				+ "\n");
		writer.flush();
		while (true) {
			JSONObject frame = readFrame();
			// Pushes are kept for nextPush; a frame with some other nonzero seq is dropped.
			if (frame.getLong("seq") == 0) {
				pushes.add(frame);
			} else if (frame.getLong("seq") == mySeq) {
				assertEquals(frame.toString(), 0, frame.getInt("code"));
				return frame.getJSONObject("body");
			}
		}
	}

	/** The next frame from the socket (waits up to the socket's timeout). */
	protected JSONObject readFrame() throws Exception {
		// One frame per line, matching the "\n" that request writes after each frame.
		return new JSONObject(reader.readLine());
	}

	/** Whether a frame can be read without waiting. */
	protected boolean ready() throws Exception {
		// True once any bytes are buffered or available; a partly received line still makes
		// readFrame wait for the rest.
		return reader.ready();
	}

	public void close() throws Exception {
		socket.close();
	}
}
