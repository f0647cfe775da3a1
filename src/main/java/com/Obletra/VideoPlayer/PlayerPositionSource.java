/*
 * Gives the caption library's PositionProvider the current playback position, read fresh from the
 * PlayerControl on every call.
 */
package com.Obletra.VideoPlayer;

import android.view.View;

import com.Obletra.flixtercaptions.PositionProvider;

public class PlayerPositionSource implements PositionProvider
{
    private View view;
    private PlayerControl player;

    public PlayerPositionSource(View view, PlayerControl player)
    {
        this.view = view;
        this.player = player;
    }

    @Override
    public int getPosition()
    {
        return player.getCurrentPosition();
    }
}
