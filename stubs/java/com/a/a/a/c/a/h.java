// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.c.a;

import com.a.a.a.b.i;

/** A representation: format c, resolved URL d. */
public final class h {
    public final i c;
    public final String d;

    h(i c, String d) {
        this.c = c;
        this.d = d;
    }
}
