/*
 * Letterboxes or pillarboxes a player view so the video fits the physical screen at its own aspect
 * ratio. fitVideoToView compares the video and screen width-to-height ratios and rewrites the
 * view's layout width and height. It returns x and y offsets that centre the view, which the
 * caller must apply.
 */
package com.Obletra.VideoPlayer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerView;

public class ResolutionHelpers {

    private static final String TAG = "ResolutionHelpers";

    @SuppressLint("NewApi")
    public static Pair<Float, Float> fitVideoToView(Context context, int videoWidth, int videoHeight, PlayerView surfaceView) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();

        // getRealMetrics gives the full physical display size, including areas covered by system
        // bars.
        display.getRealMetrics(metrics);

        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // These divisions are in double, so a zero videoHeight gives Infinity or NaN rather than
        // an exception; a NaN ratio fails both comparisons below.
        double videoRatio = (double)videoWidth/(double)videoHeight;
        double screenRatio = (double) screenWidth/(double)screenHeight;

        float viewX = surfaceView.getX();
        float viewY = surfaceView.getY();

        Logger.info(TAG, "MediaPlayerWrapper: videoWidth = " + videoWidth + " videoHeight = " + videoHeight + " videoRatio: " + videoRatio);
        Logger.info(TAG, "MediaPlayerWrapper: screenWidth = " + screenWidth + " screenHeight = " + screenHeight + " screenRatio: " + screenRatio);

        ViewGroup.LayoutParams surfaceViewLayoutParams = surfaceView.getLayoutParams();

        // For video wider than the screen: full width, scaled height, centred vertically. For
        // example, 1920x1080 on a 1080x1920 screen gives 1.78 > 0.5625, height (int)(1080/1.78) =
        // 607, and y = (1920-607)/2 = 656.
        if(videoRatio > screenRatio) {
            surfaceViewLayoutParams.width = screenWidth;
            surfaceViewLayoutParams.height = (int) (screenWidth / videoRatio);
            viewY = (screenHeight - surfaceViewLayoutParams.height) / 2;
        }
        else if(videoRatio < screenRatio) {
            // For video taller than the screen: full height, scaled width, centred horizontally.
            // With equal ratios neither branch runs, the sizes stay unchanged and the view's
            // current position is returned.
            surfaceViewLayoutParams.width = (int) (videoRatio * screenHeight);
            surfaceViewLayoutParams.height = screenHeight;
            viewX = (screenWidth - surfaceViewLayoutParams.width) / 2;
        }

        Logger.info(TAG, String.format("MediaPlayerWrapper: surfaceViewLayoutParams.width = %d surfaceViewLayoutParams.height = %d", surfaceViewLayoutParams.width, surfaceViewLayoutParams.height));

        surfaceView.setLayoutParams(surfaceViewLayoutParams);

        // Negative offsets, such as from a view already shifted off-screen, are clamped to 0.
        if(viewY < 0)
            viewY = 0;

        if(viewX < 0)
            viewX = 0;

        return new Pair<>(viewX, viewY);
    }

}
