package com.Obletra.VideoPlayer;

import android.drm.DrmErrorEvent;

/**
 * An object representing a DRM error, with a numeric error code.
 * If the error code is 599, then it is taken to be a general error.
 */
public class DrmError {
    public int errorCode;
    public DrmErrorEvent event;

    public DrmError(int errorCode, DrmErrorEvent event) {
        this.errorCode = errorCode;
        this.event = event;
    }

    public DrmError(DrmErrorEvent event) {
        // Without a code the error is generic; an explicit 599 counts as generic too.
        this(599, event);
    }

    public Boolean isGenericError() {
        return this.errorCode == 599;
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * event must be non-null, since toString reads its type.
     */
    private String describe() {
        return String.format("Error code: %d, Type: %d", this.errorCode, this.event.getType());
    }
}
