// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.h;

import android.widget.MediaController;

import com.a.a.a.h_2;

/** MediaController.MediaPlayerControl over a player. */
public final class m implements MediaController.MediaPlayerControl {
    /**
     * Maps each MediaPlayerControl call onto the player: start and pause set play-when-ready,
     * while seeks, position and duration use milliseconds.
     */
    private final h_2 p;

    public m(h_2 player) {
        p = player;
    }

    @Override
    public void start() {
        p.a(true);
    }

    @Override
    public void pause() {
        p.a(false);
    }

    @Override
    public int getDuration() {
        return (int) p.d();
    }

    @Override
    public int getCurrentPosition() {
        return (int) p.e();
    }

    @Override
    public void seekTo(int ms) {
        p.a((long) ms);
    }

    @Override
    public boolean isPlaying() {
        return p.b();
    }

    @Override
    public int getBufferPercentage() {
        return p.g();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
