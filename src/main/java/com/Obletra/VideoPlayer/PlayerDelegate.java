package com.Obletra.VideoPlayer;

import android.content.Context;

/**
 * Contract for a playback backend: it says whether it can play a link and reports errors and log
 * lines to a listener.
 */
interface PlayerDelegate
{
    interface PlaybackListener
    {
        void onError(DrmError error);
        void onLog(int level, String logs);
    }

    boolean supportsMedia(Context context, String link);
    void setListener(PlaybackListener listener);
}
