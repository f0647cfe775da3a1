// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.b;

/** A representation's format: mime type b, bitrate c, width d, height e, frame rate f, language j. */
public final class i {
    public final String b;
    public final int c;
    public final int d;
    public final int e;
    public final float f;
    public final String j;

    public i(String b, int c, int d, int e, float f, String j) {
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.j = j;
    }
}
