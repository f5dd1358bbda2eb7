package retrofit2.adapter.rxjava;

import java.util.Locale;

import retrofit2.Call;

/**
 * Reads directives of a request's Cache-Control header.
 */
final class HeaderUtils {

    private HeaderUtils() {
    }

    /**
     * Trims a directive and lower-cases it, e.g. " Max-Age=60" becomes "max-age=60".
     */
    static String normalize(String directive) {
        return directive.trim().toLowerCase(Locale.US);
    }

    /**
     * The value of the directive in the call's Cache-Control header, e.g. "30" for
     * "stale-while-revalidate" in "max-age=60, stale-while-revalidate=30"; null when the header or
     * the directive is missing.
     */
    static String getCacheControlDirective(Call<?> call, String directive) {
        String cacheControl = call.request().header("Cache-Control");
        if (cacheControl == null) {
            return null;
        }
        for (String next : cacheControl.split(",")) {
            String normalized = normalize(next);
            if (normalized.startsWith(directive + "=")) {
                return normalized.substring(directive.length() + 1).trim();
            }
        }
        return null;
    }
}
