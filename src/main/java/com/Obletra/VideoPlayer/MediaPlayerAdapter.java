/*
 * Adapts a PlayerControl to MediaController.MediaPlayerControl so the standard Android controller
 * can drive it; until setPlayer supplies one, each call is a no-op or returns a fallback value.
 */
package com.Obletra.VideoPlayer;

import android.widget.MediaController;

public class MediaPlayerAdapter implements MediaController.MediaPlayerControl
{
    private PlayerControl player = null;

    @Override
    public void start()
    {
        if (player != null)
        {
            // PlayerControl has one pause flag: false resumes, and pause passes true.
            player.pause(false);
        }
    }

    @Override
    public void pause()
    {
        if (player != null)
        {
            player.pause(true);
        }
    }

    @Override
    public int getDuration()
    {
        if (player == null)
        {
            // -1 stands for unknown when no player is set, as in getCurrentPosition.
            return -1;
        }

        return player.getDuration();
    }

    @Override
    public int getCurrentPosition()
    {
        if (player == null)
        {
            return -1;
        }

        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int offset)
    {
        if (player != null)
        {
            player.setCurrentPosition(offset);
        }
    }

    @Override
    public boolean isPlaying()
    {
        return player != null && player.isPlaying();
    }

    @Override
    public int getBufferPercentage()
    {
        if (player == null)
        {
            return 0;
        }

        return player.getBufferPercentage();
    }

    @Override
    public int getAudioSessionId()
    {
        // Always 0; no audio session is exposed.
        return 0;
    }

    protected void setPlayer(PlayerControl player)
    {
        this.player = player;
    }

    @Override
    public boolean canPause()
    {
        // Pausing and seeking both ways are reported as always possible.
        return true;
    }

    @Override
    public boolean canSeekBackward()
    {
        return true;
    }

    @Override
    public boolean canSeekForward()
    {
        return true;
    }
}
