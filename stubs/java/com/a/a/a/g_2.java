// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

/** Player error; engine failures carry their cause. */
public final class g_2 extends Exception {
    public g_2(String message) {
        super(message);
    }

    public g_2(Throwable cause) {
        super(cause);
    }
}
