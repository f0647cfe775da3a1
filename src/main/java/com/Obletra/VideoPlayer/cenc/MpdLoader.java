/*
 * Creates a new parser, data source and loader for manifestUrl on each call and hands looper and
 * callback to loader.a. It uses the same user-agent text as CencPlayer.
 */
package com.Obletra.VideoPlayer.cenc;

import android.content.Context;
import android.os.Looper;

public class MpdLoader {

    public static void loadManifest(String manifestUrl, com.a.a.a.h.g.b_2<com.a.a.a.c.a.d> callback, Context context, Looper looper) {
        String userAgent = CencUtils.getUserAgent(context, "ObletraMediaPlayer");
        com.a.a.a.c.a.e mpdParser = new com.a.a.a.c.a.e();
        com.a.a.a.g.l manifestDataSource = new com.a.a.a.g.l(context, userAgent);
        com.a.a.a.h.g<com.a.a.a.c.a.d> loader = new com.a.a.a.h.g<>(manifestUrl, manifestDataSource, mpdParser);
        loader.a(looper, callback);
    }
}
