/*
 * Static helpers used around the player: a device-info text block, dp-to-pixel conversion, a check
 * for an su binary, a millisecond timestamp, checks for non-touch and television devices, display
 * names for DrmScheme values, URL decoding without the query string, and lookup of a LanguageTrack
 * by index. None of them keeps any state between calls.
 */
package com.Obletra.VideoPlayer;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.Obletra.VideoPlayer.language.LanguageTrack;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    public static String getDeviceInfo() {
        // Each line ends in a newline, and the block is framed by ruler lines so it stands out
        // when logged.
        String deviceInfo = "========== DEVICE INFO ==========\n";
        deviceInfo += "OS: Android " + Build.VERSION.RELEASE +"\n";
        deviceInfo += "Library Version: 1.7.2.150\n";
        deviceInfo += "Library Flavor: nolibrary\n";
        deviceInfo += "Library Build Type: release\n";
        deviceInfo += "Device: " + Build.BRAND + " " + Build.MODEL +"\n";
        deviceInfo += "Serial: " + Build.SERIAL +"\n";
        deviceInfo += "Rooted: " + isRooted() +"\n";
        deviceInfo += "=================================\n";

        return deviceInfo;
    }

    public static int dpToPx(int dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, dp 3 at density
        // 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
        return (int) (dp * scale + 0.5);
    }

    private static boolean isRooted() {
        return hasBinary("su");
    }

    public static boolean hasBinary(String binaryName) {
        boolean found = false;
        // Only these fixed directories are checked, each with the name appended directly, so every
        // entry must end in a slash.
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

        for (String where : places) {
            if (new File( where + binaryName ).exists()) {
                found = true;
                break;
            }
        }

        return found;
    }

    public static String timestamp() {
        Date date = new Date(System.currentTimeMillis());
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        return formatter.format(date);
    }

    public static boolean isNonTouchDevice(View view) {
        return view.getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH;
    }

    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Any value not listed here, null included, gives "Unknown".
     */
    public static String drmSchemeName(DrmScheme scheme) {
        if (scheme == DrmScheme.WIDEVINE_CLASSIC) {
            return "WidevineClassic";
        } else if (scheme == DrmScheme.WIDEVINE_MODULAR) {
            return "WidevineModular";
        } else if (scheme == DrmScheme.MARLIN) {
            return "Marlin";
        } else if (scheme == DrmScheme.UNENCRYPTED_MP4) {
            return "UnencryptedMP4";
        } else {
            return "Unknown";
        }
    }

    static String decodeUri(Uri uri) {
        // Keeps only the text before the first '?', then percent-decodes it as UTF-8; URLDecoder
        // also turns '+' into a space.
        String url = uri.toString().substring(0, uri.toString().indexOf("?"));

        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.warn("Utility", "Could not URL decode " + url);
        }
        return url;
    }

    /**
     * Returns the first track whose getIndex equals id, or null if there is no match.
     */
    static LanguageTrack findTrackById(int id, List<LanguageTrack> list){
        for(LanguageTrack l : list)
            if(l.getIndex() == id)
                return l;
        return null;
    }
}
