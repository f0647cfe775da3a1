/*
 * Drives protected and broken DASH manifests through the shared harness. The Widevine case
 * captures the engine the player view creates and waits until it logs its track counts. It then
 * checks the layout and picks subtitle and audio choices from the MediaController dialogs. The
 * other cases each expect one exact onError line. One comes from a clear manifest, one from a
 * settings reply that lacks the license URL, and one from a truncated manifest served by a
 * restarted backend.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.Obletra.VideoPlayer.PlayerView;
import com.Obletra.VideoPlayer.ResourceIds;
import com.a.a.a.h_2;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** A protected .mpd plays through CencPlayer with a license; its tracks are choices; failures are reported. */
public class DashWidevineJobTest extends JobTestSupport {

    @Test
    public void protectedMpdGetsLicenseAndPlaysWithTrackChoices() {
        play("protected.mpd", "drmType=WidevineModular");
        PlayerView view = feature();
        // Holds the engine handed to the creation listener, so the await below and the final
        // assertion can reach it.
        AtomicReference<h_2> engine = new AtomicReference<>();
        view.setOnExoPlayerCreatedListener(engine::set);
        // The listener is registered after play() has returned, so the test has to wait until the
        // engine exists and the track summary has been logged.
        await("ready", () -> engine.get() != null && logged("ExoPlayer setup with 1 video tracks, 2 audio tracks, and 1 text tracks"));
        assertEquals("", statusText());
        assertNotEquals(View.VISIBLE, activity.findViewById(ResourceIds.Id.company_logo).getVisibility());
        // The view's width-to-height ratio must match 1280/720, about 1.778, within 0.02. For
        // example, a 1280×720 layout gives exactly 1.778.
        assertEquals(1280 / 720.0, view.getLayoutParams().width / (double) view.getLayoutParams().height, 0.02);

        tap(view);
        click("CC button", icon("ic_closed_caption_white"));
        click("English (US)");
        // Seeks to 5.5 s, where the English text track has its two cue lines.
        view.setCurrentPosition(5_500);
        await("English cue lines", () -> captions().equals(Arrays.asList("The lights go down.", "The film begins.")));

        openMediaController(view);
        click("audio button", icon("ic_mic_white"));
        click("French (Parisian)");
        assertEquals(1, engine.get().b(1));
        assertTrue(view.isPlaying());
    }

    @Test
    public void unprotectedMpdIsError699() {
        play("clear.mpd");
        await("699", () -> onError("Error Starting Video: Error Code 699", false, true));
    }

    @Test
    public void missingLicenseUrlSettingIsReportedByName() {
        // The omit query has the settings service leave out CencWidevineLicenseUrl, and the error
        // is expected to name that setting.
        play("protected.mpd", "getWidevineSettingsUrl=" + enc(base() + "/services/settings?omit=CencWidevineLicenseUrl"));
        await("validator", () -> onError("Error Starting Video: Missing setting CencWidevineLicenseUrl", false, true));
    }

    @Test
    public void unloadableManifestIsError616() throws Exception {
        Path content = Files.createTempDirectory("content");
        // The manifest is cut off after an unclosed Period, so it cannot be parsed.
        Files.writeString(content.resolve("broken.mpd"), "<MPD type=\"static\"><Period>");
        // The backend is stopped and started again with backend.content pointing at the temp
        // directory. Because start(0) takes a new free port, base() and link() follow the new
        // backend.
        backend.stop();
        System.setProperty("backend.content", content.toString());
        try {
            backend = com.Obletra.stubs.backend.StubBackend.start(0);
        } finally {
            // Cleared even if start fails, so later backends in the run serve their usual content.
            System.clearProperty("backend.content");
        }
        play("broken.mpd");
        await("616", () -> onError("Error Starting Video: Error Code 616", false, true));
    }
}
