/*
 * Logs each bandwidth sample at verbose level, then hands it unchanged to an optional delegate.
 * CencPlayer wires one into the video renderer's bandwidth meter only.
 */
package com.Obletra.VideoPlayer.cenc;

import com.Obletra.VideoPlayer.Logger;

import java.util.Locale;

class BandwidthMeterForwarder implements com.a.a.a.g.d.a_2 {
    private final com.a.a.a.g.d.a_2 delegate;

    BandwidthMeterForwarder(com.a.a.a.g.d.a_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a(int elapsedMs, long bytes, long bitrate) {
        Logger.verbose("BandwidthMeterEvent", String.format(Locale.US, "onBandwidthSample - elapsedMs: %d bytes: %d bitrate: %d",
                elapsedMs, bytes, bitrate));

        // With a null delegate, samples are only logged.
        if (delegate != null) {
            delegate.a(elapsedMs, bytes, bitrate);
        }
    }
}
