// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.c.a;

import java.util.List;

/** An adaptation set: type b (0 video, 1 audio, 2 text, -1 other), representations c, ContentProtection data d. */
public final class a_2 {
    public final int b;
    public final List<h> c;
    public final byte[] d;

    a_2(int b, List<h> c, byte[] d) {
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public boolean a() {
        return d != null;
    }
}
