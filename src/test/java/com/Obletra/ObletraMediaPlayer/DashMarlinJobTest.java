/*
 * Plays a protected DASH manifest whose drmType is Marlin and checks that the client's onError
 * reports it as unsupported with finish and retry both off. The manifest's audio languages can
 * still be read afterwards, and playback never starts.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

/** A Marlin .mpd loads, lists its audio languages, then fails as not supported, without retry. */
public class DashMarlinJobTest extends JobTestSupport {

    @Test
    public void marlinManifestListsAudioThenIsNotSupportedWithoutRetry() {
        play("protected.mpd", "drmType=Marlin", "filmId=OBL-43");
        await("not supported", () -> onError("Error Starting Video: Marlin content is not supported on this device", false, false));
        assertEquals(Arrays.asList("en", "fr"), feature().getAvailableAudioLanguages());
        assertFalse(feature().isPlaying());
    }
}
