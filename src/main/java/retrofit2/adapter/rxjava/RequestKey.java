package retrofit2.adapter.rxjava;

import java.util.Objects;

/**
 * Identifies a request for {@link RunningCallManager}: calls with equal keys share one running
 * network call. Method, URL, Cache-Control and the per-request parameter key all take part.
 */
final class RequestKey {

    private final String httpMethod;
    private final String url;
    private final String cacheControl;
    private final String parameterCacheKey;

    RequestKey(String httpMethod, String url, String cacheControl, String parameterCacheKey) {
        this.httpMethod = httpMethod;
        this.url = url;
        this.cacheControl = cacheControl;
        this.parameterCacheKey = parameterCacheKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RequestKey)) return false;
        RequestKey other = (RequestKey) o;
        return Objects.equals(httpMethod, other.httpMethod)
                && Objects.equals(url, other.url)
                && Objects.equals(cacheControl, other.cacheControl)
                && Objects.equals(parameterCacheKey, other.parameterCacheKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(httpMethod, url, cacheControl, parameterCacheKey);
    }

    @Override
    public String toString() {
        return httpMethod + " " + url + " (" + cacheControl + ")";
    }
}
