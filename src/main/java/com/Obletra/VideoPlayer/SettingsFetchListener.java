/*
 * Receives the PlaybackParams once settings have been fetched.
 */
package com.Obletra.VideoPlayer;

public interface  SettingsFetchListener
{
    public void onSettingsFetch(PlaybackParams params);
}
