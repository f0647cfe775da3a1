/*
 * Playing an XML playlist sets the MediaPlayer's data source to its first video. Its text streams
 * and alternate videos appear as choices in the CC and audio dialogs. The test picks Spanish
 * subtitles, seeks, and checks the cue lines. It then picks French audio, which swaps the source
 * to another file, and checks that playback continues near the same position without a status
 * message.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Obletra.VideoPlayer.PlayerView;

import org.junit.Test;

import java.util.Arrays;

/** An XML (SMIL) playlist plays its first video; its videos and text streams are the dialog choices. */
public class SmilPlaylistJobTest extends JobTestSupport {

    @Test
    public void firstVideoPlaysSubtitleAndAudioChoicesFromTheDialogs() {
        play("playlist.xml");
        PlayerView view = feature();
        awaitPlaying(view);
        // The log line records the URL that was given to the MediaPlayer.
        assertTrue(logged("Setting DataSource on media player: Uri: " + base() + "/content/movie.mp4"));

        tap(view);
        click("CC button", icon("ic_closed_caption_white"));
        click("Spanish (Latin America)");
        // Seeks to 5.5 s, where the Spanish track has two cue lines.
        view.setCurrentPosition(5_500);
        await("Spanish cue lines", () -> captions().equals(Arrays.asList("Se apagan las luces.", "Empieza la película.")));

        openMediaController(view);
        click("audio button", icon("ic_mic_white"));
        // Picking an audio language changes the data source to movie_fr.mp4 instead of switching
        // tracks within the same file.
        click("French (Parisian)");
        await("French source playing", () -> logged("Setting DataSource on media player: Uri: " + base() + "/content/movie_fr.mp4")
                && view.isPlaying());
        // The position was about 5.5 s before the switch, so a value between 5 and 9 s shows
        // playback resumed there and did not restart at zero.
        assertTrue("resumed where it was", view.getCurrentPosition() >= 5_000 && view.getCurrentPosition() < 9_000);
        pump(2_500);
        assertEquals("no buffering text over the playing source", "", statusText());
    }
}
