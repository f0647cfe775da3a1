// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

/** Load control handed to sample sources. */
public interface k {
}
