package com.Obletra.VideoPlayer.cenc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.ResourceIds;
import com.Obletra.VideoPlayer.language.PlayerComponents;
import com.a.a.a.h_2;

import java.util.List;

/**
 * Subtitle Track functions.
 *
 */
class TextTrackUtils {
    /**
     * Builds the subtitle renderer and shows the caption views.
     * @param mpd the parsed manifest
     * @param captionViews text views to use to render captions
     * @param loadControl the load control shared with the other sample sources
     * @param eventHandler the handler for the sample source's events
     * @param userAgent the user agent for the subtitle requests
     * @param context the app context
     * @param components player components
     * @return subtitle renderer
     */
    static com.a.a.a.f.g buildSubtitleRenderer(com.a.a.a.c.a.d mpd,
                                               TextView[] captionViews,
                                               com.a.a.a.k loadControl,
                                               Handler eventHandler,
                                               String userAgent,
                                               Context context,
                                               final PlayerComponents components) {
        // components may be null; the chunk source listener then passed to ChunkSourceForwarder is
        // null as well.
        com.a.a.a.b.f.a_2 chunkSourceListener = components != null ? components.getChunkSourceListener() : null;
        com.a.a.a.g.k dataSource = new com.a.a.a.g.k(userAgent, null);
        com.a.a.a.c.e trackSelector = com.a.a.a.c.e.b();
        com.a.a.a.b.j.c_2 formatEvaluator = new com.a.a.a.b.j.c_2();
        com.a.a.a.c.a_2 chunkSource = new com.a.a.a.c.a_2(mpd, trackSelector, dataSource, formatEvaluator);
        com.a.a.a.b.f sampleSource = new com.a.a.a.b.f(chunkSource, loadControl, 131072, eventHandler, new ChunkSourceForwarder(chunkSourceListener), 2);
        ((LinearLayout) captionViews[0].getParent()).setVisibility(View.VISIBLE);
        // Colors are applied once here when the renderer is built, not on each cue.
        for (TextView captionView : captionViews) {
            captionView.setBackgroundColor(ContextCompat.getColor(context, ResourceIds.Color.subtitleBackgroundColor));
            captionView.setTextColor(ContextCompat.getColor(context, ResourceIds.Color.subtitleTextColor));
        }
        com.a.a.a.f.f textRendererCueListener = createCueListener(captionViews);
        // Cue callbacks set text on TextViews, which Android allows only on the main thread, so
        // the main looper is handed over for those callbacks.
        Looper callbackLooper = context.getMainLooper();
        return new com.a.a.a.f.g(sampleSource, textRendererCueListener, callbackLooper, new com.a.a.a.f.d.e());
    }

    /**
     * Turns off the player's track of the given type.
     * @param player exo-player
     * @param trackType the track type (2: text)
     */
    public static void disableTrack(h_2 player, int trackType){
        // select no track of that type
        player.b(trackType, -1);
    }

    /**
     * Builds the listener that shows cue text in the caption views.
     * @param captionViews the text views to use to render captions for this cue
     * @return the text rendering listener
     */
    private static com.a.a.a.f.f createCueListener(final TextView[] captionViews) {
        // Each cue event first hides every caption view, so an empty cue list clears the captions
        // on screen.
        return new com.a.a.a.f.f() {
            @Override
            public void a(List<com.a.a.a.f.a_2> cues) {
                // cues must be non-null; its size is read before any other check.
                Logger.debug("TextTrackUtils", String.format("TextRenderer onCues - Number of cues: %d", cues.size()));
                if (captionViews == null) return;
                // clear out old captions
                for (TextView captionView : captionViews) {
                    captionView.setVisibility(View.INVISIBLE);
                }
                if (cues.size() > 0) {
                    // Only the first cue is shown, and any others are ignored. Its text is split
                    // on newlines, one line per caption view.
                    String text = cues.get(0).a.toString();
                    String[] lines = text.split("\n");
                    // Extra lines are dropped. For example, three lines with two views show only
                    // the first two lines.
                    if (lines.length > captionViews.length) {
                        Logger.warn("TextTrackUtils", String.format("More subtitle rows to display than caption views. SubtitleRows: %d CaptionViews: %d", lines.length, captionViews.length));
                    }
                    for (int i = 0; i < lines.length && i < captionViews.length; i++) {
                        String line = lines[i];
                        Logger.verbose("TextTrackUtils", String.format("TextRenderer onCues - Subtitle line %d: %s", i, line));
                        captionViews[i].setText(line);
                        captionViews[i].setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }
}
