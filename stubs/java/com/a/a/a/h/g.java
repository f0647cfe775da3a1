// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.h;

import android.os.Handler;
import android.os.Looper;

import com.a.a.a.g.k;

import java.io.IOException;

/** Fetches a URL on a background thread, parses it there, and hands the result to b_2 on a Looper. */
public final class g<T> {
    public interface a_2<T> {
        T a(String url, byte[] data) throws IOException;
    }

    public interface b_2<T> {
        void a(T result);

        void a(IOException e);
    }

    private final String u;
    private final k s;
    private final a_2<T> p;

    public g(String url, k source, a_2<T> parser) {
        u = url;
        s = source;
        p = parser;
    }

    public void a(Looper looper, b_2<T> callback) {
        Handler h = new Handler(looper);
        new Thread(() -> {
            Runnable r;
            try {
                T v = p.a(u, s.a(u));
                r = () -> callback.a(v);
            } catch (IOException | RuntimeException e) {
                IOException x = e instanceof IOException ? (IOException) e : new IOException(e);
                r = () -> callback.a(x);
            }
            h.post(r);
        }, "Loader:" + u).start();
    }
}
