/*
 * Describes one outgoing HTTP request: URL, optional parameter map, headers, body, tag and
 * timeouts. Timeouts start at -1, and their setters reject negatives, so -1 always means never
 * set.
 */
package am.imsdk.http;

import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {
    private int readTimeout;
    /**
     * Stays null when the one-argument constructor is used; getEncodedParams passes it unchanged
     * to HttpUtils.encodeParams.
     */
    private Map params;
    private Map headers;
    private int connectTimeout;
    private String tag;
    private String url;
    private String body;

    public HttpRequest(final String url) {
        super();
        this.url = url;
        this.readTimeout = -1;
        this.connectTimeout = -1;
        this.headers = new HashMap();
    }

    public HttpRequest(final String url, final Map params) {
        super();
        this.url = url;
        this.params = params;
        this.readTimeout = -1;
        this.connectTimeout = -1;
        this.headers = new HashMap();
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getHeader(final String name) {
        // After setHeaders(null) this and setHeader throw NullPointerException; a non-String value
        // fails the cast.
        return (String) this.headers.get(name);
    }

    public final void setReadTimeout(final int timeout) {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout can not be negative");
        }
        // Zero is accepted; only negatives are refused.
        this.readTimeout = timeout;
    }

    public final void setHeader(final String name, final String value) {
        this.headers.put(name, value);
    }

    public final void setParams(final Map params) {
        this.params = params;
    }

    public final int getReadTimeout() {
        return this.readTimeout;
    }

    public final void setConnectTimeout(final int timeout) {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout can not be negative");
        }
        this.connectTimeout = timeout;
    }

    public final void setUserAgent(final String userAgent) {
        // Map keys are case-sensitive, so a header set as "user-agent" stays a separate entry.
        this.headers.put("User-Agent", userAgent);
    }

    public final void setHeaders(final Map headers) {
        // Replaces the whole map, dropping entries added earlier by setHeader or setUserAgent.
        this.headers = headers;
    }

    public final int getConnectTimeout() {
        return this.connectTimeout;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    public final Map getParams() {
        return this.params;
    }

    public final String getEncodedParams() {
        // Encoded again on every call from the current params.
        return HttpUtils.encodeParams(this.params);
    }

    public final Map getHeaders() {
        return this.headers;
    }

    public final String getTag() {
        return this.tag;
    }

    /**
     * A request with a body is sent as a POST.
     */
    public final void setBody(final String body) {
        this.body = body;
    }

    public final String getBody() {
        return this.body;
    }
}
