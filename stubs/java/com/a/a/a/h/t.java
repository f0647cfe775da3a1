// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.h;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/** HTTP helpers. */
public final class t {
    private t() {
    }

    /** POSTs data (none when null) with the headers and returns the response body. */
    public static byte[] a(String url, byte[] data, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        if (headers != null) for (Map.Entry<String, String> e : headers.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
        return a(c, data);
    }

    /** Sends data if any, then reads the whole body; an HTTP status of 400 or more is an IOException. */
    public static byte[] a(URLConnection c, byte[] data) throws IOException {
        try {
            if (data != null) {
                c.setDoOutput(true);
                try (OutputStream o = c.getOutputStream()) {
                    o.write(data);
                }
            }
            if (c instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) c).getResponseCode();
                if (code >= 400) throw new IOException("HTTP " + code + " from " + c.getURL());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (c instanceof HttpURLConnection) ((HttpURLConnection) c).disconnect();
        }
    }
}
