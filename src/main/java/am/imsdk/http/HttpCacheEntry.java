/*
 * Holds one HTTP response for caching: a key, status code, URL, body and a header map, filled
 * through the public setters and putHeader. Expiry is worked out from the lower-case
 * "cache-control" and "expires" header entries. A max-age value in seconds is added to the current
 * clock; failing that, the Expires value is parsed by HttpUtils; -1 means neither header gave a
 * usable time. Header names are looked up exactly as stored, so expiry logic only sees headers put
 * under lower-case names.
 */
package am.imsdk.http;

import java.util.HashMap;
import java.util.Map;

public final class HttpCacheEntry {
    private boolean fromNetwork;
    private int type;
    /**
     * True once setExpiry or computeExpiry has filled expiryTime, so computeExpiry returns the
     * stored value instead of reading the headers again.
     */
    private boolean expiryComputed;
    /**
     * Absolute time in epoch milliseconds. isExpired compares against it directly, so the default
     * 0 and a stored -1 both count as expired.
     */
    private long expiryTime;
    private int statusCode;
    private String key;
    private Map headers;
    private String url;
    private String body;

    public HttpCacheEntry() {
        super();
        // -1 marks that no status has been recorded yet.
        this.statusCode = -1;
        this.headers = new HashMap();
    }

    public HttpCacheEntry(final String key) {
        super();
        this.statusCode = -1;
        this.key = key;
        this.type = 0;
        this.fromNetwork = false;
        this.expiryComputed = false;
        this.headers = new HashMap();
    }

    private HttpCacheEntry setFromNetwork(final boolean fromNetwork) {
        this.fromNetwork = fromNetwork;
        return this;
    }

    private void setExpiry(final long expiryTime) {
        this.expiryComputed = true;
        this.expiryTime = expiryTime;
    }

    private void setHeaders(final Map headers) {
        this.headers = headers;
    }

    private static boolean isEmpty(final CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    private void setType(final int type) {
        // Negative types are rejected; 0 is the type the key constructor starts with.
        if (type < 0) {
            throw new IllegalArgumentException("The type of HttpResponse cannot be smaller than 0.");
        }
        this.type = type;
    }

    private void setKey(final String key) {
        this.key = key;
    }

    private Object getHeader(final String name) {
        Object value;
        // setHeaders can replace the map with null, so a missing map reads as a missing header.
        if (this.headers == null) {
            value = null;
        } else {
            value = this.headers.get(name);
        }
        return value;
    }

    private String getKey() {
        return this.key;
    }

    private Map getHeaders() {
        return this.headers;
    }

    private int getType() {
        return this.type;
    }

    // Computed once: Cache-Control max-age wins, otherwise the Expires header is used.
    private long computeExpiry() {
        long expiryTime = -1L;
        if (this.expiryComputed) {
            expiryTime = this.expiryTime;
        } else {
            // The flag is set before parsing, so a result of -1 is cached too and a failed parse
            // is not retried on later calls.
            this.expiryComputed = true;
            final long maxAge = this.parseMaxAge();
            if (maxAge != -1L) {
                // For max-age=60 the expiry is now plus 60000 ms.
                expiryTime = currentTimeMillis() + maxAge * 1000L;
            } else if (!isEmpty(this.getExpiresHeader())) {
                expiryTime = HttpUtils.parseExpires(this.getExpiresHeader());
            }
            this.expiryTime = expiryTime;
        }
        return expiryTime;
    }

    private boolean isExpired() {
        // Strictly later than expiryTime; a clock equal to it is not yet expired.
        return currentTimeMillis() > this.expiryTime;
    }

    private boolean isFromNetwork() {
        return this.fromNetwork;
    }

    private String getExpiresHeader() {
        String expires;
        try {
            String header;
            if (this.headers == null) {
                header = null;
            } else {
                // A non-String value makes the cast throw; the catch below treats it as no header.
                header = (String) this.headers.get("expires");
            }
            expires = header;
        } catch (Exception e) {
            e.printStackTrace();
            expires = null;
        }
        return expires;
    }

    private long parseMaxAge() {
        long maxAge;
        try {
            // A null map or non-String value throws here and ends in the catch, giving -1.
            final String cacheControl = (String) this.headers.get("cache-control");
            if (!isEmpty(cacheControl)) {
                // For "public, max-age=300, private" the text after the 8 characters of "max-age="
                // up to the next comma is "300", giving 300. The match is case-sensitive, and a
                // space after "=" makes parseLong fail, giving -1.
                final int index = cacheControl.indexOf("max-age=");
                if (index != -1) {
                    final int comma = cacheControl.indexOf(",", index);
                    if (comma != -1) {
                        maxAge = Long.parseLong(cacheControl.substring(index + 8, comma));
                    } else {
                        maxAge = Long.parseLong(cacheControl.substring(index + 8));
                    }
                    return maxAge;
                }
                maxAge = -1L;
                return maxAge;
            }
            maxAge = -1L;
            return maxAge;
        } catch (Exception e) {
            e.printStackTrace();
        }
        maxAge = -1L;
        return maxAge;
    }

    /**
     * Same derivation as computeExpiry but without the cache flag, so each call re-reads the
     * headers and the clock.
     */
    private long computeExpiryTime() {
        long expiryTime = -1L;
        final long maxAge = this.parseMaxAge();
        if (maxAge != -1L) {
            expiryTime = currentTimeMillis() + maxAge * 1000L;
        } else if (!isEmpty(this.getExpiresHeader())) {
            expiryTime = HttpUtils.parseExpires(this.getExpiresHeader());
        }
        return expiryTime;
    }

    private static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final void putHeader(final String name, final String value) {
        // When the map was set to null the header is dropped without an error.
        if (this.headers != null) {
            this.headers.put(name, value);
        }
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final void setBody(final String body) {
        this.body = body;
    }

    public final String getBody() {
        return this.body;
    }
}
