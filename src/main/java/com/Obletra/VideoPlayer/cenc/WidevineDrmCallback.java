/*
 * Carries out the two network requests the player's DRM layer asks for: a provisioning request
 * fetched through t.a and a license request POSTed with sendRequest. The license URL, portal key
 * and handler are fixed at construction and shared by every call. A failed license request does
 * not throw; it posts an error message to the handler and still returns whatever body the server
 * sent.
 */
package com.Obletra.VideoPlayer.cenc;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.Obletra.VideoPlayer.Logger;
import com.a.a.a.g_2;
import com.a.a.a.h.t;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Callback which makes the media drm requests for the ExoPlayer.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WidevineDrmCallback implements com.a.a.a.d.h {

    private String licenseUrl;
    private String portalKey;
    /**
     * Receives message code 4 when a license request fails, so it must be non-null whenever that
     * can happen.
     */
    private Handler handler;

    /**
     *
     * @param url the Widevine license server url to request licences from
     * @param key the portal key to send with the license request
     * @param handler the handler to use for callbacks
     */
    public WidevineDrmCallback(String url, String key, Handler handler) {
        licenseUrl = url;
        portalKey = key;
        this.handler = handler;
    }

    @Override
    public byte[] a(UUID uuid, com.a.a.a.d.d.c_2 request) throws IOException {
        Logger.info("MediaDrmCallback","executeProvisionRequest() called");
        // The signed request bytes are decoded with the platform default charset and appended as a
        // query parameter to the URL from the request.
        String url = request.b() + "&signedRequest=" + new String(request.a(),
                Charset.defaultCharset());
        Logger.debug("MediaDrmCallback","Provision request url: " + url);
        return t.a(url, null, null);
    }

    @Override
    public byte[] a(UUID uuid, com.a.a.a.d.d.a_2 request) throws IOException {
        String url = request.b();
        // A scheme UUID other than com.a.a.a.d.i.a is only logged; the request still goes out the
        // same way.
        if (!uuid.equals(com.a.a.a.d.i.a)) {
            Logger.verbose("MediaDrmCallback", "Non Widevine request received.");
        }
        // A null or empty URL in the request falls back to the configured license URL.
        if(TextUtils.isEmpty(url)) {
            url = licenseUrl;
        }
        HashMap<String, String> headers = new HashMap<>();
        // The portal key goes out as a header on every license request.
        headers.put("SWANKPORTAL", portalKey);
        Logger.verbose("MediaDrmCallback", String.format("Widevine License Url: %s", url));
        LicenseResponse lr = sendRequest(url, request.a(), headers);
        if(!lr.isSuccess()){
            int errorCode = lr.getStatusCode();
            // A positive status code is put into the message text; any other value is reported as
            // code 699.
            if(errorCode > 0) {
                Logger.debug("MediaDrmCallback", String.format("ObletraStatusCode value is %d", errorCode));
                handler.obtainMessage(4, new g_2(String.format("Error Starting Video: Error Code %d", errorCode))).sendToTarget();
            } else {
                Logger.debug("MediaDrmCallback",  "ObletraStatusCode value is unknown. 699.");
                handler.obtainMessage(4, new g_2("Error Starting Video: Error Code 699")).sendToTarget();
            }
        }
        // The body is returned even after a failure, so the caller gets the server's error bytes,
        // or an empty array, instead of an exception.
        return lr.getBody();
    }

    private static LicenseResponse sendRequest(String url,  byte[] postBody, Map<String,String> headers) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(postBody != null);
            connection.setDoInput(true);
            if(headers != null) {
                for (Map.Entry<String, String> property : headers.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if(postBody != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(postBody);
                } finally {
                    out.close();
                }
            }
            // Status 400 and above reads the error stream so the error body can still be returned.
            boolean isFailure = connection.getResponseCode() >= 400;
            InputStream inputStream = isFailure ? connection.getErrorStream() : connection.getInputStream();
            // A failure with no body has no error stream.
            if (inputStream == null) {
                return new LicenseResponse(!isFailure, new byte[0]);
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int read;
                byte[] data = new byte[1024];
                while ((read = inputStream.read(data)) != -1) {
                    buffer.write(data, 0, read);
                }
                return new LicenseResponse(!isFailure, buffer.toByteArray());
            } finally {
                inputStream.close();
            }
        } finally {
            // Disconnect runs on every path, including exceptions thrown while connecting, writing
            // or reading.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
