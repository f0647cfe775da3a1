/*
 * Posts a JSON request body to a URL off the main thread and turns the JSON reply into
 * ContentPlaybackDetails. Callers pass the URL and the body as the two execute arguments.
 * doInBackground sends them through post, parses the reply with upper camel case naming and
 * returns null on any exception. onPostExecute logs the outcome and always passes the result, null
 * or not, to the callback on the main thread.
 */
package com.Obletra.ObletraMediaPlayer.Services;

import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.Obletra.ObletraMediaPlayer.Models.ContentPlaybackDetails;
import com.Obletra.VideoPlayer.network.ServiceCallback;
import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerEventListener;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Locale;

public class PlaybackDetailsService  extends AsyncTask<String, Integer, ContentPlaybackDetails> {

    private static final String TAG = "PlaybackDetailsService";
    /**
     * Sent as the request's content type, declaring the body as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created in the constructor and used by post for the request.
     */
    private OkHttpClient _okHttpClient;
    private ServiceCallback<ContentPlaybackDetails> _playbackDetailsServiceEvent;
    private PlayerEventListener _obletraPlayerClient;

    public PlaybackDetailsService(ServiceCallback<ContentPlaybackDetails> serviceEvent, PlayerEventListener obletraPlayer){
        _okHttpClient = new OkHttpClient();
        _playbackDetailsServiceEvent = serviceEvent;
        _obletraPlayerClient = obletraPlayer;
    }

    @Override
    protected ContentPlaybackDetails doInBackground(String... params) {
        ContentPlaybackDetails result = null;
        try{
            // params[0] is the target URL and params[1] the JSON body. Passing fewer than two
            // arguments throws, which ends as null.
            String json = post(params[0], params[1]);
            // Capitalised keys such as ContentUrl in the reply fill the lower camel case fields
            // contentUrl, drmType and productNumber.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
            result = gson.fromJson(json, ContentPlaybackDetails.class);
        }catch(Exception ex) {
            Logger.warnWithCause(TAG, "doInBackground: Exception occurred. Returning null.", ex);
        }
        return result;
    }

    @Override
    protected void onPostExecute(ContentPlaybackDetails result) {

        if (result == null){
            Logger.debug(TAG, "ContentPlaybackDetails returned null.");
        }else{
            Logger.debug(TAG, result.toString() );
        }
        _playbackDetailsServiceEvent.onServiceEvent(result);
    }

    private  String post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Logger.debug(TAG, String.format(Locale.US, "Sending request to url %s", url));
        Response response = _okHttpClient.newCall(request).execute();

        // Duration between sending the request and receiving the response
        Logger.debug(TAG, "Request took " + String.valueOf(response.receivedResponseAtMillis() - response.sentRequestAtMillis()) + "ms to complete.");

        // A failing status throws, so doInBackground returns null.
        if (!response.isSuccessful()){
            Logger.warn(TAG, String.format(Locale.US, "Request to %s returned a status code of %d", url, response.code()));
            throw new IOException("Status code " + response.code());
        }

        // Only reached on a success status, so the body string returned here is the payload that
        // gets parsed.
        return response.body().string();

    }

}
