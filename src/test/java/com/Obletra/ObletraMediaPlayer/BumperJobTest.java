/*
 * Plays a feature with two bumper URLs joined by ';' in bumperUrl and checks the order: bumper one
 * plays in the bumper view while the feature waits, a tap brings the countdown, then bumper two
 * plays and then the feature. Moving the feature to 299 s must then lead to onClose.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.Obletra.VideoPlayer.PlayerView;
import com.Obletra.VideoPlayer.ResourceIds;

import org.junit.Test;

/** Bumpers play first in the bumper view with a countdown, then the feature; its end closes the player. */
public class BumperJobTest extends JobTestSupport {

    @Test
    public void bumpersThenFeatureThenOnClose() {
        play("movie.mp4", "bumperUrl=" + enc(base() + "/content/bumper1.mp4;" + base() + "/content/bumper2.mp4"));
        PlayerView bumper = activity.findViewById(ResourceIds.Id.BumperPlayerView);
        await("first bumper", () -> bumper.isPlaying() && bumper.getUrl().endsWith("/bumper1.mp4"));
        assertFalse(feature().isPlaying());
        tap(bumper);
        // The regex accepts 00:00 through 00:05 with surrounding whitespace, since the countdown
        // keeps ticking while the test polls.
        await("countdown", () -> !shown(v -> v instanceof TextView
                && ((TextView) v).getText().toString().matches("\\s*Your video will start in 00:0[0-5]\\s*")).isEmpty());
        await("second bumper", () -> bumper.isPlaying() && bumper.getUrl().endsWith("/bumper2.mp4"));
        awaitPlaying(feature());
        assertTrue(feature().getUrl().endsWith("/movie.mp4"));
        feature().setCurrentPosition(299_000);
        await("onClose", () -> activity.isFinishing());
        assertTrue(logged("I/MainActivity: onClose"));
    }
}
