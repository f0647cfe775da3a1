// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.c;

import android.content.Context;

/** Which adaptation sets a chunk source takes: a(context, ..) video, a() audio, b() text. */
public final class e {
    final int type;

    private e(int type) {
        this.type = type;
    }

    public static e a(Context context, boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
        return new e(0);
    }

    public static e a() {
        return new e(1);
    }

    public static e b() {
        return new e(2);
    }
}
