/*
 * Runs one HTTP GET off the main thread, parses the reply body into a DOM Document and hands the
 * result to the callback in onPostExecute. A network error, a non-2xx status or XML that does not
 * parse is logged and becomes null, so the callback is invoked once per execute either way.
 */
package com.Obletra.VideoPlayer.network;

import android.os.AsyncTask;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControl;

import org.w3c.dom.Document;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an XML (SMIL) playlist and parses it. The callback gets the document on the main
 * thread, or null on any failure; the caller reports that.
 */
public class ManifestDownloadTask extends AsyncTask<Void, Void, Document> {
    private static final String TAG = "ManifestDownloadTask";
    private final String url;
    private final ServiceCallback<Document> callback;

    public ManifestDownloadTask(String url, PlayerControl.ErrorListener errorListener, ServiceCallback<Document> callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Document doInBackground(Void... params) {
        // try-with-resources closes the response, and with it the body stream, once parsing
        // finishes or fails.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                // Thrown so that a bad status takes the same logged null path as every other
                // failure.
                throw new IOException("Status code " + response.code());
            }
            // The parser reads the encoding from the XML declaration.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(response.body().byteStream());
        } catch (Exception ex) {
            Logger.warnWithCause(TAG, "Loading playlist " + url + " failed. Returning null.", ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Document result) {
        callback.onServiceEvent(result);
    }
}
