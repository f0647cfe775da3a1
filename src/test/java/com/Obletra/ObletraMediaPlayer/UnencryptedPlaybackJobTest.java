/*
 * Plays a plain .mp4 link through the whole activity with the shared job harness and checks the
 * screen before and after playback starts. Each test calls play with a file name and link
 * parameters, then waits until the player view reports playing. Checks on the loading state, such
 * as the splash logo, must therefore run before awaitPlaying.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.ViewGroup;

import com.Obletra.VideoPlayer.PlayerView;
import com.Obletra.VideoPlayer.ResourceIds;

import org.junit.Test;

/** An .mp4 link plays through Android's MediaPlayer once settings and play info are in. */
public class UnencryptedPlaybackJobTest extends JobTestSupport {

    @Test
    public void mp4PlaysWithLoadingTextAndLogoGoneAndVideoFitted() {
        play("movie.mp4", "title=Movie");
        View logo = activity.findViewById(ResourceIds.Id.company_logo);
        // The check runs right after play, before any wait, so it sees the loading screen.
        assertEquals("splash logo shows while loading", View.VISIBLE, logo.getVisibility());
        PlayerView view = feature();
        awaitPlaying(view);
        assertEquals("", statusText());
        assertNotEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(300_000, view.getDuration());
        ViewGroup.LayoutParams size = view.getLayoutParams();
        // The view's width-to-height ratio must be within 0.02 of 1280/720, about 1.78, so a
        // 640x360 layout passes just as 1280x720 would.
        assertEquals("aspect fit to 16:9", 1280 / 720.0, size.width / (double) size.height, 0.02);
    }

    @Test
    public void splashLogoHiddenFromTheStartWhenTheLinkSaysSo() {
        play("movie.mp4", "displayAppSplashLogo=FALSE");
        assertNotEquals(View.VISIBLE, activity.findViewById(ResourceIds.Id.company_logo).getVisibility());
        awaitPlaying(feature());
    }
}
