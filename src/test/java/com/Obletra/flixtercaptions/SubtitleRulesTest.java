/*
 * Tests SubtitleRenderer's parsing of SubRip and WebVTT text into timed cues, its lookup of the
 * cue at a playback position, and the running renderer that fetches a file over HTTP and fills a
 * row of CaptionViews. Times are in milliseconds. The fixtures mix CRLF and LF endings, inline
 * tags, an unparseable timing, a header, a note and a cue id, so each parsing rule has its own
 * case.
 */
package com.Obletra.flixtercaptions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleRulesTest {
    /**
     * Cue 3's seconds field is not numeric, so that whole cue must be dropped while cues 2 and 4
     * survive. Cue 4 starts at 3,600,000 + 250 = 3,600,250 ms.
     */
    private static final String SRT = "1\r\n00:00:01,000 --> 00:00:04,000\r\n<i>Hello</i> there\r\n\r\n"
            + "2\r\n00:00:05,000 --> 00:01:08,500\r\nLine one\r\nLine <b>two</b>\r\n\r\n"
            + "3\r\n00:00:xx,000 --> 00:00:12,000\r\nBad timing\r\n\r\n"
            + "4\r\n01:00:00,250 --> 01:00:02,000\r\nLate\r\n";
    /**
     * The first cue uses the short minutes:seconds form (00:01.500 is 1,500 ms) followed by cue
     * settings; the second is preceded by an identifier line.
     */
    private static final String VTT = "WEBVTT - header\n\nNOTE no cue here\n\n"
            + "00:01.500 --> 00:02.000 align:start position:10%\n<v Anna>Short form</v>\n\n"
            + "cue-id\n00:00:03.000 --> 00:00:04.000\nWith id\n";

    @Test
    public void subRipCuesKeepTheirLinesWithoutTagsAndBadTimingsAreSkipped() {
        List<SubtitleRenderer.Cue> cues = SubtitleRenderer.parse(SRT);
        assertEquals(3, cues.size());
        assertEquals(1000, cues.get(0).start);
        assertEquals(4000, cues.get(0).end);
        assertArrayEquals(new String[] {"Hello there"}, cues.get(0).lines);
        assertEquals(68500, cues.get(1).end);
        assertArrayEquals(new String[] {"Line one", "Line two"}, cues.get(1).lines);
        assertEquals(3600250, cues.get(2).start);
    }

    @Test
    public void webVttSkipsHeaderNotesAndIdsAndIgnoresCueSettings() {
        List<SubtitleRenderer.Cue> cues = SubtitleRenderer.parse(VTT);
        assertEquals(2, cues.size());
        assertEquals(1500, cues.get(0).start);
        assertEquals(2000, cues.get(0).end);
        assertArrayEquals(new String[] {"Short form"}, cues.get(0).lines);
        assertEquals(3000, cues.get(1).start);
        assertArrayEquals(new String[] {"With id"}, cues.get(1).lines);
        assertEquals(0, SubtitleRenderer.parse("").size());
    }

    @Test
    public void aCueCoversItsStartButNotItsEnd() {
        List<SubtitleRenderer.Cue> cues = SubtitleRenderer.parse(SRT);
        // Start is inclusive and end exclusive: 4000 lies in the gap before cue 2 starts at 5000,
        // so nothing is found there.
        assertNull(SubtitleRenderer.find(cues, 999));
        assertSame(cues.get(0), SubtitleRenderer.find(cues, 1000));
        assertSame(cues.get(0), SubtitleRenderer.find(cues, 3999));
        assertNull(SubtitleRenderer.find(cues, 4000));
        assertSame(cues.get(1), SubtitleRenderer.find(cues, 5000));
    }

    @Test
    public void rendererShowsTheCueLinesInTheViewsAsPlaybackPassesThem() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(SRT));
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        // The parent starts hidden, and start must make it visible at once, before any download
        // finishes.
        parent.setVisibility(View.GONE);
        CaptionView[] views = new CaptionView[4];
        for (int i = 0; i < 4; i++) parent.addView(views[i] = new CaptionView(activity, null));
        // A one-element array lets the lambda read a position the test changes later; 5500 falls
        // inside cue 2.
        int[] position = {5500};
        SubtitleRenderer renderer = new SubtitleRenderer();
        try {
            renderer.start(() -> position[0], views, server.url("/subs_en.srt").toString());
            assertEquals(View.VISIBLE, parent.getVisibility());
            // The fetch runs off the main thread. Each round sleeps in real time and advances the
            // paused main looper by 200 ms, for up to 100 rounds, until the first view shows.
            for (int i = 0; i < 100 && views[0].getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            assertEquals("Line one", views[0].getText().toString());
            assertEquals("Line two", views[1].getText().toString());
            assertEquals(View.VISIBLE, views[1].getVisibility());
            assertEquals(View.INVISIBLE, views[2].getVisibility());

            // 4500 is after cue 1 ends at 4000 and before cue 2 starts, so every view must be
            // hidden.
            position[0] = 4500;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(View.INVISIBLE, views[0].getVisibility());

            position[0] = 1000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("Hello there", views[0].getText().toString());
            assertEquals(View.VISIBLE, views[0].getVisibility());
            assertEquals(View.INVISIBLE, views[1].getVisibility());

            // stop hides the views, and the second call in finally must be harmless.
            renderer.stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(View.INVISIBLE, views[0].getVisibility());
        } finally {
            renderer.stop();
            server.shutdown();
        }
    }
}
