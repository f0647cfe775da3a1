// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.f;

import android.os.Handler;
import android.os.Looper;

import com.a.a.a.b.f;
import com.a.a.a.c.a.h;
import com.a.a.a.z;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Text renderer: loads the selected track's file and hands the cues covering the position to the listener. */
public final class g extends z {
    private final com.a.a.a.f.f listener;
    private final Handler handler;
    private final com.a.a.a.f.d.e parser;
    private volatile List<a_2> cues = Collections.emptyList();
    private List<a_2> shown = Collections.emptyList();
    private int load;

    public g(f source, com.a.a.a.f.f listener, Looper looper, com.a.a.a.f.d.e parser) {
        super(source);
        this.listener = listener;
        handler = new Handler(looper);
        this.parser = parser;
    }

    @Override
    protected void b(int t) {
        int n = ++load;
        cues = Collections.emptyList();
        a(player.e());
        h rep = source.a(t, player.e());
        if (rep != null) {
            source.a(rep, parser, handler.getLooper(), loaded -> {
                if (n != load) return;
                cues = loaded;
                a(player.e());
            });
        }
    }

    @Override
    protected void a(long positionMs) {
        List<a_2> now = new ArrayList<>();
        for (a_2 cue : cues) if (cue.b <= positionMs && positionMs < cue.c) now.add(cue);
        if (now.equals(shown)) return;
        shown = now;
        handler.post(() -> listener.a(now));
    }
}
