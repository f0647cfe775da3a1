package com.Obletra.VideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UrlUtils {

    /**
     * Returns null when url is malformed; the exception is only logged.
     */
    public static URL toUrl(String url) {
        URL javaUrl = null;

        try {
            javaUrl = new URL(url);
        } catch(MalformedURLException e) {
            Logger.error("ObletraMediaPlayer","Url exception: " + e.getMessage());
        }

        return javaUrl;
    }

    public static String getOrigin(String url) {
        // Without a path the whole url is the origin.
        int pathStart = url.indexOf('/', "https://".length());
        return pathStart < 0 ? url : url.substring(0, pathStart);
    }

    /**
     * Correct the base url of an asset. Keeps the path of the url, but takes the protocol,
     * host and port from the baseUrl if one is given.
     * @param url The url we requested
     * @param baseUrl The baseUrl, may be null or empty
     * @return The rebuilt url, or the url itself if it cannot be parsed.
     */
    public static String correctBaseUrl(String url, String baseUrl) {
        try {
            URL calledUrl = new URL(url);
            String protocol = calledUrl.getProtocol();
            String host = calledUrl.getHost();
            // A base url's port replaces the url's own, and is -1 (the protocol's default) when the
            // base names none. getFile keeps the query string.
            int port = calledUrl.getPort();
            String path = calledUrl.getFile();

            if (baseUrl != null && !baseUrl.isEmpty()) {
                URL parsedBaseUrl = new URL(baseUrl);
                protocol = parsedBaseUrl.getProtocol();
                host = parsedBaseUrl.getHost();
                port = parsedBaseUrl.getPort();
            }

            URL finalUrl = new URL(protocol, host, port, path);

            return finalUrl.toString();

        } catch (MalformedURLException e) {
            Logger.info("WebServiceHelper", "correctBaseUrl exception: " + e.getMessage());
        }

        return url;
    }

    public static String streamToString(
            InputStream stream, int size) {

        Logger.info("WebServiceHelper", "StringToStream called");

        // size is the read buffer length, not a limit on the total. On IOException the text read
        // so far is returned, and the stream is never closed here. The bytes are decoded once, as
        // UTF-8, so a character split between two reads stays whole.
        byte[] b = new byte[size];
        int n = 0;
        ByteArrayOutputStream stringResult = new ByteArrayOutputStream();
        try {
            while ((n = stream.read(b)) != -1) {
                stringResult.write(b, 0, n);
            }
        } catch (IOException e) {
            Logger.info("WebServiceHelper", "StreamToString exception: " + e.getMessage());
        }

        return new String(stringResult.toByteArray(), StandardCharsets.UTF_8);
    }

}
