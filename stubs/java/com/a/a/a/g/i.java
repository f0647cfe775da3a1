// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.g;

/** Buffer allocator; the stand-in buffers nothing. */
public final class i {
    public i(int segmentSize) {
    }
}
