package com.Obletra.flixtercaptions;

/**
 * The playback position that captions follow.
 */
public interface PositionProvider {
    /**
     * @return the current position in milliseconds
     */
    int getPosition();
}
