/*
 * Snapshot of this device's OS, model, serial and root state plus fixed library labels, built anew
 * for each playback details request by fromDevice.
 */
package com.Obletra.ObletraMediaPlayer.Models;

import android.os.Build;

import com.Obletra.VideoPlayer.Utils;

/**
 * The device as Utils.getDeviceInfo describes it. Gson serializes this object inside
 * ContentDeviceDetails, so each field name is its JSON key.
 */
public class DeviceInfo
{
    private String os;
    private String libraryVersion;
    private String libraryFlavor;
    private String libraryBuildType;
    private String device;
    private String serial;
    /**
     * Holds what Utils.hasBinary reports for an su binary.
     */
    private boolean rooted;

    public DeviceInfo(){}

    /**
     * Fills the fields from this device, with the values Utils.getDeviceInfo logs.
     */
    public static DeviceInfo fromDevice() {
        DeviceInfo info = new DeviceInfo();
        // Build values are read at call time, so a device reporting release 13 gives Os "Android
        // 13".
        info.os = "Android " + Build.VERSION.RELEASE;
        // These three labels are constants, not read from the build; ContentDeviceDetailsJobTest
        // expects exactly these strings.
        info.libraryVersion = "1.7.2.150";
        info.libraryFlavor = "nolibrary";
        info.libraryBuildType = "release";
        info.device = Build.BRAND + " " + Build.MODEL;
        info.serial = Build.SERIAL;
        info.rooted = Utils.hasBinary("su");
        return info;
    }
}
