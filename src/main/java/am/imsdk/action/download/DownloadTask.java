/*
 * Picks an address, then does the blocking HTTP GET on a new thread and posts the outcome back to
 * the main thread, where the task completes or fails. get() hands back the body and also fills a
 * one-element status array. The main-thread runnable reads both to choose between success, file
 * missing, server error and network failure.
 */
package am.imsdk.action.download;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.action.BaseAction;
import am.imsdk.action.upload.FileUploadTask;
import am.imsdk.t.DTLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file by fileID (GET http_base/file/&lt;fileID&gt;), or from url when it is set,
 * on a worker thread, reporting progress 0..100 against the Content-Length (or fileSize); the
 * bytes end in responseBody.
 */
public final class DownloadTask extends BaseAction {
	public String fileID = "";
	public String url;
	public long fileSize;
	public byte[] responseBody;

	public DownloadTask() {
		stepCount = 1;
	}

	@Override
	public void checkParams() {
	}

	@Override
	public void runStep(int step) {
		final String address;
		// url wins over fileID; with neither set, the task fails at once and starts no thread.
		if (url != null && url.length() > 0) {
			address = url;
		} else if (fileID != null && fileID.length() > 0) {
			address = FileUploadTask.getHttpBase() + "/file/" + fileID;
		} else {
			DTLog.e("fileID is empty");
			failInternal();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An array, so the worker thread can pass the HTTP status out beside the body.
				final int[] status = new int[1];
				final byte[] body = get(address, status);
				AppContext.post(new Runnable() {
					@Override
					public void run() {
						if (body != null) {
							responseBody = body;
							complete();
						} else if (status[0] == 404) {
							failWith("File Not Exist");
						} else if (status[0] != 0) {
							failServer();
						} else {
							failNetwork();
						}
					}
				});
			}
		}, "DownloadTask").start();
	}

	private byte[] get(String address, int[] status) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout((int) timeoutSeconds * 1000);
			conn.setReadTimeout((int) timeoutSeconds * 1000);
			status[0] = conn.getResponseCode();
			if (status[0] != 200) {
				DTLog.e("download status " + status[0] + " " + address);
				return null;
			}
			// A missing Content-Length (-1) falls back to fileSize; when both are absent, no
			// progress is reported.
			long total = conn.getContentLength() > 0 ? conn.getContentLength() : fileSize;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				// Progress tops out at 99 and stops once more bytes arrive than expected: 4096 of
				// 8192 bytes reports 49.5.
				if (total > 0 && out.size() <= total) {
					reportProgress(out.size() * 99.0 / total);
				}
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			DTLog.w("download failed: " + e);
			// Reset, so an exception after the status was read counts as a network failure and not
			// a server one.
			status[0] = 0;
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
