// Device stand-in: the Widevine Classic DRM framework (android.drm.DrmManagerClient). Engines come
// from -Ddevice.drm.engines (comma-separated, default "Widevine Classic", empty = none). Rights are
// acquired from the license server named by WVDRMServerKey, on the client's own event thread.
package com.Obletra.stubs.device;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(DrmManagerClient.class)
public class ShadowDrmManagerClient {
    private static final AtomicInteger IDS = new AtomicInteger(1);
    /** The device's license store: constraints per asset URI, kept across clients like the real one. */
    private static final Map<String, ContentValues> STORE = new ConcurrentHashMap<>();

    @RealObject private DrmManagerClient client;
    private final int uniqueId = IDS.getAndIncrement();
    private volatile DrmManagerClient.OnEventListener eventListener;
    private volatile DrmManagerClient.OnInfoListener infoListener;
    private volatile DrmManagerClient.OnErrorListener errorListener;
    private HandlerThread eventThread;

    /**
     * The constructor does nothing here, while the platform class sets up its native client and
     * event handling at construction; this stub starts its event thread only on the first
     * acquireRights.
     */
    @Implementation
    protected void __constructor__(Context context) {}

    @Implementation
    protected String[] getAvailableDrmEngines() {
        // The platform instead asks the installed DRM plugins for their engine descriptions.
        return Arrays.stream(System.getProperty("device.drm.engines", "Widevine Classic").split(","))
                .map(String::trim).filter(e -> !e.isEmpty()).toArray(String[]::new);
    }

    @Implementation
    protected void setOnEventListener(DrmManagerClient.OnEventListener listener) { eventListener = listener; }

    @Implementation
    protected void setOnInfoListener(DrmManagerClient.OnInfoListener listener) { infoListener = listener; }

    @Implementation
    protected void setOnErrorListener(DrmManagerClient.OnErrorListener listener) { errorListener = listener; }

    /** Returns at once; the outcome reaches the listeners from the client's event thread. */
    @Implementation
    protected synchronized int acquireRights(DrmInfoRequest request) {
        // Only a null request or a null mime type is rejected here, while the platform also
        // rejects any request that fails DrmInfoRequest.isValid, such as one with an empty mime
        // type.
        if (request == null || request.getMimeType() == null) throw new IllegalArgumentException("Given drmInfoRequest is invalid/null");
        StringJoiner form = new StringJoiner("&");
        for (Iterator<String> it = request.keyIterator(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("WVDRMServerKey")) form.add(enc(key) + "=" + enc(String.valueOf(request.get(key))));
        }
        String server = String.valueOf(request.get("WVDRMServerKey"));
        String asset = String.valueOf(request.get("WVAssetURIKey"));
        if (eventThread == null) {
            eventThread = new HandlerThread("DrmManagerClient.EventThread-" + uniqueId);
            eventThread.start();
        }
        new Handler(eventThread.getLooper()).post(() -> acquire(server, asset, form.toString()));
        return DrmManagerClient.ERROR_NONE;
    }

    private void acquire(String server, String asset, String form) {
        ContentValues values = new ContentValues();
        int status;
        String body;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
            status = c.getResponseCode();
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            // No "= N" tail: the player reports this as its generic error.
            fail(asset, values, "Unable to reach the license server: " + e.getMessage(), -1);
            return;
        }
        JsonObject json = null;
        try { json = JsonParser.parseString(body).getAsJsonObject(); } catch (RuntimeException ignored) {}
        if (status == 200 && json != null) {
            values.put("WVLastErrorKey", "OK");
            values.put("WVLicenseTypeKey", json.has("Rights") ? json.get("Rights").getAsString() : "PLAY");
            long seconds = json.has("LicenseDurationSeconds") ? json.get("LicenseDurationSeconds").getAsLong() : 0;
            values.put("WVLicenseDurationRemainingKey", seconds);
            values.put("WVPlaybackElapsedTimeKey", 0L);
            STORE.put(asset, values);
            DrmManagerClient.OnInfoListener info = infoListener;
            if (info != null) info.onInfo(client, new DrmInfoEvent(uniqueId, DrmInfoEvent.TYPE_RIGHTS_INSTALLED, "Rights installed"));
            DrmManagerClient.OnEventListener event = eventListener;
            if (event != null) event.onEvent(client, new DrmEvent(uniqueId, DrmEvent.TYPE_DRM_INFO_PROCESSED, "License acquired") {});
        } else if (json != null && json.has("ObletraStatusCode")) {
            String message = json.has("Message") ? json.get("Message").getAsString() : "";
            fail(asset, values, "License request failed (HTTP " + status + ") " + message, json.get("ObletraStatusCode").getAsInt());
        } else {
            fail(asset, values, "License request failed (HTTP " + status + ")", -1);
        }
    }

    /** WVLastErrorKey ends in " = code" when the server gave one; no other '=' is left in it. */
    private void fail(String asset, ContentValues values, String lastError, int code) {
        values.put("WVLastErrorKey", lastError.replace('=', ':') + (code >= 0 ? " = " + code : ""));
        STORE.put(asset, values);
        DrmManagerClient.OnErrorListener error = errorListener;
        if (error != null) error.onError(client, new DrmErrorEvent(uniqueId, DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED, "Acquire rights failed for " + asset));
    }

    /** The stored constraints of the asset, or null when no rights were ever asked for it. */
    @Implementation
    protected ContentValues getConstraints(String path, int action) {
        if (path == null || path.isEmpty() || action < DrmStore.Action.DEFAULT || action > DrmStore.Action.DISPLAY) throw new IllegalArgumentException("Given usage or path is invalid/null");
        ContentValues values = STORE.get(path);
        return values == null ? null : new ContentValues(values);
    }

    @Implementation
    protected void close() {
        if (eventThread != null) eventThread.quitSafely();
    }

    @Implementation
    protected void release() { close(); }

    /**
     * finalize does nothing here, whereas the platform class closes the client when it is
     * collected.
     */
    @Implementation
    protected void finalize() {}

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
