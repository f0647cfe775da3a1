// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

/** A track as the player reports it: language u, width h, height i (-1 when unknown). */
public final class r {
    public final String u;
    public final int h;
    public final int i;

    public r(String u, int h, int i) {
        this.u = u;
        this.h = h;
        this.i = i;
    }
}
