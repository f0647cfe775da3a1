/*
 * Decides whether the remote-control caption and audio buttons should be hidden by combining the
 * track nodes of a MediaPlayerWrapper with CencUtils checks on its player; a null wrapper counts
 * as having nothing, so both methods then return true.
 */
package com.Obletra.VideoPlayer.remote;

import com.Obletra.VideoPlayer.MediaPlayerWrapper;
import com.Obletra.VideoPlayer.cenc.CencUtils;

public class ControlsVisibilityUtils {
    public static boolean hasNoSubtitleTracks(MediaPlayerWrapper wrapper) {
        if (wrapper == null) {
            return true;
        }
        // Returns true only when there are no subtitle nodes and CencUtils.hasSubtitles reports
        // none.
        boolean hasSubtitleNodes = wrapper.getSubtitleTrackNodes() != null && wrapper.getSubtitleTrackNodes().getLength() > 0;
        return !hasSubtitleNodes && !CencUtils.hasSubtitles(wrapper.getExoPlayer());
    }

    public static boolean hasNoAudioOrVideoTracks(MediaPlayerWrapper wrapper) {
        if (wrapper == null) {
            return true;
        }
        // A single audio node does not count; more than one node, more than one language, or
        // multiple tracks reported by CencUtils keeps the button.
        boolean hasAudioTrackNodes = wrapper.getAudioTrackNodes() != null && wrapper.getAudioTrackNodes().getLength() > 1;
        return !hasAudioTrackNodes
                && (wrapper.getAudioLanguages() == null || wrapper.getAudioLanguages().size() <= 1)
                && !CencUtils.hasMultipleAudioTracks(wrapper.getExoPlayer());
    }
}
