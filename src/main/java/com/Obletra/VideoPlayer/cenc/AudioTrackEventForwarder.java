/*
 * Wraps an optional delegate of the listener interface a_2: each callback is first written to the
 * Logger under the tag AudioTrackEventListener and then passed on unchanged. Errors are logged
 * with their cause. Underrun and decoder-ready reports go out at debug level.
 * CencPlayer.buildAudioRenderer creates one only when a DRM session manager exists, so for clear
 * content none of these callbacks are logged here.
 */
package com.Obletra.VideoPlayer.cenc;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import com.Obletra.VideoPlayer.Logger;
import com.a.a.a.o;

import java.util.Locale;

/**
 * JELLY_BEAN is the API level where MediaCodec and its CryptoException first exist, and the
 * crypto-error callback below takes that exception as a parameter.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class AudioTrackEventForwarder implements com.a.a.a.m.a_2 {
    private final com.a.a.a.m.a_2 delegate;

    AudioTrackEventForwarder(com.a.a.a.m.a_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a(com.a.a.a.a.b_2.d e) {
        Logger.errorWithCause("AudioTrackEventListener", "onAudioTrackInitializationError", e);

        // With a null delegate the event is only logged. The same check guards every forwarding
        // method in this class.
        if (delegate != null) {
            delegate.a(e);
        }
    }

    @Override
    public void a(com.a.a.a.a.b_2.f e) {
        Logger.errorWithCause("AudioTrackEventListener", "onAudioTrackWriteError", e);

        if (delegate != null) {
            delegate.a(e);
        }
    }

    @Override
    public void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        Logger.debug("AudioTrackEventListener", "onAudioTrackUnderrun() called with: bufferSize = [" + bufferSize +
                "], bufferSizeMs = [" + bufferSizeMs + "], elapsedSinceLastFeedMs = [" + elapsedSinceLastFeedMs + "]");

        if (delegate != null) {
            delegate.a(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void a(o.a_2 e) {
        Logger.errorWithCause("AudioTrackEventListener", "onDecoderInitializationError", e);

        if (delegate != null) {
            delegate.a(e);
        }
    }

    @Override
    public void a(MediaCodec.CryptoException e) {
        Logger.errorWithCause("AudioTrackEventListener", "onCryptoError", e);

        if (delegate != null) {
            delegate.a(e);
        }
    }

    @Override
    public void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        // Locale.US keeps the %d values in ASCII digits whatever the device language is.
        Logger.debug("AudioTrackEventListener", String.format(Locale.US,
                "onDecoderInitialized - decoderName: %s elapsedRealtimeMs: %d initializationDurationMs: %d",
                decoderName, elapsedRealtimeMs, initializationDurationMs));

        if (delegate != null) {
            delegate.a(decoderName, elapsedRealtimeMs, initializationDurationMs);
        }
    }
}
