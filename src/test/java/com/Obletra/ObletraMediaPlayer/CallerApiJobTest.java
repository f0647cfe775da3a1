/*
 * Drives the player through its public API. The first test reads tracks, duration and position
 * through PlayerView, seeks, and closes through the fragment, expecting the activity to finish.
 * The second checks that setShowSystemUi(false) keeps the fullscreen flag off the window and the
 * view and that a tap shows no media controller.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.Obletra.VideoPlayer.ObletraPlayerFragment;
import com.Obletra.VideoPlayer.PlayerView;
import com.a.a.a.h_2;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** What a caller can do through PlayerView, PlayerControl and the fragment. */
public class CallerApiJobTest extends JobTestSupport {

    @Test
    public void tracksPositionSeekAndCloseThroughTheApi() {
        play("protected.mpd");
        PlayerView view = feature();
        AtomicReference<h_2> engine = new AtomicReference<>();
        // The listener stores the engine object, and the test waits for it and the setup log line
        // before reading tracks or duration.
        view.setOnExoPlayerCreatedListener(engine::set);
        await("ready", () -> engine.get() != null && logged("ExoPlayer setup with"));
        assertEquals(Arrays.asList("None", "en"), view.getAvailableSubtitles());
        assertEquals(Arrays.asList("en", "fr"), view.getAvailableAudioLanguages());
        assertEquals(600_000, view.getDuration());
        assertEquals(engine.get().f(), view.getBufferedPosition());
        view.setCurrentPosition(5_500);
        // Allows up to 1.5 s past the seek target, since playback keeps running while the position
        // is read.
        assertTrue(view.getCurrentPosition() >= 5_500 && view.getCurrentPosition() < 7_000);

        ObletraPlayerFragment.instance.close();
        await("onClose", () -> activity.isFinishing());
        assertTrue(logged("I/MainActivity: onClose"));
    }

    @Test
    public void showSystemUiFalseLeavesTheBarsAndTheControls() {
        play(player -> player.setShowSystemUi(false), "movie.mp4");
        awaitPlaying(feature());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(0, feature().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        tap(feature());
        assertFalse(mediaControllerShown());
    }
}
