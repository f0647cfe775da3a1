/*
 * Pins down SettingsValidator's contract. Each validate method returns false at the first null or
 * empty argument and reports it once to the ErrorListener as a non-fatal stream error with the DRM
 * flag set, titled with the setting's name. When every argument is present it returns true and
 * reports nothing. The listener flattens each report to title|fatal|drm in a list that drain
 * empties, so each assertion sees only the calls since the last drain.
 */
package com.Obletra.VideoPlayer.validation;

import static org.junit.Assert.*;

import com.Obletra.VideoPlayer.DrmError;
import com.Obletra.VideoPlayer.PlayerControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsValidatorRulesTest {
    private final List<String> reported = new ArrayList<>();
    private final PlayerControl.ErrorListener listener = new PlayerControl.ErrorListener() {
        @Override
        public void onStreamError(String title, boolean fatal, Boolean drm) {
            reported.add(title + "|" + fatal + "|" + drm);
        }

        @Override
        public void onDrmError(DrmError error) {
            reported.add("drm " + error);
        }
    };

    private List<String> drain() {
        List<String> r = new ArrayList<>(reported);
        reported.clear();
        return r;
    }

    @Test
    public void firstMissingOrEmptySettingIsReportedOnceByName() {
        // The null ObletraPortal in third place goes unreported, because the empty Portal before
        // it already failed the check.
        assertFalse(SettingsValidator.validateSettings("dev", "", null, "http://lic", listener));
        assertEquals(Collections.singletonList("Error Starting Video: Missing setting Portal|false|true"), drain());
        // Every argument is empty or null, yet only DeviceId is reported, so checking stops at the
        // first gap in argument order.
        assertFalse(SettingsValidator.validateSettings(null, "", null, null, listener));
        assertEquals(Collections.singletonList("Error Starting Video: Missing setting DeviceId|false|true"), drain());

        assertFalse(SettingsValidator.validateMarlinSettings("dev", "", "http://m", listener));
        assertFalse(SettingsValidator.validateMarlinSettings("dev", "s", null, listener));
        assertFalse(SettingsValidator.validateModularWidevineSettings("dev", null, "http://w", listener));
        assertFalse(SettingsValidator.validateModularWidevineSettings("dev", "op", "", listener));
        // One report per failing call, in call order.
        assertEquals(Arrays.asList("Error Starting Video: Missing setting ObletraPortal|false|true",
                "Error Starting Video: Missing setting CencMarlinLicenseUrl|false|true",
                "Error Starting Video: Missing setting ObletraPortal|false|true",
                "Error Starting Video: Missing setting CencWidevineLicenseUrl|false|true"), drain());

        // Without a listener the check still fails.
        assertFalse(SettingsValidator.validateModularWidevineSettings("dev", "op", null, null));
    }

    @Test
    public void completeSettingsPassSilently() {
        assertTrue(SettingsValidator.validateSettings("dev", "p", "op", "http://lic", listener));
        assertTrue(SettingsValidator.validateMarlinSettings("dev", "s", "http://m", listener));
        assertTrue(SettingsValidator.validateModularWidevineSettings("dev", "op", "http://w", listener));
        assertEquals(Collections.emptyList(), drain());
    }
}
