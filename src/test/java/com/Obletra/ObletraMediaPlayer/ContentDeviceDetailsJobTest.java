/*
 * Starts MainActivity with a contentId extra against a mock server and inspects the playback
 * details POST: its path, its exact top-level keys, the DRM list and each DeviceInfo field
 * compared with Build values and fixed labels.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The playback details request is this device's ContentDeviceDetails in upper camel JSON. */
public class ContentDeviceDetailsJobTest extends JobTestSupport {

    @Test
    public void postedJsonCarriesContentDeviceInfoAndTheDevicesDrmTypes() throws Exception {
        // The expected SupportedDrms below depends on this value, and finally clears it so later
        // tests are unaffected.
        System.setProperty("device.cenc.schemes", "widevine,playready");
        try (MockWebServer server = new MockWebServer()) {
            // Two 503 replies, one for each request MainActivity sends, so neither call gets a
            // usable body.
            server.enqueue(new MockResponse().setResponseCode(503));
            server.enqueue(new MockResponse().setResponseCode(503));
            server.start();
            start(new Intent(Intent.ACTION_MAIN).putExtra("contentId", 45).putExtra("serviceBaseUrl", server.url("/").toString().replaceAll("/$", "")));
            RecordedRequest post = server.takeRequest(10, TimeUnit.SECONDS);
            // The two requests may arrive in either order, so if the first recorded one is not a
            // POST the next one is taken.
            if (!"POST".equals(post.getMethod())) post = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/services/s3services/mobile/playbackdetails", post.getPath());

            JsonObject body = JsonParser.parseString(post.getBody().readUtf8()).getAsJsonObject();
            assertEquals(Set.of("ContentId", "DeviceInfo", "SupportedDrms"), body.keySet());
            assertEquals(45, body.get("ContentId").getAsInt());
            // A string comparison, so order matters: WidevineClassic is expected after the two
            // schemes from the property.
            assertEquals("[\"WidevineModular\",\"Playready\",\"WidevineClassic\"]", body.get("SupportedDrms").toString());
            JsonObject device = body.getAsJsonObject("DeviceInfo");
            assertEquals("Android " + Build.VERSION.RELEASE, device.get("Os").getAsString());
            assertEquals("1.7.2.150", device.get("LibraryVersion").getAsString());
            assertEquals("nolibrary", device.get("LibraryFlavor").getAsString());
            assertEquals("release", device.get("LibraryBuildType").getAsString());
            assertEquals(Build.BRAND + " " + Build.MODEL, device.get("Device").getAsString());
            assertEquals(Build.SERIAL, device.get("Serial").getAsString());
            assertEquals(false, device.get("Rooted").getAsBoolean());
        } finally {
            System.clearProperty("device.cenc.schemes");
        }
    }
}
