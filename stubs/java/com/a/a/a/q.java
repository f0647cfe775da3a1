// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.a.a.a.b.f;
import com.a.a.a.d.i;

/** Video renderer: reports the picked representation's size, and drawing once it has a surface (message 1). */
public final class q extends o {
    /**
     * Reports the width and height of the representation picked for the track, then signals a
     * drawn frame once both that representation and a surface (message 1) exist; nothing is
     * decoded.
     */
    public interface a_2 {
        void a(int count, long elapsedMs);

        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void a(Surface surface);

        void a(o.a_2 e);

        void a(MediaCodec.CryptoException e);

        void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    private final a_2 listener;
    private Surface surface;

    public q(Context context, f source, n codecs, int scalingMode) {
        this(context, source, codecs, scalingMode, 0, null, false, null, null, 0);
    }

    public q(Context context, f source, n codecs, int scalingMode, long allowedJoiningTimeMs, i<?> drm,
             boolean playClearSamplesWithoutKeys, Handler handler, a_2 listener, int maxDroppedFramesToNotify) {
        super(source, drm, handler);
        this.listener = listener;
    }

    @Override
    protected void b(int t) {
        super.b(t);
        if (current != null && handler != null && listener != null) {
            int w = current.c.d, h = current.c.e;
            handler.post(() -> listener.a(w, h, 0, 1f));
        }
        drawn();
    }

    @Override
    protected void a(int what, Object message) {
        if (what == 1) {
            surface = (Surface) message;
            drawn();
        }
    }

    private void drawn() {
        Surface s = surface;
        if (current != null && s != null && handler != null && listener != null) handler.post(() -> listener.a(s));
    }
}
