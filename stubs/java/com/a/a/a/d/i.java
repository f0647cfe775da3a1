// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.d;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * DRM session manager over the stand-in device (security level L3). The first renderer that opens it asks
 * the callback, off the calling thread, for a license for the manifest's ContentProtection data; a
 * non-empty reply that is not an error JSON (one with an ObletraStatusCode) loads the keys.
 */
public final class i<T extends e> {
    public static final UUID a = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    public interface a_2 {
        void a();

        void a(Exception e);
    }

    private final Handler handler, eventHandler;
    private final h callback;
    private final a_2 listener;
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean opened, keys;
    private Exception error;

    private i(Looper looper, h callback, Handler eventHandler, a_2 listener) {
        handler = new Handler(looper);
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.listener = listener;
    }

    public static i<e> a(Looper looper, h callback, HashMap<String, String> optionalKeyRequestParameters,
                         Handler eventHandler, a_2 eventListener) throws j {
        return new i<>(looper, callback, eventHandler, eventListener);
    }

    /** A device property. */
    public String b(String name) {
        return "securityLevel".equals(name) ? "L3" : null;
    }

    /** Opens the session for initData; changed runs on the looper once the keys load or fail. */
    public void a(byte[] initData, Runnable changed) {
        if (keys || error != null) {
            handler.post(changed);
            return;
        }
        waiting.add(changed);
        if (opened) return;
        opened = true;
        new Thread(() -> {
            Exception failure;
            try {
                byte[] reply = callback.a(a, new d.a_2(initData, null));
                failure = refusal(reply);
            } catch (Exception e) {
                failure = e;
            }
            Exception f = failure;
            handler.post(() -> loaded(f));
        }, "DrmSession").start();
    }

    /** The error that ended the session, or null. */
    public Exception c() {
        return error;
    }

    /** Whether the keys are loaded. */
    public boolean d() {
        return keys;
    }

    private void loaded(Exception failure) {
        error = failure;
        keys = failure == null;
        if (eventHandler != null && listener != null) {
            eventHandler.post(() -> {
                if (failure == null) listener.a();
                else listener.a(failure);
            });
        }
        for (Runnable r : waiting) r.run();
        waiting.clear();
    }

    private static Exception refusal(byte[] reply) {
        if (reply == null || reply.length == 0) return new IllegalStateException("Empty license reply");
        String body = new String(reply, StandardCharsets.UTF_8);
        try {
            if (new JSONObject(body).has("ObletraStatusCode")) return new IllegalStateException("License refused: " + body);
        } catch (JSONException notJson) {
            // A license, not an error body.
        }
        return null;
    }
}
