// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.b;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.a.a.a.c.a.h;
import com.a.a.a.h.g;
import com.a.a.a.k;

import java.io.IOException;
import java.util.function.Consumer;

/** Sample source over a chunk source: picks representations and loads files, reporting both to a_2. */
public final class f {
    public interface a_2 {
        void a(int sourceId, long length, int type, int trigger, i format, long mediaStartTimeMs, long mediaEndTimeMs);

        void a(int sourceId, long bytesLoaded, int type, int trigger, i format, long mediaStartTimeMs,
               long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void a(int sourceId, long bytesLoaded);

        void a(int sourceId, IOException e);

        void a(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void a(int sourceId, i format, int trigger, long mediaTimeMs);
    }

    public final com.a.a.a.c.a_2 chunks;
    private final Handler handler;
    private final a_2 listener;
    private final int id;

    public f(com.a.a.a.c.a_2 chunks, k loadControl, int bufferSize, Handler handler, a_2 listener, int id) {
        this.chunks = chunks;
        this.handler = handler;
        this.listener = listener;
        this.id = id;
    }

    /** Picks the representation of track t (null when t is off or empty) and reports it as the downstream format. */
    public h a(int t, long positionMs) {
        h rep = t < 0 || t >= chunks.a() ? null : chunks.b(t);
        if (rep != null) event(l -> l.a(id, rep.c, 1, positionMs));
        return rep;
    }

    /** Loads rep's file off this thread, parses it there and hands the result to done on the looper. */
    public <T> void a(h rep, g.a_2<T> parser, Looper looper, Consumer<T> done) {
        long start = SystemClock.elapsedRealtime();
        long end = chunks.durationMs;
        event(l -> l.a(id, -1L, 1, 1, rep.c, 0L, end));
        new g<T>(rep.d, chunks.source, (url, data) -> {
            long now = SystemClock.elapsedRealtime();
            event(l -> l.a(id, (long) data.length, 1, 1, rep.c, 0L, end, now, now - start));
            return parser.a(url, data);
        }).a(looper, new g.b_2<T>() {
            @Override
            public void a(T result) {
                done.accept(result);
            }

            @Override
            public void a(IOException e) {
                event(l -> l.a(id, e));
            }
        });
    }

    private void event(Consumer<a_2> e) {
        if (handler != null && listener != null) handler.post(() -> e.accept(listener));
    }
}
