/*
 * Receives player errors, offset points that fire, and the player closing.
 */
package com.Obletra.VideoPlayer;

public interface PlayerEventListener
{
	void onError(String message, boolean finishActivity, Boolean allowRetry);
    void onOffsetFired(int point);
	void onClose();
}
