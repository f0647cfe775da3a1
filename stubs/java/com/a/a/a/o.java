// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

import android.os.Handler;

import com.a.a.a.b.f;
import com.a.a.a.c.a.h;
import com.a.a.a.d.i;

/** Audio/video renderer: plays once the DRM session has the keys its protected tracks need. */
public abstract class o extends z {
    public static final class a_2 extends Exception {
    }

    private final i<?> drm;
    protected final Handler handler;
    protected h current;

    o(f source, i<?> drm, Handler handler) {
        super(source);
        this.drm = drm;
        this.handler = handler;
    }

    @Override
    protected void a(h_2 player) {
        super.a(player);
        byte[] init = source.chunks.c();
        if (drm != null && init != null) drm.a(init, player::u);
    }

    @Override
    protected boolean a() throws Exception {
        if (drm == null || source.chunks.c() == null) return true;
        if (drm.c() != null) throw drm.c();
        return drm.d();
    }

    @Override
    protected void b(int t) {
        current = source.a(t, player.e());
    }
}
