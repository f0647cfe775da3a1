package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Obletra.VideoPlayer.PlaybackParams;
import com.Obletra.VideoPlayer.PlayerView;
import com.Obletra.stubs.backend.StubBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A .wvm plays as widevine:// after the DRM framework acquires rights; DRM errors are batched. */
public class WidevineClassicJobTest extends JobTestSupport {

    @Test
    public void rightsAcquiredThenWidevineUrlPlays() {
        play("movie.wvm", "drmType=WidevineClassic");
        awaitPlaying(feature());
        // Only the scheme changes: host, port and path stay those of the stub backend's content
        // URL.
        assertTrue(logged("Setting DataSource on media player: Uri: widevine://127.0.0.1:" + backend.port() + "/content/movie.wvm"));
        // Once playback runs, no thread named DrmManagerClient.EventThread may remain, so the
        // rights client must have been released.
        await("the DRM client released", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("DrmManagerClient.EventThread")));
    }

    @Test
    public void aRetryInTheSameViewWaitsForItsOwnRights() {
        play("movie.wvm", "drmType=WidevineClassic",
                "getWidevineSettingsUrl=" + enc(base() + "/services/settings?portal=refused"));
        await("DRM error", () -> logged("onWidevineError Called: Error code: 403"));
        PlaybackParams settings = new PlaybackParams();
        settings.put("DeviceId", "dev1");
        settings.put("Portal", StubBackend.WIDEVINE_PORTAL);
        settings.put("ObletraPortal", StubBackend.DEFAULT_PORTAL);
        settings.put("LicenseServerUrl", base() + "/widevine/classic/license");
        PlayerView view = feature();
        // Initialising the same view again with good settings and playing it must get fresh
        // rights, not end on the earlier refusal.
        view.initialize(settings);
        view.play(base() + "/content/movie.wvm", 0, "Movie", false);
        awaitPlaying(view);
    }

    @Test
    public void refusedRightsReachTheClientOnceAfterTwoSeconds() {
        play("movie.wvm", "drmType=WidevineClassic",
                "getWidevineSettingsUrl=" + enc(base() + "/services/settings?portal=refused"));
        await("DRM error", () -> logged("onWidevineError Called: Error code: 403"));
        assertFalse("reported at once", logged("onError: "));
        // Time is pumped in steps. The report must be absent at the first log line, after 1 s, and
        // at the next check, then arrive with finishActivity false and no retry flag.
        pump(1_000);
        assertFalse("reported within 2 s", logged("onError: "));
        await("batched report", () -> onError("Error code: 403, Type: 2008\n", false, null));
        // The toast with the same text appears only after more main-looper time has passed.
        pump(200);
        assertEquals("Error code: 403, Type: 2008\n", ShadowToast.getTextOfLatestToast());
        assertFalse(feature().isPlaying());
    }

    @Test
    public void deviceWithoutTheEngineShowsNotSupportedAndItsButtonFinishes() {
        // An empty engine list makes the device report no DRM engines. The finally block clears
        // the property so later tests see the default.
        System.setProperty("device.drm.engines", "");
        try {
            play("movie.wvm", "drmType=WidevineClassic");
            await("dialog", () -> !shown(text("Playback of protected content is not supported on this device.")).isEmpty());
            click("OK");
            assertTrue(activity.isFinishing());
        } finally {
            System.clearProperty("device.drm.engines");
        }
    }
}
