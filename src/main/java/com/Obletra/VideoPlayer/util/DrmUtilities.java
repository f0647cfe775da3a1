/*
 * Probes which DRM schemes the device can play and reports them as a list of names.
 * getSupportedDrmTypes runs four checks in a fixed order: two CENC checks through MediaDrmSupport
 * using the UUID constants, a Marlin check through NoContentProtection, and a Widevine Classic
 * check against the DrmManagerClient engine list. It appends one name for each check that passes,
 * so the list order follows the check order. No state is kept between calls, so each call probes
 * the device again.
 */
package com.Obletra.VideoPlayer.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.drm.DrmManagerClient;
import android.os.Build;
import android.text.TextUtils;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.cenc.NoContentProtection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DrmUtilities {
    /**
     * These are passed to isCencSupported, which builds a MediaDrm with them, so they must equal
     * the scheme ids the platform registers.
     */
    public static final UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
    public static final UUID playreadyUuid = new UUID(-7348484286925749626L, -6083546864340672619L);

    private static final String TAG = "DrmUtilities";

    public static boolean isWidevineClassicSupported(Context context) {
        Logger.debug(TAG, "isWidevineClassicSupported() called");

        DrmManagerClient drmManagerClient = new DrmManagerClient(context);
        String[] supportedDrmEngines = drmManagerClient.getAvailableDrmEngines();
        // The client is released before the loop because only the engine-name array is needed
        // after this point.
        drmManagerClient.release();
        for (String drmEngine : supportedDrmEngines) {
            // Any engine whose lower-cased name contains the substring counts, and the first match
            // returns true.
            if (drmEngine.toLowerCase(Locale.US).contains("widevine")) {
                Logger.debug(TAG, "isWidevineClassicSupported() returned: true");
                return true;
            }
        }

        Logger.debug(TAG, "isWidevineClassicSupported() returned: false");
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isCencSupported(UUID drmUuid) {
        Logger.debug(TAG, "isCencSupported() called with: drmUuid = [" + drmUuid + "]");

        // MediaDrm exists only from API 18, so older devices get false without touching it;
        // @TargetApi only silences lint and relies on this check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.debug(TAG, String.format("isCencSupported() returned: false for drmUuid %s", drmUuid));
            return false;
        }

        boolean isSchemeSupported = MediaDrmSupport.isSchemeSupported(drmUuid);
        Logger.debug(TAG, String.format("isCencSupported() returned: %s for drmUuid %s", isSchemeSupported, drmUuid));
        return isSchemeSupported;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isMarlinSupported() {
        Logger.debug(TAG, "isMarlinSupported() called");

        // Below API 16, Marlin is reported unsupported without building the factory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.debug(TAG, "isMarlinSupported() returned: false");
            return false;
        }

        NoContentProtection noContentFactory = new NoContentProtection();
        boolean isMarlinSupported = noContentFactory.isSupported();

        Logger.debug(TAG, "isMarlinSupported() returned: " + isMarlinSupported);
        return isMarlinSupported;
    }

    public static List<String> getSupportedDrmTypes(Context context) {
        Logger.debug(TAG, "getSupportedDrmTypes() called");

        // A fresh list is built on each call and is empty when no check passes.
        List<String> supportedDrmTypes = new ArrayList<>();

        if (DrmUtilities.isCencSupported(DrmUtilities.widevineUuid)) {
            supportedDrmTypes.add("WidevineModular");
        }

        if (DrmUtilities.isCencSupported(DrmUtilities.playreadyUuid)) {
            supportedDrmTypes.add("Playready");
        }

        if (DrmUtilities.isMarlinSupported()) {
            supportedDrmTypes.add("Marlin");
        }

        // Runs last and is the only check that needs the Context.
        if (DrmUtilities.isWidevineClassicSupported(context)) {
            supportedDrmTypes.add("WidevineClassic");
        }

        Logger.debug(TAG, "getSupportedDrmTypes() returned: [" + TextUtils.join(", ", supportedDrmTypes) + "]");
        return supportedDrmTypes;
    }
}
