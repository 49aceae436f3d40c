/*
 * Runs the blocking POST on a new thread and posts the outcome to the main thread. post() streams
 * the bytes in 8192-byte chunks with a fixed length, then reads the JSON answer. Its three kinds
 * of result pick the outcome: null is a network failure, "" a server failure, and an ID a success.
 * getHttpBase is also used by the download and sync tasks to build file addresses.
 */
package am.imsdk.action.upload;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.action.BaseAction;
import am.imsdk.t.DTLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads fileData to the file server (POST http_base/upload, answer {"fileid"}) on a worker
 * thread, reporting progress 0..100; on success newFileID holds the server's file ID and
 * downloadUrl the address it is served at.
 */
public final class FileUploadTask extends BaseAction {
	public byte[] fileData;
	public String newFileID = "";
	public String downloadUrl = "";

	public FileUploadTask() {
		stepCount = 1;
	}

	/** The HTTP base of the file server from imsdk.properties. */
	public static String getHttpBase() {
		// Read from assets on every call; without the key, the built-in local address is used.
		return AppContext.getProperties().getProperty("http_base", "http://127.0.0.1:18080");
	}

	@Override
	public void checkParams() {
	}

	@Override
	public void runStep(int step) {
		// Empty data fails the task before any thread starts.
		if (fileData == null || fileData.length == 0) {
			DTLog.e("fileData is empty");
			failInternal();
			return;
		}
		// Held in finals, so the worker thread uses the data and base present when the step
		// started.
		final byte[] data = fileData;
		final String base = getHttpBase();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String fileID = post(base + "/upload", data);
				AppContext.post(new Runnable() {
					@Override
					public void run() {
						if (fileID == null) {
							failNetwork();
						} else if (fileID.length() == 0) {
							failServer();
						} else {
							newFileID = fileID;
							downloadUrl = base + "/file/" + fileID;
							complete();
						}
					}
				});
			}
		}, "FileUploadTask").start();
	}

	/** The file ID, "" when the server refused, null when the exchange failed. */
	private String post(String url, byte[] data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout((int) timeoutSeconds * 1000);
			conn.setReadTimeout((int) timeoutSeconds * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Sends data.length as the Content-Length, so the connection does not buffer the whole
			// body first.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			// Progress comes after each chunk: 20000 bytes report 40.55, 81.10, then 99 after the
			// last 3616.
			for (int pos = 0; pos < data.length; pos += 8192) {
				int n = Math.min(8192, data.length - pos);
				out.write(data, pos, n);
				reportProgress((pos + n) * 99.0 / data.length);
			}
			out.close();
			// Any non-200 status counts as a refusal, not a network failure.
			if (conn.getResponseCode() != 200) {
				DTLog.e("upload status " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			// An answer without "fileid" gives "", which is a server failure.
			return new JSONObject(new String(body.toByteArray(), "UTF-8")).optString("fileid", "");
		} catch (IOException e) {
			DTLog.w("upload failed: " + e);
			return null;
		} catch (JSONException e) {
			DTLog.e("upload answer: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
