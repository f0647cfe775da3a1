/*
 * Once playback runs, the player view's system UI flags hide the navigation and status bars. A tap
 * shows the MediaController, and another tap hides it and keeps the bars hidden. The set of
 * buttons depends on the tracks. When the system reports the bars visible again, the controller is
 * shown.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.Obletra.VideoPlayer.PlayerView;

import org.junit.Test;

/** A tap toggles the MediaController, with buttons as the tracks allow; system bars hide and bring controls. */
public class TouchControlsJobTest extends JobTestSupport {
    /**
     * Both flags are checked together, and only these bits of the view's flags are compared.
     */
    private static final int BARS_HIDDEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    @Test
    public void tapTogglesTheControllerAndShownBarsBringItBack() {
        play("movie.mp4");
        PlayerView view = feature();
        awaitPlaying(view);
        assertEquals(BARS_HIDDEN, view.getSystemUiVisibility() & BARS_HIDDEN);

        tap(view);
        assertTrue(mediaControllerShown());
        // The volume button is always present, while the CC and audio buttons need subtitles or
        // more than one audio track.
        assertFalse(shown(icon("ic_volume_up_white")).isEmpty());
        assertTrue("a single audio track and no subtitles give no picker", shown(icon("ic_closed_caption_white")).isEmpty());
        assertTrue(shown(icon("ic_mic_white")).isEmpty());

        tap(view);
        assertFalse(mediaControllerShown());
        assertEquals(BARS_HIDDEN, view.getSystemUiVisibility() & BARS_HIDDEN);

        // Simulates the system showing the bars again, for example after a swipe from the screen
        // edge.
        activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        pump(100);
        assertTrue("bars shown by the system bring the controls", mediaControllerShown());
    }
}
