package com.Obletra.VideoPlayer.util;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;

import java.util.UUID;

/**
 * Callers must check for API 18 first. DrmUtilities.isCencSupported does this before calling.
 */
class MediaDrmSupport {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isSchemeSupported(UUID drmUuid) {
        try {
            // Calling the constructor will throw if isSchemeSupported returns false, causing the method to return false
            new MediaDrm(drmUuid).release();
            return true;
        } catch (UnsupportedSchemeException e) {
            return false;
        }
    }
}
