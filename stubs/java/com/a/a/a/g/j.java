// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.g;

import android.os.Handler;

/** Bandwidth meter: each transfer of a data source using it gives an estimate and a sample event. */
public final class j {
    private final Handler h;
    private final d.a_2 l;
    private volatile long e = -1;

    public j(Handler h, d.a_2 l) {
        this.h = h;
        this.l = l;
    }

    /** Bits per second of the last transfer, -1 before any. */
    public long a() {
        return e;
    }

    void a(int ms, long bytes) {
        long b = bytes * 8000 / Math.max(1, ms);
        e = b;
        if (h != null && l != null) h.post(() -> l.a(ms, bytes, b));
    }
}
