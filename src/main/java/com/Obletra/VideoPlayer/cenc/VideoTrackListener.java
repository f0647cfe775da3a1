/*
 * Wraps a video track listener: each callback first writes a log entry, then passes the same
 * arguments on to the wrapped delegate when one is set. The decoder initialization and crypto
 * errors are logged with their cause at error level, dropped frames at info and the rest at debug,
 * so logging never changes what the delegate sees.
 */
package com.Obletra.VideoPlayer.cenc;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;
import android.view.Surface;

import com.Obletra.VideoPlayer.Logger;
import com.a.a.a.o;
import com.a.a.a.q;

import java.util.Locale;

/**
 * Logs video track events and forwards them to the wrapped listener.
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class VideoTrackListener implements q.a_2 {

    /**
     * May be null; every callback checks it, so a null delegate leaves only the logging.
     */
    private final q.a_2 delegate;

    VideoTrackListener(q.a_2 listener) {
        super();
        delegate = listener;
    }

    @Override
    public void a(int count, long elapsed) {
        // Locale.US keeps the digits in log lines independent of the device locale.
        Logger.info("VideoTrackEventListener", String.format(Locale.US, "onDroppedFrames - Count: %d elapsed: %d", count, elapsed));
        if (delegate != null) delegate.a(count, elapsed);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Logger.debug("VideoTrackEventListener", String.format(Locale.US, "onVideoSizeChanged - newSize: %dx%d unappliedRotationDegrees: %d pixelWidthHeightRatio: %s", width, height, unappliedRotationDegrees, pixelWidthHeightRatio));
        if (delegate != null) delegate.a(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void a(Surface surface) {
        Logger.debug("VideoTrackEventListener", "onDrawnToSurface");
        if (delegate != null) delegate.a(surface);
    }

    @Override
    public void a(o.a_2 e) {
        // Logging happens before forwarding, so the error is recorded even if the delegate throws.
        Logger.errorWithCause("VideoTrackEventListener", "onDecoderInitializationError", e);
        if (delegate != null) delegate.a(e);
    }

    @Override
    public void a(MediaCodec.CryptoException e) {
        Logger.errorWithCause("VideoTrackEventListener", "onCryptoError", e);
        if (delegate != null) delegate.a(e);
    }

    @Override
    public void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        Logger.debug("VideoTrackEventListener", String.format(Locale.US, "onDecoderInitialized - decoderName: %s elapsedRealtimeMs: %d initializationDurationMs: %d", decoderName, elapsedRealtimeMs, initializationDurationMs));
        if (delegate != null) delegate.a(decoderName, elapsedRealtimeMs, initializationDurationMs);
    }
}
