package com.Obletra.VideoPlayer;

import android.content.Context;

/**
 * Contract for a DRM backend: it acquires the rights to play a link and reports the DRM status
 * and errors to a listener.
 */
interface PlayerDelegate
{
    interface PlaybackListener
    {
        void onError(DrmError error);
        void onDrmStatus(int status, String message);
    }

    boolean acquireRights(Context context, String link);
    void setListener(PlaybackListener listener);
}
