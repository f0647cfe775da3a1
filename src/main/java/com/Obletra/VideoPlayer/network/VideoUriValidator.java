/*
 * Answers whether a URL responds by doing one GET on an AsyncTask and delivering the boolean to
 * the callback on the main thread. isReachable is the blocking part and can be called directly
 * from a background thread.
 */
package com.Obletra.VideoPlayer.network;

import android.os.AsyncTask;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControl;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks that a media URL answers. The caller reports a false result.
 */
public class VideoUriValidator {
    private static final String TAG = "VideoUriValidator";

    public VideoUriValidator() {
    }

    /**
     * Call on the main thread; the result comes back there: true for a status under 400.
     */
    public void validateUri(final String url, PlayerControl.ErrorListener errorListener,
                            final ServiceCallback<Boolean> callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A new AsyncTask is built per call, so one validator can validate repeatedly.
                return isReachable(url);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                callback.onServiceEvent(result);
            }
        }.execute();
    }

    /**
     * Blocks on the network. Only the status line is read; the body is left unread.
     */
    static boolean isReachable(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            Logger.debug(TAG, "Validating " + url + " returned a status code of " + response.code());
            // OkHttp follows redirects by default, so a redirect is judged by its final status:
            // 200 or 206 gives true, 404 or 500 false.
            return response.code() < 400;
        } catch (Exception ex) {
            Logger.warnWithCause(TAG, "Validating " + url + " failed.", ex);
            return false;
        }
    }
}
