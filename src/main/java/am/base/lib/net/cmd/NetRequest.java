package am.base.lib.net.cmd;

import am.imsdk.command.CmdFactory;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every command sent over the IM socket. A subclass sets cmdCode, fills params in
 * buildParams() and reads the answer in parseResponse(); the socket layer calls
 * dispatchResponse/dispatchFailure on the main thread.
 */
public abstract class NetRequest {

	/**
	 * 请求失败回调
	 */
	public interface RequestCallback {
		void onCommonFailed(RequestError error, long errorCode, JSONObject data);
	}

	/**
	 * 请求成功回调
	 */
	public interface ResponseListener {
		void onRecvEnd(JSONObject body) throws JSONException;
	}

	public enum RequestError {
		RecvError, SendError, Timeout
	}

	protected int cmdCode;

	protected JSONObject params = new JSONObject();

	public long timeoutSeconds = 20;

	public RequestCallback requestCallback;

	public ResponseListener responseListener;

	/**
	 * Sequence number given by the socket layer when the request is sent.
	 */
	public long seq;

	public final int getCmdCode() {
		return cmdCode;
	}

	public final JSONObject getParams() {
		return params;
	}

	public void send() {
		onStart();
		// params is replaced before buildParams(), so a resent request does not keep fields from
		// its last send. Anything put into params in onStart() is lost here.
		params = new JSONObject();

		try {
			buildParams();
		} catch (JSONException e) {
			// A buildParams() error fails the request locally with SendError and code -1. Nothing
			// is written to the socket.
			dispatchFailure(RequestError.SendError, -1, null);
			return;
		}

		CmdFactory.getInstance().send(this);
	}

	public void buildParams() throws JSONException {
	}

	public void parseResponse(JSONObject body) throws JSONException {
	}

	public void onError(long errCode, JSONObject body) {
	}

	public void onStart() {
	}

	public void onEnd() {
	}

	/**
	 * Called by the socket layer with the body of a successful answer.
	 */
	public final void dispatchResponse(JSONObject body) {
		if (body == null) {
			// A missing body becomes an empty object, so parseResponse() and the listener never
			// get null.
			body = new JSONObject();
		}

		try {
			parseResponse(body);
		} catch (JSONException e) {
			// A parse error turns the answer into RecvError with code -1. The listener is not
			// called, and onEnd() still runs through dispatchFailure().
			dispatchFailure(RequestError.RecvError, -1, body);
			return;
		}

		if (responseListener != null) {
			try {
				responseListener.onRecvEnd(body);
			} catch (JSONException e) {
				// A listener error is only logged. The request still counts as successful and
				// onEnd() runs.
				DTLog.w("onRecvEnd cmd=" + cmdCode + " " + e);
			}
		}

		onEnd();
	}

	/**
	 * Called by the socket layer when the request failed: an error code from the server
	 * (RecvError), a timeout (Timeout) or a lost or refused connection (SendError).
	 */
	public final void dispatchFailure(RequestError error, long errorCode, JSONObject body) {
		// The order is onError(), then requestCallback, then onEnd(), so onEnd() runs last on both
		// paths.
		onError(errorCode, body);

		if (requestCallback != null) {
			requestCallback.onCommonFailed(error, errorCode, body);
		}

		onEnd();
	}
}
