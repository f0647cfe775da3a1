/*
 * Turns play info and tracking events into JSON bodies and sends each as a fire-and-forget POST on
 * a new thread, all sharing one OkHttpClient. Both public methods choose a URL the same way, the
 * constructor's URL when set and otherwise the argument. They then pass the body to post, which
 * drops it when neither URL is present.
 */
package com.Obletra.VideoPlayer.network;

import android.text.TextUtils;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerSettings;
import com.Obletra.VideoPlayer.language.StreamInfo;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts play info and tracking events as upper camel JSON, each on its own background thread, so
 * it may be called from any thread. The body is built on the calling thread, so later changes to
 * the passed objects are not sent. Failures are only logged.
 */
public class PlayInfoPoster {
    private static final String TAG = "PlayInfoPoster";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared Gson, so StreamInfo fields go out as Url, MimeType, Width and Height; a Gson
     * instance may be used from several threads at once.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    /**
     * Shared by every post thread of this instance, so they reuse one connection pool.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final String postPlaybackInfoUrl;
    private final String postTrackingEventUrl;

    /**
     * A non-empty URL given here replaces the one passed to the matching post method.
     */
    public PlayInfoPoster(String postPlaybackInfoUrl, String postTrackingEventUrl) {
        this.postPlaybackInfoUrl = postPlaybackInfoUrl;
        this.postTrackingEventUrl = postTrackingEventUrl;
    }

    /**
     * Sends {"Url","MimeType","Width","Height"}: url, device id, position in seconds, content id.
     */
    public void postPlayInfo(String url, StreamInfo info) {
        // Example: with postPlaybackInfoUrl "" and url X the body goes to X; with
        // postPlaybackInfoUrl Y it goes to Y whatever url is.
        post(TextUtils.isEmpty(postPlaybackInfoUrl) ? url : postPlaybackInfoUrl, GSON.toJson(info));
    }

    /**
     * Sends the event's values, not the settings object itself, which holds a Context.
     */
    public void postTrackingEvent(String url, PlayerSettings event) {
        // LinkedHashMap keeps insertion order, so the JSON keys appear as listed; Gson leaves out
        // map entries whose value is null by default.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("Title", event.getTitle());
        values.put("Language", event.getLanguage());
        values.put("Referrer", event.getReferrer());
        values.put("Cookie", event.getCookie());
        values.put("Origin", event.getOrigin());
        values.put("Token", event.getToken());
        values.put("LastError", event.getLastError());
        values.put("UserAgent", event.getUserAgent());
        values.put("RetryCount", event.getRetryCount());
        post(TextUtils.isEmpty(postTrackingEventUrl) ? url : postTrackingEventUrl, GSON.toJson(values));
    }

    private void post(final String url, final String json) {
        // Checked on the calling thread, so no thread is started for a body with nowhere to go.
        if (TextUtils.isEmpty(url)) {
            Logger.warn(TAG, "No url to post to. Dropping " + json);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
                // try-with-resources closes the response so its connection returns to the shared
                // client's pool.
                try (Response response = okHttpClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        Logger.warn(TAG, "Post to " + url + " returned a status code of " + response.code());
                    }
                } catch (Exception ex) {
                    // Network errors end here and are neither retried nor reported to the caller.
                    Logger.warnWithCause(TAG, "Post to " + url + " failed.", ex);
                }
            }
        }, TAG).start();
    }
}
