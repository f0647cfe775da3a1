/*
 * Collects a list of strings from a parsed manifest: the value c.j of every representation in
 * every adaptation set whose b field equals 1, walking periods in index order.
 */
package com.Obletra.VideoPlayer.cenc;

import com.Obletra.VideoPlayer.Logger;

import java.util.ArrayList;
import java.util.List;

public class AudioTrackUtils {

    private static String tag = "AudioTrackUtils";

    public static List<String> getMarlinAudioTracks (com.a.a.a.c.a.d mpd) {
        Logger.debug(tag, "getMarlinAudioTracks called");

        if (mpd == null) {
            Logger.info(tag, "getMarlinAudioTracks: mpd is null, skipping");
            // A null manifest yields null rather than an empty list, so callers must handle both
            // null and empty results.
            return null;
        }

        List<String> audioTracks = new ArrayList<>();
        for(int p=0; p<mpd.b(); p++) {
            List<com.a.a.a.c.a.a_2> adaptationSets = mpd.a(p).c;
            for(com.a.a.a.c.a.a_2 adaptationSet: adaptationSets) {
                if(adaptationSet.b == 1) {
                    for (com.a.a.a.c.a.h representation : adaptationSet.c) {
                        // Nothing is de-duplicated: two representations with the same value add
                        // two entries.
                        audioTracks.add(representation.c.j);
                    }
                }
            }
        }

        Logger.debug(tag, String.format("getMarlinAudioTracks() returned: %d audio track(s) found", audioTracks.size()));

        return audioTracks;
    }
}
