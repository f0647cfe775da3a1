// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

/** Load control over an allocator; the stand-in buffers nothing, so it holds nothing. */
public final class f_2 implements k {
    public f_2(com.a.a.a.g.i allocator) {
    }
}
