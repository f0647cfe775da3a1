// Device stand-in: the CENC DRM plug-ins behind android.media.MediaDrm (Robolectric has none).
// Supported schemes come from -Ddevice.cenc.schemes: comma-separated names (widevine, playready)
// or UUIDs; default "widevine", empty = none. Other schemes fail with
// UnsupportedSchemeException, as on a device.
package com.Obletra.stubs.device;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    public static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    public static final UUID PLAYREADY = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");

    static Set<UUID> schemes() {
        Set<UUID> set = new HashSet<>();
        for (String s : System.getProperty("device.cenc.schemes", "widevine").split(",")) {
            switch (s.trim().toLowerCase(Locale.ROOT)) {
                case "" -> { }
                case "widevine" -> set.add(WIDEVINE);
                case "playready" -> set.add(PLAYREADY);
                default -> set.add(UUID.fromString(s.trim()));
            }
        }
        return set;
    }

    private static UUID uuid(byte[] b) {
        ByteBuffer buffer = ByteBuffer.wrap(b);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    @Implementation
    protected void native_setup(Object mediaDrmThis, byte[] uuid, String appPackageName) throws UnsupportedSchemeException {
        // Only the scheme UUID is checked, against device.cenc.schemes on each construction, and
        // no plug-in state is created, unlike a device, where the DRM plug-in is opened here.
        if (!schemes().contains(uuid(uuid))) throw new UnsupportedSchemeException("Failed to instantiate drm object: scheme " + uuid(uuid) + " not supported");
    }

    /**
     * An empty body: nothing is held to free, whereas a device's release frees its DRM plug-in.
     */
    @Implementation
    protected void native_release() {}
}
