// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.c.a;

import java.util.List;

/** A period: its adaptation sets c. */
public final class f {
    public final List<a_2> c;

    f(List<a_2> c) {
        this.c = c;
    }
}
