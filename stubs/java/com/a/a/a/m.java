// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a;

import android.media.MediaCodec;
import android.os.Handler;

import com.a.a.a.b.f;
import com.a.a.a.d.i;

/** Audio renderer. */
public final class m extends o {
    public interface a_2 {
        void a(com.a.a.a.a.b_2.d e);

        void a(com.a.a.a.a.b_2.f e);

        void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void a(o.a_2 e);

        void a(MediaCodec.CryptoException e);

        void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public m(f source, n codecs) {
        super(source, null, null);
    }

    public m(f source, n codecs, i<?> drm, boolean playClearSamplesWithoutKeys, Handler handler, a_2 listener) {
        super(source, drm, handler);
    }
}
