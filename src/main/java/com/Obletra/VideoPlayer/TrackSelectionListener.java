package com.Obletra.VideoPlayer;

import com.a.a.a.h_2;

/**
 * Called with the chosen track info when the user picks a track.
 */
public interface TrackSelectionListener
{
    public void onTrackSelected(h_2 trackInfo);
}
