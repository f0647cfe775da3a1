/*
 * Three entry points, one per DRM path, each pair settings key names with the values the caller
 * passes and hand them to validate. validate walks the pairs in order and stops at the first null
 * or empty value, so the error message names the setting to supply.
 */
package com.Obletra.VideoPlayer.validation;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControl;

/**
 * Checks that the settings a DRM path needs are present. The first missing one is reported once
 * through the error listener, named by its settings key, and the check returns false.
 */
public class SettingsValidator {
    private static final String TAG = "SettingsValidator";

    public static boolean validateSettings(String deviceId, String portal, String obletraPortal,
                                           String licenseUrl, PlayerControl.ErrorListener errorListener) {
        return validate(errorListener, "DeviceId", deviceId, "Portal", portal,
                "ObletraPortal", obletraPortal, "LicenseServerUrl", licenseUrl);
    }

    /**
     * licenseServer is built from CencMarlinLicenseUrl and is null when that is missing.
     */
    public static boolean validateMarlinSettings(String deviceId, String sessionId, String licenseServer,
                                                 PlayerControl.ErrorListener errorListener) {
        // The session id is checked under the key ObletraPortal, so a missing session id is
        // reported as ObletraPortal.
        return validate(errorListener, "DeviceId", deviceId, "ObletraPortal", sessionId,
                "CencMarlinLicenseUrl", licenseServer);
    }

    public static boolean validateModularWidevineSettings(String deviceId, String obletraPortal, String licenseUrl,
                                                          PlayerControl.ErrorListener errorListener) {
        return validate(errorListener, "DeviceId", deviceId, "ObletraPortal", obletraPortal,
                "CencWidevineLicenseUrl", licenseUrl);
    }

    /**
     * namesAndValues alternates a setting's name and its value.
     */
    private static boolean validate(PlayerControl.ErrorListener errorListener, String... namesAndValues) {
        // Steps over name and value pairs; argument order decides which setting is reported when
        // several are missing, so with DeviceId and Portal both empty, DeviceId is reported.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1];
            if (value == null || value.isEmpty()) {
                String message = "Error Starting Video: Missing setting " + namesAndValues[i];
                Logger.error(TAG, message);
                // With a null listener the check still logs and returns false; only the report is
                // skipped.
                if (errorListener != null) {
                    errorListener.onStreamError(message, false, true);
                }
                return false;
            }
        }
        return true;
    }
}
