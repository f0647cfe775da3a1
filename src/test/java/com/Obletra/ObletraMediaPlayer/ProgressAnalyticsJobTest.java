/*
 * Covers the two paths that playback progress takes. With a 1 s listener, offsets reach the client
 * and positions are posted to the play info service. A single PlayComplete tracking event is also
 * sent near the end. A second case seeds a saved position, checks that playback resumes there, and
 * checks that a lifecycle pause posts the current position and a resume continues from it. The
 * backend's recorded play info is keyed by device id and content id, dev1 and 42 by default.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.ObletraPlayerFragment;
import com.Obletra.VideoPlayer.PlayerView;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Progress reaches the client and the play info service; one PlayComplete; pausing keeps the position. */
public class ProgressAnalyticsJobTest extends JobTestSupport {

    @Test
    public void progressPlayInfoAndOnePlayCompleteNearTheEnd() {
        play("movie.mp4", "title=Movie");
        PlayerView view = feature();
        awaitPlaying(view);
        // The interval is 30 s; a client may pause, ask for 1 s and resume.
        view.pause(true);
        view.addProgressListener(ObletraPlayerFragment.instance, 1);
        // Jumps to 250 s so the remaining checks happen near the end of the movie.
        view.setCurrentPosition(250_000);
        view.pause(false);
        // The pattern matches offsets 250 to 259, meaning the first callbacks after the seek.
        await("onOffsetFired", () -> loggedMatch("I/MainActivity: onOffsetFired: 25\\d"));
        // The play info Width field is compared with positions in seconds, and is at least 250
        // once a post after the seek has arrived.
        await("play info posted", () -> backend.playInfo("dev1", 42) != null
                && backend.playInfo("dev1", 42).get("Width").getAsInt() >= 250);
        assertEquals(base() + "/content/movie.mp4", backend.playInfo("dev1", 42).get("Url").getAsString());
        await("PlayComplete", () -> !playCompletes().isEmpty());
        // Keeps playing 2.5 s past the first PlayComplete, so a duplicate would show up in the
        // count.
        pump(2_500);
        List<JsonObject> sent = playCompletes();
        assertEquals(1, sent.size());
        assertEquals("Movie", sent.get(0).get("Cookie").getAsString());
        assertEquals(base() + "/content/movie.mp4", sent.get(0).get("Origin").getAsString());
        assertEquals("", sent.get(0).get("Referrer").getAsString());
        assertEquals(0, sent.get(0).get("RetryCount").getAsInt());
    }

    @Test
    public void playResumesFromFetchedPlayInfoAndPausingKeepsThePosition() throws Exception {
        // Seeds the backend before playing. Url x, MimeType dev1, Width 90 and Height 42 fill the
        // device id, position and content id fields, so dev1 and content 42 resume at 90 s.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + "/services/s3services/mobile/postplayinfo"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"Url\":\"x\",\"MimeType\":\"dev1\",\"Width\":90,\"Height\":42}")).build(),
                HttpResponse.BodyHandlers.discarding());
        play("movie.mp4");
        PlayerView view = feature();
        await("resumed at 90 s", () -> view.isPlaying() && view.getCurrentPosition() >= 90_000);
        // Two more seconds of playback move the position past 91 s, which the pause must then
        // post.
        pump(2_000);
        controller.pause();
        await("pausing posts the position", () -> backend.playInfo("dev1", 42).get("Url").getAsString().endsWith("/content/movie.mp4")
                && backend.playInfo("dev1", 42).get("Width").getAsInt() >= 91);
        controller.resume();
        await("resumed again", () -> view.isPlaying() && view.getCurrentPosition() >= 91_000);
        // Resuming from the posted position, and not from some later point, keeps the position
        // under 100 s.
        assertTrue(view.getCurrentPosition() < 100_000);
    }

    private List<JsonObject> playCompletes() {
        // Only tracking events titled PlayComplete are kept.
        return backend.trackingEvents().stream().filter(e -> "PlayComplete".equals(e.get("Title").getAsString())).collect(Collectors.toList());
    }

    private static boolean loggedMatch(String regex) {
        // find() looks for the pattern anywhere in the whole log buffer.
        return Pattern.compile(regex).matcher(Logger.getBuffer()).find();
    }
}
