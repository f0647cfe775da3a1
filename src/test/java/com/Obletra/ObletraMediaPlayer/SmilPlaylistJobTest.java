package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Obletra.VideoPlayer.PlayerView;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

/** J3: an XML (SMIL) playlist plays its first video; its videos and text streams are the dialog choices. */
public class SmilPlaylistJobTest extends JobTestSupport {

    @Test
    public void firstVideoPlaysSubtitleAndAudioChoicesFromTheDialogs() {
        play("playlist.xml");
        PlayerView view = feature();
        awaitPlaying(view);
        assertTrue(logged("Setting DataSource on media player: Uri: " + base() + "/content/movie.mp4"));

        tap(view);
        for (android.view.View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) System.out.println("DBG window " + w + " shown=" + w.isShown());
        for (android.view.View v : shown(v -> v instanceof android.widget.ImageView)) System.out.println("DBG img " + v + " name=" + (((android.widget.ImageView) v).getDrawable() == null ? "" : v.getResources().getResourceEntryName(shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId())) + " d=" + ((android.widget.ImageView) v).getDrawable() + " id=" + (((android.widget.ImageView) v).getDrawable() == null ? 0 : shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId()));
        click(icon("ic_closed_caption_white"));
        click("Spanish (Latin America)");
        view.setCurrentPosition(5_500);
        await("Spanish cue lines", () -> captions().equals(Arrays.asList("Se apagan las luces.", "Empieza la película.")));

        tap(view);
        click(icon("ic_mic_white"));
        click("French (Parisian)");
        await("French source playing", () -> logged("Setting DataSource on media player: Uri: " + base() + "/content/movie_fr.mp4")
                && view.isPlaying());
        assertEquals(5, view.getCurrentPosition() / 1000);
    }
}
