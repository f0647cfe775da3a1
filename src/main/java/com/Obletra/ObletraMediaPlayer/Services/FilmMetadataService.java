/*
 * Fetches Chromecast metadata for one content id off the main thread. Calling execute with the id
 * runs doInBackground, which calls getMetadata to GET the metadata path under the base URL and
 * parse the JSON. Any exception there is printed and yields null. onPostExecute then hands the
 * result, possibly null, to the callback on the main thread.
 */
package com.Obletra.ObletraMediaPlayer.Services;

import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.Obletra.ObletraMediaPlayer.Models.ChromecastMetadata;
import com.Obletra.VideoPlayer.network.ServiceCallback;
import com.Obletra.VideoPlayer.Logger;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

public class FilmMetadataService extends AsyncTask<Integer, Void, ChromecastMetadata> {
    private static final String TAG = "FilmMetadataService";
    private String _baseUrl;
    private ServiceCallback<ChromecastMetadata> _chromecastMetadataServiceEvent;

    public FilmMetadataService(String baseUrl, ServiceCallback<ChromecastMetadata> serviceEvent){
        _baseUrl = baseUrl;
        _chromecastMetadataServiceEvent = serviceEvent;
    }

    public ChromecastMetadata getMetadata(int contentId) throws IOException {
        String requestUrl = buildRequestUrl(contentId);
        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url(requestUrl)
                .build();

        Response response = okHttpClient.newCall(request).execute();
        // The body is read before the status is checked, so an error response's body is consumed
        // and then discarded when the exception is thrown.
        String json = response.body().string();
        // A failing status throws, so doInBackground returns null.
        if (!response.isSuccessful()) {
            throw new IOException("Status code " + response.code());
        }

        // UPPER_CAMEL_CASE maps capitalised JSON keys onto lower camel case fields, so a key
        // ContentId would fill a field named contentId.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        return gson.fromJson(json, ChromecastMetadata.class);
    }

    private String buildRequestUrl(int contentId){
        if (_baseUrl != null){
            Logger.debug(TAG, "Building request url...");
            String partialUrl = "/services/s3services/video/chromecastmetadata/?contentId=";
            // The path starts with a slash, so the base is expected to end without one. contentId
            // 42 yields a URL ending in chromecastmetadata/?contentId=42.
            String requestUrl = _baseUrl.concat(partialUrl + contentId);
            Logger.debug(TAG, "Request url: " + requestUrl);
            return requestUrl;
        }
        else{
            Logger.error(TAG, "baseUrl is null");
            return null;
        }
    }

    @Override
    protected ChromecastMetadata doInBackground(Integer... params) {
        ChromecastMetadata result = null;
        try{
            result = getMetadata(params[0]);
            Logger.debug(TAG, "doInBackground called returning metadata:" + result.toString());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ChromecastMetadata result) {
        super.onPostExecute(result);
        _chromecastMetadataServiceEvent.onServiceEvent(result);
    }
}
