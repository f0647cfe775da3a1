/*
 * Each case plays a link that fails at a different stage and waits for the exact onError line that
 * MainActivity logs. Where a settings listener is installed through the pre-show setup hook, the
 * test also checks what the listener received. The listener gets the parsed settings on success,
 * or null when the settings service answers with none.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaPlayer;

import com.Obletra.VideoPlayer.PlaybackParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Failures reach the client's onError with their codes; the settings listener hears each fetch. */
public class ErrorsAndSettingsJobTest extends JobTestSupport {
    /**
     * Every settings value delivered to the listener. JUnit creates a new instance for each test,
     * so the list starts empty each time.
     */
    private final List<PlaybackParams> heard = new ArrayList<>();

    @Test
    public void unreachableUrlIs404AndTheListenerHearsTheSettings() {
        // The listener is set before the fragment shows, so it hears the first settings fetch, and
        // only one fetch is expected.
        play(player -> player.setSettingsListener(heard::add), "missing.mp4");
        await("404", () -> onError("Error Starting Video: Error Code 404", false, true));
        assertEquals(1, heard.size());
        assertEquals("obletra-portal", heard.get(0).get("ObletraPortal"));
    }

    @Test
    public void mediaPlayerErrorIs523() {
        play("poster.png");
        // A PNG served as the media fails inside MediaPlayer, so the message carries
        // MEDIA_ERROR_MALFORMED. allowRetry is logged as null.
        await("523", () -> onError("Error Playing Video: Error Code 523\nAndroid MediaPlayer Error, unknown error: "
                + MediaPlayer.MEDIA_ERROR_MALFORMED, false, null));
    }

    @Test
    public void nullSettingsForAPlaylistIs516AndTheListenerHearsNull() {
        // Pointing the settings URL at /services/nosettings makes the fetch produce null settings.
        play(player -> player.setSettingsListener(heard::add), "playlist.xml",
                "getWidevineSettingsUrl=" + enc(base() + "/services/nosettings"));
        await("516", () -> onError("Error Starting Video: Error Code 516", false, true));
        assertEquals(1, heard.size());
        assertNull(heard.get(0));
    }

    @Test
    public void nullSettingsForADashManifestIs616() {
        // The same null settings with a DASH manifest produce a different code than with an XML
        // playlist.
        play("protected.mpd", "getWidevineSettingsUrl=" + enc(base() + "/services/nosettings"));
        await("616", () -> onError("Error Starting Video: Error Code 616", false, true));
    }
}
