/*
 * Turns a settings endpoint into a PlaybackParams map. fetchSettings stores the callback and runs
 * the AsyncTask with the base URL. doInBackground rebuilds the URL with UrlUtils.correctBaseUrl,
 * GETs it and copies each top-level JSON member into the map. onPostExecute then delivers the map
 * or null. As an AsyncTask, an instance can be executed only once.
 */
package com.Obletra.VideoPlayer.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlaybackParams;
import com.Obletra.VideoPlayer.PlayerControl;
import com.Obletra.VideoPlayer.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the player settings, a flat JSON object, and hands each member back as a string. The
 * callback gets null when there is no settings URL or the fetch fails; the caller reports that.
 */
public class SettingsFetcher extends AsyncTask<String, Void, PlaybackParams> {
    private static final String TAG = "SettingsFetcher";
    private final String settingsUrl;
    private ServiceCallback<PlaybackParams> callback;

    public SettingsFetcher(String settingsUrl, PlayerControl.ErrorListener listener) {
        this.settingsUrl = settingsUrl;
    }

    /**
     * Call on the main thread. The settings URL keeps its path but takes its host from baseUrl.
     */
    public void fetchSettings(String baseUrl, ServiceCallback<PlaybackParams> callback) {
        this.callback = callback;
        execute(baseUrl);
    }

    @Override
    protected PlaybackParams doInBackground(String... params) {
        if (TextUtils.isEmpty(settingsUrl)) {
            Logger.warn(TAG, "No settings url given.");
            return null;
        }
        // Computed before the try, so the failure log names the URL actually requested.
        String url = UrlUtils.correctBaseUrl(settingsUrl, params[0]);
        try {
            Logger.debug(TAG, "Fetching settings from " + url);
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            String json = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("Status code " + response.code());
            }
            PlaybackParams result = new PlaybackParams();
            // The reply must be a JSON object; an array or primitive makes fromJson throw, and an
            // empty body gives null, so either way the fetch returns null.
            for (Map.Entry<String, JsonElement> entry : new Gson().fromJson(json, JsonObject.class).entrySet()) {
                JsonElement value = entry.getValue();
                // Example: {"A":5,"B":"x","C":[1],"D":null} gives A="5", B="x", C="[1]" and
                // D=null; getAsString drops a string's quotes, while toString keeps nested JSON as
                // text.
                result.put(entry.getKey(), value.isJsonNull() ? null
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return result;
        } catch (Exception ex) {
            Logger.warnWithCause(TAG, "Fetching settings from " + url + " failed. Returning null.", ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(PlaybackParams result) {
        callback.onServiceEvent(result);
    }
}
