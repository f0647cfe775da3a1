// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.f;

import java.util.List;

/** Hears the cues covering the playback position (empty between cues). */
public interface f {
    void a(List<a_2> cues);
}
