/*
 * Starting MainActivity with only a content id makes it request that content's playback details
 * from the service base URL and play the link in the reply. An unknown id produces an onError that
 * finishes the activity.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** A content id's playback details are posted for and their link plays; a failed lookup is an error. */
public class PlaybackDetailsJobTest extends JobTestSupport {

    @Test
    public void contentIdPlaysTheLinkOfItsPlaybackDetails() {
        start(new Intent(Intent.ACTION_MAIN).putExtra("contentId", 42).putExtra("serviceBaseUrl", base()));
        // The player view may not exist until the details have arrived, so the check guards
        // against null first.
        await("the reply's link playing", () -> feature() != null && feature().isPlaying());
        assertEquals(base() + "/content/movie.mp4", feature().getUrl());
    }

    @Test
    public void unknownContentIdGivesNoDetailsAndAnError() {
        start(new Intent(Intent.ACTION_MAIN).putExtra("contentId", 99).putExtra("serviceBaseUrl", base()));
        await("onError", () -> onError("Error Starting Video: No playback details", true, true));
        // Gives the finish requested by onError time to take effect before isFinishing() is
        // checked.
        pump(200);
        assertTrue(activity.isFinishing());
    }
}
