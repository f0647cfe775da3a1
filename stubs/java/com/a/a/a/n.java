// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

/** Codec selector; the stand-in decodes nothing, so there is just the default. */
public final class n {
    public static final n a = new n();

    private n() {
    }
}
