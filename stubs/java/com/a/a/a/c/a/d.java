// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.c.a;

import java.util.List;

/** A parsed DASH manifest: periods b()/a(int), duration c (ms, -1 when not given). */
public final class d {
    public final long c;
    private final List<f> p;

    d(long c, List<f> p) {
        this.c = c;
        this.p = p;
    }

    public int b() {
        return p.size();
    }

    public f a(int i) {
        return p.get(i);
    }
}
