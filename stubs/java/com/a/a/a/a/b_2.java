// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.a;

/** Audio track; only its two error types are named by the callers. */
public final class b_2 {
    private b_2() {
    }

    public static final class d extends Exception {
    }

    public static final class f extends Exception {
    }
}
