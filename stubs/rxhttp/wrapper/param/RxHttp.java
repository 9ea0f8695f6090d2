// Stand-in for RxHttp 2.x's generated RxHttp class (rxhttp.wrapper.param, not served): builds form POSTs against a
// base URL that the app sets at start (setDefaultDomain) from a setting; OkHttp does the call (RxHttpFormParam).
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public final class RxHttp {
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static String domain;

    private RxHttp() {
    }

    /** The base URL that relative paths are resolved against. */
    public static void setDefaultDomain(String baseUrl) {
        domain = baseUrl;
    }

    /** A form POST to {@code path}: an absolute URL, or a path under the default domain. */
    public static RxHttpFormParam postForm(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) return new RxHttpFormParam(path);
        if (domain == null) throw new IllegalStateException("RxHttp.setDefaultDomain was not called");
        return new RxHttpFormParam(domain.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", ""));
    }
}
