// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.g;

/** Bandwidth meter events. */
public interface d {
    interface a_2 {
        void a(int elapsedMs, long bytes, long bitrate);
    }
}
