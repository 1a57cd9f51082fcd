/*
 * Backs the java.net cookie handler with the WebView cookie store. get reads the cookie string for
 * a URI from that store, and put writes each Set-Cookie value into it. HTTP code using this
 * handler and WebViews therefore see the same cookies.
 */
package app.reader;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class WebCookieManager extends CookieManager {
    public final android.webkit.CookieManager webCookieManager;

    public WebCookieManager() {
        // The base class's in-memory store is never consulted, since get and put are both
        // overridden.
        super(null, CookiePolicy.ACCEPT_ALL);
        this.webCookieManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public final Map get(URI uri, Map map) {
        // get rejects null arguments, while put skips them silently. The request headers passed in
        // are not read; a stored "a=1; b=2" comes back as one Cookie header value.
        if (uri == null || map == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        String uri2 = uri.toString();
        HashMap hashMap = new HashMap();
        String cookie = this.webCookieManager.getCookie(uri2);
        if (cookie != null) {
            hashMap.put("Cookie", Collections.singletonList(cookie));
        }
        return hashMap;
    }

    @Override
    public final CookieStore getCookieStore() {
        // Callers asking for the store fail, since no java.net store backs this manager.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void put(URI uri, Map map) {
        if (uri != null && map != null) {
            String uri2 = uri.toString();
            for (String str : (Set<String>) map.keySet()) {
                // Null keys, such as the status-line entry in HttpURLConnection header maps, are
                // skipped, and header names match case-insensitively.
                if (str != null
                        && (str.equalsIgnoreCase("Set-Cookie2") || str.equalsIgnoreCase("Set-Cookie"))) {
                    List list = (List) map.get(str);
                    // A matching header whose value list is null throws here.
                    Objects.requireNonNull(list);
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        this.webCookieManager.setCookie(uri2, (String) it.next());
                    }
                }
            }
        }
    }
}
