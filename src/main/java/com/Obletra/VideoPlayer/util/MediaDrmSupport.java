package com.Obletra.VideoPlayer.util;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

/**
 * Callers must check for API 18 first. DrmUtilities.isCencSupported does this before calling.
 */
class MediaDrmSupport {
    @TargetApi(18)
    public static boolean isSchemeSupported(UUID drmUuid) {
        boolean isSchemeSupported = false;
        try {
            // Calling the constructor will throw if isSchemeSupported returns false, causing the method to return false
            new MediaDrm(drmUuid).release();
            isSchemeSupported = true;
        } catch (UnsupportedSchemeException e) {
            isSchemeSupported = false;
        }

        return isSchemeSupported;
    }
}
