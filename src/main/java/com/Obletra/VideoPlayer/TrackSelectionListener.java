package com.Obletra.VideoPlayer;

import com.a.a.a.h_2;

/**
 * Called with the new ExoPlayer once the DASH player is set up.
 */
public interface TrackSelectionListener
{
    public void onExoPlayerCreated(h_2 exoPlayer);
}
