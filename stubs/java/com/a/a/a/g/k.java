// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.g;

import android.os.SystemClock;

import com.a.a.a.h.t;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.Predicate;

/** HTTP (or any URL) data source: fetches whole files with the user agent, timing them for the meter. */
public class k {
    private final String u;
    private final Predicate<String> p;
    private final j m;

    public k(String userAgent, Predicate<String> contentTypes) {
        this(userAgent, contentTypes, null);
    }

    public k(String userAgent, Predicate<String> contentTypes, j meter) {
        u = userAgent;
        p = contentTypes;
        m = meter;
    }

    public byte[] a(String url) throws IOException {
        long t0 = SystemClock.elapsedRealtime();
        URLConnection c = new URL(url).openConnection();
        c.setRequestProperty("User-Agent", u);
        if (p != null && !p.test(c.getContentType())) throw new IOException("Unexpected content type " + c.getContentType() + ": " + url);
        byte[] b = t.a(c, null);
        if (m != null) m.a((int) (SystemClock.elapsedRealtime() - t0), b.length);
        return b;
    }
}
