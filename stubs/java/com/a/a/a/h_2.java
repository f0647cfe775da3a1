// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player. Renderers z, one per track type (0 video, 1 audio, 2 text), in that order. States: 1 idle,
 * 2 preparing, 4 ready, 5 ended. Playback is a clock, ticking on the thread that made the player.
 */
public final class h_2 {
    public static final class b_2 {
        private b_2() {
        }

        public static h_2 a(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new h_2();
        }
    }

    public interface c_2 {
        void a(boolean playWhenReady, int playbackState);

        void a();

        void a(g_2 error);
    }

    private static final long TICK_MS = 100;

    private final Handler handler;
    private final List<c_2> listeners = new CopyOnWriteArrayList<>();
    private final int[] selected = {0, 0, 0};
    private final Runnable tick = this::tick;
    private z[] renderers = new z[0];
    private boolean playWhenReady, running, released;
    private int state = 1;
    private long base, since, duration = -1;

    private h_2() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** The playback looper. */
    public Looper a() {
        return handler.getLooper();
    }

    public void a(c_2 listener) {
        listeners.add(listener);
    }

    public void b(c_2 listener) {
        listeners.remove(listener);
    }

    /** Prepares with the renderers; ready (4) once each can play. */
    public void a(z[] r) {
        renderers = r;
        for (z x : r) {
            x.a(this);
            duration = x.source.chunks.durationMs;
        }
        state = 2;
        announce();
        handler.post(this::u);
    }

    public void a(z renderer, int what, Object message) {
        renderer.a(what, message);
    }

    public void a(boolean play) {
        if (play == playWhenReady) return;
        playWhenReady = play;
        clock();
        announce();
        for (c_2 l : listeners) l.a();
    }

    public boolean b() {
        return playWhenReady;
    }

    public void a(long positionMs) {
        base = Math.max(0, duration < 0 ? positionMs : Math.min(positionMs, duration));
        since = SystemClock.elapsedRealtime();
        if (state == 5) {
            state = 4;
            announce();
        }
        clock();
        tick();
    }

    /** Number of tracks of a type. */
    public int a(int type) {
        return type < renderers.length ? renderers[type].source.chunks.a() : 0;
    }

    public r a(int type, int i) {
        return renderers[type].source.chunks.a(i);
    }

    /** Selected track of a type, -1 for none. */
    public int b(int type) {
        return selected[type];
    }

    public void b(int type, int i) {
        if (selected[type] == i) return;
        selected[type] = i;
        if ((state == 4 || state == 5) && type < renderers.length) renderers[type].b(i);
    }

    public void c() {
        released = true;
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Duration (ms) from the manifest, -1 when unknown. */
    public long d() {
        return duration;
    }

    public long e() {
        long p = base + (running ? SystemClock.elapsedRealtime() - since : 0);
        return duration < 0 ? p : Math.min(p, duration);
    }

    /** Buffered position: nothing is streamed, so once ready all of it. */
    public long f() {
        return state == 4 || state == 5 ? Math.max(duration, e()) : e();
    }

    public int g() {
        return duration <= 0 ? 0 : (int) (f() * 100 / duration);
    }

    // Re-checks the renderers while preparing: ready when all can play, an error when one never can.
    void u() {
        if (released || state != 2) return;
        try {
            for (z x : renderers) if (!x.a()) return;
        } catch (Exception e) {
            state = 1;
            g_2 error = new g_2(e);
            for (c_2 l : listeners) l.a(error);
            return;
        }
        state = 4;
        clock();
        for (int t = 0; t < renderers.length; t++) renderers[t].b(selected[t]);
        announce();
        tick();
    }

    // Restarts the clock from the current position, running only while ready and playing.
    private void clock() {
        base = e();
        since = SystemClock.elapsedRealtime();
        running = playWhenReady && state == 4 && !released;
        handler.removeCallbacks(tick);
        if (running) handler.postDelayed(tick, TICK_MS);
    }

    private void tick() {
        if (released || state < 4) return;
        long p = e();
        if (state == 4 && duration >= 0 && p >= duration) {
            state = 5;
            clock();
            announce();
        }
        for (z x : renderers) x.a(p);
        handler.removeCallbacks(tick);
        if (running) handler.postDelayed(tick, TICK_MS);
    }

    private void announce() {
        if (released) return;
        for (c_2 l : listeners) l.a(playWhenReady, state);
    }
}
