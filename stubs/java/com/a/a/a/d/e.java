// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.d;

/** Media crypto type of a session manager. */
public interface e {
}
