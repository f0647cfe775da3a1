/*
 * Reads where a viewer left off. fetchPlayInfo packs the device id, content URL and content id
 * into a StreamInfo request and runs this AsyncTask, which GETs the play info URL with deviceId
 * and contentId query parameters. It then parses the upper camel JSON reply into a StreamInfo. As
 * an AsyncTask, an instance can be executed only once, so each fetch needs a new fetcher.
 */
package com.Obletra.VideoPlayer.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControl;
import com.Obletra.VideoPlayer.UrlUtils;
import com.Obletra.VideoPlayer.language.StreamInfo;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the saved play info of a content item, in the shape PlayInfoPoster posts it: url,
 * mimeType = device id, width = start time in seconds, height = content id. The callback always
 * comes, on the main thread: without a URL, or on failure, it gets the request's own values with
 * width 0.
 */
public class PlayInfoFetcher extends AsyncTask<Void, Void, StreamInfo> {
    private static final String TAG = "PlayInfoFetcher";
    private final String getPlaybackInfoUrl;
    /**
     * baseUrl, request and callback are set by fetchPlayInfo before execute, which is why
     * doInBackground and onPostExecute can rely on them.
     */
    private String baseUrl;
    private StreamInfo request;
    private ServiceCallback<StreamInfo> callback;

    public PlayInfoFetcher(String getPlaybackInfoUrl, PlayerControl.ErrorListener listener) {
        this.getPlaybackInfoUrl = getPlaybackInfoUrl;
    }

    /**
     * Call on the main thread.
     */
    public void fetchPlayInfo(String baseUrl, String deviceId, String contentUrl, int contentId,
                              ServiceCallback<StreamInfo> callback) {
        this.baseUrl = baseUrl;
        this.callback = callback;
        request = new StreamInfo();
        request.setUrl(contentUrl);
        request.setMimeType(deviceId);
        request.setHeight(contentId);
        execute();
    }

    @Override
    protected StreamInfo doInBackground(Void... params) {
        // A null or empty URL skips the network, but the caller still gets a non-null StreamInfo.
        if (TextUtils.isEmpty(getPlaybackInfoUrl)) {
            Logger.debug(TAG, "No play info url given. Starting from the beginning.");
            return request;
        }
        try {
            // Throws when the corrected URL is not http(s), so the catch falls back.
            HttpUrl url = HttpUrl.get(UrlUtils.correctBaseUrl(getPlaybackInfoUrl, baseUrl)).newBuilder()
                    .addQueryParameter("deviceId", request.getMimeType())
                    .addQueryParameter("contentId", String.valueOf(request.getHeight()))
                    .build();
            Logger.debug(TAG, "Fetching play info from " + url);
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // The body is read before the status check, so an error reply's body is consumed too;
            // a non-2xx status then falls back to the request.
            String json = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("Status code " + response.code());
            }
            // UPPER_CAMEL_CASE maps the keys Url, MimeType, Width and Height onto the fields; an
            // empty body parses to null, hence the check below.
            StreamInfo result = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .create().fromJson(json, StreamInfo.class);
            if (result == null) {
                throw new IOException("Empty reply");
            }
            return result;
        } catch (Exception ex) {
            Logger.warnWithCause(TAG, "Fetching play info failed. Starting from the beginning.", ex);
            return request;
        }
    }

    @Override
    protected void onPostExecute(StreamInfo result) {
        callback.onServiceEvent(result);
    }
}
