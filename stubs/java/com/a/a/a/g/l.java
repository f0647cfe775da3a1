// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.g;

import android.content.Context;

/** Data source for manifests. */
public final class l extends k {
    public l(Context context, String userAgent) {
        super(userAgent, null);
    }
}
