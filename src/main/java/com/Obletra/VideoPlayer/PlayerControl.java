package com.Obletra.VideoPlayer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.Obletra.VideoPlayer.language.PlayerComponents;

/**
 * Interface to allow an application (or module) to control the video player.
 */
public interface PlayerControl {

    void setAudioLanguageIcon(Drawable icon);
    void setSubtitleIcon(Drawable icon);
    void play(String url, int startTime, String title, boolean bumper);
    void setCompanyLogoImageView(ImageView logo);
    void setOnExoPlayerCreatedListener(TrackSelectionListener listener);

    /**
     * Stream failures and DRM failures arrive through separate callbacks. ableToRetry is a boxed
     * Boolean, so it may be null as well as true or false.
     */
    public interface ErrorListener {
        void onStreamError(String message, boolean automaticallyRetry, Boolean ableToRetry);
        /**
         * A DrmError with code 599 is a generic failure that carries no specific code.
         */
        void onDrmError(DrmError error);
    }

    public interface CompletionListener {
        void onCompletion();
    }

    public interface ProgressListener {
        void onProgress(int remaining);
    }

    public interface SubtitleListener {
        void onSubtitleChanged(String trackLanguage);
        void onSubtitleOff();
    }

    void setVolumeThumbnail(Drawable thumbnail);

    void setCompletionListener(CompletionListener handler);
    void setErrorListener(ErrorListener handler);
    void addProgressListener(ProgressListener handler, int interval);
    void setSubtitleListener(SubtitleListener handler);

    void setFullScreen(boolean value);
    boolean isPlaying();
    int getDuration();
    int getCurrentPosition();
    int getBufferPercentage();
    void setCurrentPosition(int pos);
    void initialize(PlaybackParams settings);
    int stop();
    int pause(boolean bPause);
    void setExoPlayerEventListeners(PlayerComponents exoPlayer);
}
