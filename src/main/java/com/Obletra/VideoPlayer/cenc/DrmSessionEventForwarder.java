/*
 * Logs DRM session events, then forwards them to an optional delegate. Loaded keys are logged at
 * info level, and errors at error level as e.toString() only. CencPlayer creates one only for
 * protected manifests.
 */
package com.Obletra.VideoPlayer.cenc;

import com.Obletra.VideoPlayer.Logger;

class DrmSessionEventForwarder implements com.a.a.a.d.i.a_2 {

    private final com.a.a.a.d.i.a_2 delegate;

    DrmSessionEventForwarder(com.a.a.a.d.i.a_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a() {
        Logger.info("DrmSessionManagerEvent", "Drm Keys Loaded");

        if (delegate != null) {
            delegate.a();
        }
    }

    @Override
    public void a(Exception e) {
        Logger.error("DrmSessionManagerEvent", String.format("drmSessionManagerError %s", e.toString()));

        if (delegate != null) {
            delegate.a(e);
        }
    }
}
