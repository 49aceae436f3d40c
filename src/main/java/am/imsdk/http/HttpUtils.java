/*
 * Runs one blocking HTTP exchange for an HttpRequest and returns the result as an HttpCacheEntry,
 * with helpers for building query strings and reading Expires dates. execute picks the method from
 * the request: a non-null body is sent as a UTF-8 POST, otherwise the encoded params go on the URL
 * and a GET is made. The status, the first value of each header under a lower-cased name, and the
 * body text are copied into the entry, and any IOException yields null. The class keeps no state
 * between calls.
 */
package am.imsdk.http;

import am.imsdk.t.DTLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Blocking HTTP for HttpRequest: a POST when the request has a body, otherwise a GET with the
 * encoded params appended to the URL.
 */
public final class HttpUtils {
    /**
     * Milliseconds used for the connect and read timeouts when the request gives a negative value;
     * a request value of 0 is passed through, which HttpURLConnection treats as no timeout.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    private HttpUtils() {
    }

    /**
     * The status, the lower-cased response headers and the body text, or null when the exchange
     * fails.
     */
    public static HttpCacheEntry execute(final HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            String url = request.getUrl();
            final String body = request.getBody();
            final String query = request.getEncodedParams();
            if (body == null && query.length() > 0) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(request.getConnectTimeout() < 0 ? DEFAULT_TIMEOUT : request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout() < 0 ? DEFAULT_TIMEOUT : request.getReadTimeout());
            final Map headers = request.getHeaders();
            if (headers != null) {
                for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
                    final Map.Entry e = (Map.Entry) it.next();
                    conn.setRequestProperty((String) e.getKey(), (String) e.getValue());
                }
            }
            if (body != null) {
                final byte[] data = body.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Fixed-length streaming sends an exact byte count, so it must be the UTF-8
                // length, not body.length().
                conn.setFixedLengthStreamingMode(data.length);
                final OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }

            // The entry is keyed by the request URL without the appended query.
            final HttpCacheEntry entry = new HttpCacheEntry(request.getUrl());
            // getResponseCode performs the exchange if it has not happened yet.
            entry.setStatusCode(conn.getResponseCode());
            for (Iterator it = conn.getHeaderFields().entrySet().iterator(); it.hasNext();) {
                final Map.Entry e = (Map.Entry) it.next();
                final List values = (List) e.getValue();
                // The status line comes back under a null key and is skipped; only the first value
                // of a repeated header is kept.
                if (e.getKey() != null && values != null && !values.isEmpty()) {
                    entry.putHeader(((String) e.getKey()).toLowerCase(Locale.US), (String) values.get(0));
                }
            }
            // The error stream is non-null for error statuses; reading it first keeps a 4xx or 5xx
            // body instead of the exception getInputStream would throw.
            InputStream in = conn.getErrorStream();
            if (in == null) {
                in = conn.getInputStream();
            }
            entry.setBody(readText(in));
            return entry;
        } catch (IOException e) {
            DTLog.w("http failed: " + request.getUrl() + " " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on success, on failure and on the null return alike.
                conn.disconnect();
            }
        }
    }

    /**
     * Reads to the end of the stream and decodes as UTF-8 whatever charset the response declares;
     * the stream is closed in every case.
     */
    private static String readText(final InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * k=v pairs joined by '&', URL-encoded in UTF-8; "" for null or empty.
     */
    public static String encodeParams(final Map params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        try {
            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                final Map.Entry e = (Map.Entry) it.next();
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // String.valueOf turns a null key or value into the text "null"; pair order
                // follows the map's iteration order.
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return sb.toString();
    }

    /**
     * An RFC 1123 date (the Expires header) as epoch milliseconds; -1 when it cannot be parsed.
     */
    public static long parseExpires(final String date) {
        try {
            // The US locale and GMT zone keep day names, month names and the zone fixed whatever
            // the device settings; a null or malformed string ends in the catch.
            final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(date).getTime();
        } catch (Exception e) {
            return -1L;
        }
    }
}
