// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

import com.a.a.a.b.f;

/** A renderer the player drives, over a sample source. */
public abstract class z {
    protected final f source;
    protected h_2 player;

    protected z(f source) {
        this.source = source;
    }

    /** Prepare for the player. */
    protected void a(h_2 player) {
        this.player = player;
    }

    /** Whether it can play yet; throws what keeps it from ever playing. */
    protected boolean a() throws Exception {
        return true;
    }

    /** Track t of its type is now the one to play (-1: none). */
    protected abstract void b(int t);

    /** The playback position moved to positionMs. */
    protected void a(long positionMs) {
    }

    /** A message sent through the player. */
    protected void a(int what, Object message) {
    }
}
