/*
 * Tests three player parts under Robolectric: how MediaPlayerWrapper turns errors into reports,
 * the remaining-time text of CountdownController, and which buttons CustomMediaController adds.
 * The fragment's static instance is shared state. Creating a fragment sets it, and the
 * controller's buttons depend on it, so it is cleared after every test.
 */
package com.Obletra.VideoPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void clearInstance() {
        // Without this reset, a fragment made in one test would change the buttons another test
        // sees.
        ObletraPlayerFragment.instance = null;
    }

    @Test
    public void mediaPlayerErrorsAreReportedAs523WithTheirCause() {
        List<String> reported = new ArrayList<>();
        MediaPlayerWrapper wrapper = new MediaPlayerWrapper(activity, null);
        wrapper.setErrorListener(new PlayerControl.ErrorListener() {
            @Override
            public void onStreamError(String title, boolean fatal, Boolean drm) {
                reported.add(title + "|" + fatal + "|" + drm);
            }

            @Override
            public void onDrmError(DrmError error) {
                reported.add("drm");
            }
        });
        // Only this call returns false, yet it is still reported. The reports follow the call
        // order, and MEDIA_ERROR_IO (-1004) has no text of its own, so it shows as unknown error.
        assertFalse(wrapper.onError(null, -38, 0));
        assertTrue(wrapper.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, -7));
        assertTrue(wrapper.onError(null, 1, MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK));
        assertTrue(wrapper.onError(null, 1, MediaPlayer.MEDIA_ERROR_TIMED_OUT));
        assertTrue(wrapper.onError(null, 1, MediaPlayer.MEDIA_ERROR_IO));
        String p = "Error Playing Video: Error Code 523\nAndroid MediaPlayer Error, ";
        assertEquals(Arrays.asList(p + "unknown error: (-38)|false|null",
                p + "Server Died: -7|false|null",
                p + "Not valid for progressive playback: |false|null",
                p + "Timeout occurred.|false|null",
                p + "unknown error: -1004|false|null"), reported);

        // A callback from another MediaPlayer than the wrapper's is ignored.
        assertTrue(wrapper.onError(new MediaPlayer(), -38, 0));
        // The count stays at five: the callback from the other player returns true and adds no
        // report.
        assertEquals(5, reported.size());
    }

    @Test
    public void countdownShowsTheRemainingTimeAsMinutesAndSeconds() throws Exception {
        // times holds {duration, position} in ms and is read through the overrides, so the
        // duration can change between checks.
        int[] times = {95000, 20000};
        MediaPlayerWrapper host = new MediaPlayerWrapper(activity, null) {
            @Override public int getDuration() { return times[0]; }
            @Override public int getCurrentPosition() { return times[1]; }
        };
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        CountdownController countdown = new CountdownController(activity, host);
        countdown.attachTo(container);
        TextView text = (TextView) container.getChildAt(0);
        assertEquals(View.GONE, text.getVisibility());
        try {
            // 95000 - 20000 = 75000 ms left, shown as 01:15 with two spaces on each side.
            assertEquals("  Your video will start in 01:15  ", await(countdown, text));
            // Whole hours drop out: 1:01:15 left shows as 01:15.
            times[0] = 3695000;
            assertEquals("  Your video will start in 01:15  ", await(countdown, text));
        } finally {
            // hide runs in finally so the countdown is stopped even when an assertion fails.
            countdown.hide();
        }
    }

    /**
     * Clears the text, shows the countdown with 60000 and checks that it is visible at once. It
     * then waits up to 200 rounds of 10 ms real sleep plus 10 ms of looper time for text to
     * appear, and returns what it finds, or an empty string after about 2 s.
     */
    private static String await(CountdownController countdown, TextView text) throws InterruptedException {
        text.setText("");
        countdown.show(60000);
        assertEquals(View.VISIBLE, text.getVisibility());
        for (int i = 0; i < 200 && text.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return text.getText().toString();
    }

    /**
     * Returns a NodeList of the given length whose items are all null; the callers only need its
     * length.
     */
    private static NodeList nodes(int n) {
        return new NodeList() {
            @Override public Node item(int index) { return null; }
            @Override public int getLength() { return n; }
        };
    }

    /** Anchors a controller with the three icons; returns the left margin of each icon's button, -1 if absent. */
    private List<Integer> buttons(NodeList subtitles, NodeList videos, List<String> languages) {
        // Three separate drawables let each child ImageView be matched back to the icon it shows.
        Drawable[] icons = {new ColorDrawable(1), new ColorDrawable(2), new ColorDrawable(3)};
        CustomMediaController c = new CustomMediaController(activity);
        c.setSubtitleIcon(icons[0]);
        c.setAudioIcon(icons[1]);
        c.setVolumeIcon(icons[2]);
        c.setSubtitleStreams(subtitles);
        c.setVideoStreams(videos);
        c.setAudioLanguages(languages);
        View anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        // Children are read only after setAnchorView; every input is set before it.
        c.setAnchorView(anchor);
        List<Integer> margins = new ArrayList<>(Arrays.asList(-1, -1, -1));
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            // A child that is not an ImageView, or shows some other drawable, gives -1 and is
            // skipped.
            int icon = v instanceof ImageView ? Arrays.asList(icons).indexOf(((ImageView) v).getDrawable()) : -1;
            if (icon >= 0) margins.set(icon, ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin);
        }
        return margins;
    }

    @Test
    public void mediaControllerAddsSubtitleAudioAndVolumeButtonsAsTheTracksAllow() {
        int dp16 = Utils.dpToPx(16, activity), dp64 = Utils.dpToPx(64, activity);
        // With no fragment instance and no subtitle nodes, no button appears, not even volume.
        assertEquals("no tracks, no fragment", Arrays.asList(-1, -1, -1), buttons(null, nodes(1), Arrays.asList("en")));
        ObletraPlayerFragment.newInstance(activity);
        // One subtitle file is enough; the audio button needs a choice and sits after the CC one.
        assertEquals(Arrays.asList(dp16, dp64, 0), buttons(nodes(1), null, Arrays.asList("en", "fr")));
        ObletraPlayerFragment.instance.setControlsEnabled(false);
        // With no subtitle nodes, the audio button takes the first slot at 16 dp. Two video
        // streams with no language list are enough to offer it.
        assertEquals("controls disabled: no volume", Arrays.asList(-1, dp16, -1), buttons(nodes(0), nodes(2), null));
    }
}
