// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.f;

/** A cue: text a, shown from b to c (ms). */
public final class a_2 {
    public final CharSequence a;
    final long b;
    final long c;

    public a_2(CharSequence a, long b, long c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
