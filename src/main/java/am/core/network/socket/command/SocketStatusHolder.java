/*
 * Keeps one line-based JSON connection to the IM server and matches answers to requests by seq.
 * send() takes a seq from the shared counter and records a Pending with its timeout runnable. It
 * then either writes the frame at once, or queues it and starts connect(). The connection thread
 * flushes the queue once connected, then reads lines and hands each parsed frame to the main
 * thread. There deliver() sends seq 0 to createMessage and any other seq to its waiting request.
 * Each connect or drop raises mGeneration, so a thread or writer task tied to an older connection
 * finds its generation stale and does nothing.
 */
package am.core.network.socket.command;

import am.base.lib.net.cmd.NetRequest;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.t.DTNotificationCenter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM socket client: one TCP connection to the IM server, one JSON object per line. A request
 * frame is {cmd,seq,uid,sid,appkey,body}, an answer {cmd,seq,code,body} and a push {cmd,seq:0,body}.
 * One thread connects and then reads; writes go through one writer thread; every answer, push and
 * "SOCKET_UPDATED" notification is delivered on AppContext's main handler.
 */
public abstract class SocketStatusHolder {

	public enum SocketStatus {
		None, Connecting, Connected
	}

	public static final String SOCKET_UPDATED = "SOCKET_UPDATED";

	private static final int CONNECT_TIMEOUT_MS = 10000;

	protected static volatile SocketStatusHolder instance;

	/**
	 * Starts at 1 because deliver() treats a seq of 0 as a push.
	 */
	private static final AtomicLong sNextSeq = new AtomicLong(1);

	// configuration: set* stores, apply*Config commits
	private String mSisDomain;
	private String mSisAddress;
	private String mIMDomain;
	private String mIMAddress;
	private String mAppKey = "";
	private String mHost;
	private int mPort;

	private volatile long mUID;
	private volatile long mSessionID;

	private volatile SocketStatus mStatus = SocketStatus.None;

	// connection state, guarded by this
	private int mGeneration;
	private Socket mSocket;
	private Writer mWriter;
	/**
	 * Every request sent and not yet answered, timed out or dropped, keyed by seq; a queued
	 * request is in both this map and mQueue.
	 */
	private final LinkedHashMap<Long, Pending> mPending = new LinkedHashMap<Long, Pending>();
	/**
	 * Requests waiting for a connection, in send order; runConnection flushes and clears it once
	 * connected.
	 */
	private final List<Pending> mQueue = new ArrayList<Pending>();

	/**
	 * A single thread, so frames reach the socket in the order write() was called.
	 */
	private final ExecutorService mWriterThread = Executors.newSingleThreadExecutor();

	private static final class Pending {
		final NetRequest request;
		/**
		 * The runnable posted for this request's timeout; kept so it can be removed from the main
		 * handler when an answer or a drop comes first.
		 */
		final Runnable timeout;

		Pending(NetRequest request, Runnable timeout) {
			this.request = request;
			this.timeout = timeout;
		}
	}

	protected SocketStatusHolder() {
	}

	/**
	 * Returns the handler for a push code, or null to ignore that push.
	 */
	public abstract ImMessage createMessage(int cmdTypeValue);

	public final void setSisDomain(String domain) {
		mSisDomain = domain;
	}

	public final void setSisAddress(String address) {
		mSisAddress = address;
	}

	public final void setIMDomain(String domain) {
		mIMDomain = domain;
	}

	public final void setIMAddress(String address) {
		mIMAddress = address;
	}

	public final void setAppKey(String appKey) {
		mAppKey = appKey == null ? "" : appKey;
	}

	public final void applyDefaultConfig() {
		applyConfig();
	}

	/**
	 * Same as applyDefaultConfig: both commit whichever of the IM and SIS values are set.
	 */
	public final void applyCustomConfig() {
		applyConfig();
	}

	private synchronized void applyConfig() {
		// IM values win over SIS values; with neither address set nothing changes and mHost keeps
		// its old value.
		String address = mIMAddress != null ? mIMAddress : mSisAddress;
		String domain = mIMDomain != null ? mIMDomain : mSisDomain;

		if (address == null) {
			return;
		}

		int colon = address.lastIndexOf(':');
		String ip = colon < 0 ? address : address.substring(0, colon);

		// A non-empty domain replaces the address's ip as the host to connect to.
		mHost = domain != null && domain.length() > 0 ? domain : ip;
		mPort = colon < 0 ? 0 : Integer.parseInt(address.substring(colon + 1).trim());
	}

	/**
	 * With no server applied yet, im_ip and im_port of imsdk.properties are used.
	 */
	private synchronized void ensureConfig() {
		// Once a server has been applied, mHost is non-null and the properties are not read again.
		if (mHost != null) {
			return;
		}

		Properties prop = AppContext.getProperties();
		String ip = prop.getProperty("im_ip");
		String port = prop.getProperty("im_port");

		// Both keys are needed; otherwise mHost stays null and runConnection fails with "no IM
		// server configured".
		if (ip != null && port != null) {
			mIMDomain = prop.getProperty("im_domain");
			mIMAddress = ip + ":" + port;
			applyConfig();
		}
	}

	public final void setUID(long uid) {
		mUID = uid;
	}

	public final void setSessionID(long sessionID) {
		mSessionID = sessionID;
	}

	public final long getUID() {
		return mUID;
	}

	public final SocketStatus getSocketStatus() {
		return mStatus;
	}

	/**
	 * Forces the status; posts "SOCKET_UPDATED" on the main thread when it changes.
	 */
	public final void setSocketStatus(SocketStatus status) {
		if (mStatus == status) {
			return;
		}

		mStatus = status;

		final SocketStatus posted = status;

		AppContext.post(new Runnable() {
			public void run() {
				DTNotificationCenter.getInstance().postNotification(SOCKET_UPDATED, posted);
			}
		});
	}

	public final void connect() {
		final int generation;
		final String host;
		final int port;

		ensureConfig();

		synchronized (this) {
			// Only starts from None, so a second connect() while connecting or connected does
			// nothing.
			if (mStatus != SocketStatus.None) {
				return;
			}

			// Tags this attempt; a later drop or connect raises mGeneration and makes this
			// thread's results stale.
			generation = ++mGeneration;
			host = mHost;
			port = mPort;
			setSocketStatus(SocketStatus.Connecting);
		}

		Thread thread = new Thread(new Runnable() {
			public void run() {
				runConnection(generation, host, port);
			}
		}, "im-socket");

		// A daemon thread, so the socket thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	public final void disconnect() {
		// -1 drops whatever connection is current, and waiting requests fail with SendError.
		dropConnection(-1, false);
	}

	public final void reconnect() {
		// disconnect() sets the status to None first, which connect() needs before it will start.
		disconnect();
		connect();
	}

	/**
	 * Logout: disconnects and forgets the session and every request waiting.
	 */
	public final void close() {
		clear();
	}

	/**
	 * Login conflict: silently drops every request waiting and the session, then disconnects.
	 */
	public final void clear() {
		// Cleared before the drop, so any frame built later carries uid and sid 0.
		mUID = 0;
		mSessionID = 0;
		dropConnection(-1, true);
	}

	public final void send(NetRequest request) {
		boolean needConnect = false;

		// Taken before the lock, so the timeout runnable and mPending use the same key.
		final long seq = sNextSeq.getAndIncrement();
		request.seq = seq;

		Runnable timeout = new Runnable() {
			public void run() {
				onTimeout(seq);
			}
		};

		Pending pending = new Pending(request, timeout);

		synchronized (this) {
			mPending.put(seq, pending);

			// A frame is written at once only when there is a live writer. Otherwise it is queued,
			// and a connect starts only when none is under way (status None).
			if (mStatus == SocketStatus.Connected && mWriter != null) {
				write(mGeneration, mWriter, frame(request));
			} else {
				mQueue.add(pending);
				needConnect = mStatus == SocketStatus.None;
			}
		}

		// The timeout starts at send time, even for a queued request, so connecting time counts
		// toward timeoutSeconds (20 seconds by default).
		AppContext.postDelayed(request.timeoutSeconds, timeout);

		// Called outside the lock; connect() returns at once if another thread has started
		// connecting meanwhile.
		if (needConnect) {
			connect();
		}
	}

	private String frame(NetRequest request) {
		JSONObject json = new JSONObject();

		try {
			json.put("cmd", request.getCmdCode());
			json.put("seq", request.seq);
			// uid and sid are read when the frame is built, so a queued request carries the values
			// current when the connection opens.
			json.put("uid", mUID);
			json.put("sid", mSessionID);
			json.put("appkey", mAppKey);
			json.put("body", request.getParams());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}

		return json.toString();
	}

	private void write(final int generation, final Writer writer, final String line) {
		mWriterThread.execute(new Runnable() {
			public void run() {
				try {
					writer.write(line);
					writer.write('\n');
					writer.flush();
				} catch (IOException e) {
					// A write error drops only the connection this writer belonged to; a newer
					// generation is left alone.
					dropConnection(generation, false);
				}
			}
		});
	}

	private void runConnection(int generation, String host, int port) {
		Socket socket = new Socket();
		BufferedReader reader;

		try {
			// Handled like a connect failure: the drop below fails every waiting request with
			// SendError.
			if (host == null) {
				throw new IOException("no IM server configured");
			}

			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.UTF_8));

			synchronized (this) {
				// A disconnect or reconnect during the connect raised mGeneration, so this socket
				// is closed and the newer state is kept.
				if (generation != mGeneration) {
					socket.close();
					return;
				}

				mSocket = socket;
				mWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),
						StandardCharsets.UTF_8));
				setSocketStatus(SocketStatus.Connected);

				// Queued frames are built now, under the lock, and reach the writer thread in
				// queue order before any new send() can write.
				for (Pending pending : mQueue) {
					write(generation, mWriter, frame(pending.request));
				}

				// The requests leave only the queue; they stay in mPending until they are
				// answered, time out or are dropped.
				mQueue.clear();
			}
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}

			dropConnection(generation, false);
			return;
		}

		try {
			String line;

			// Reads until the server closes the stream (null) or the socket fails, as it does when
			// dropConnection closes it.
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					onFrame(line);
				}
			}
		} catch (IOException e) {
			// dropped
		}

		// With a stale generation this does nothing, so a reader ended by a reconnect does not
		// drop the new connection.
		dropConnection(generation, false);
	}

	private void onFrame(String line) {
		final JSONObject json;

		// Lines that are not JSON objects are skipped.
		try {
			json = new JSONObject(line);
		} catch (JSONException e) {
			return;
		}

		AppContext.post(new Runnable() {
			public void run() {
				deliver(json);
			}
		});
	}

	/**
	 * Runs on the main thread.
	 */
	private void deliver(JSONObject json) {
		int cmd = json.optInt("cmd");
		// optLong gives 0 when seq is missing, so such a frame is handled as a push.
		long seq = json.optLong("seq");
		JSONObject body = json.optJSONObject("body");

		if (body == null) {
			body = new JSONObject();
		}

		if (seq == 0) {
			ImMessage message = createMessage(cmd);

			if (message != null) {
				message.onRecvPush(body);
			}

			return;
		}

		Pending pending;

		synchronized (this) {
			// Each request ends once, through whichever of its answer, its timeout or a drop
			// removes it from mPending first.
			pending = mPending.remove(seq);
		}

		if (pending == null) {
			return;
		}

		AppContext.removeCallbacks(pending.timeout);

		// Code 0 (or no code) is success; any other value reaches the request as a RecvError with
		// that code.
		long code = json.optLong("code");

		if (code == 0) {
			pending.request.dispatchResponse(body);
		} else {
			pending.request.dispatchFailure(RequestError.RecvError, code, body);
		}
	}

	/**
	 * Runs on the main thread.
	 */
	private void onTimeout(long seq) {
		Pending pending;

		synchronized (this) {
			// A request still queued is taken out of mQueue as well, so it is not sent after it
			// has failed.
			pending = mPending.remove(seq);

			if (pending != null) {
				mQueue.remove(pending);
			}
		}

		if (pending != null) {
			pending.request.dispatchFailure(RequestError.Timeout, 0, null);
		}
	}

	/**
	 * Closes the connection of the given generation (-1: the current one), sets the status None
	 * and fails every request waiting with SendError, or drops them silently.
	 */
	private void dropConnection(int generation, boolean silent) {
		final List<Pending> failed = new ArrayList<Pending>();

		synchronized (this) {
			// A call carrying an old generation arrives too late; only -1 or the current
			// generation drops the connection.
			if (generation != -1 && generation != mGeneration) {
				return;
			}

			// Raising the generation makes this connection's reader thread and writer tasks stale.
			mGeneration++;

			if (mSocket != null) {
				try {
					// Closing the socket unblocks the reader; its own drop then finds a newer
					// generation and returns.
					mSocket.close();
				} catch (IOException ignored) {
				}
			}

			mSocket = null;
			mWriter = null;

			for (Iterator<Pending> it = mPending.values().iterator(); it.hasNext();) {
				failed.add(it.next());
				it.remove();
			}

			mQueue.clear();
			setSocketStatus(SocketStatus.None);
		}

		if (failed.isEmpty()) {
			return;
		}

		for (Pending pending : failed) {
			AppContext.removeCallbacks(pending.timeout);
		}

		// clear() passes silent, so its requests are forgotten with no callback.
		if (silent) {
			return;
		}

		// Failures are reported on the main thread, in the order the requests entered mPending.
		AppContext.post(new Runnable() {
			public void run() {
				for (Pending pending : failed) {
					pending.request.dispatchFailure(RequestError.SendError, 0, null);
				}
			}
		});
	}
}
