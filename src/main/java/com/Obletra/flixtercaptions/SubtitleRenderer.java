/*
 * start resets state, shows the caption parent, downloads and parses the subtitle file on a worker
 * thread, and begins a 200 ms tick on the main looper. The tick asks the provider for the
 * position, finds the covering cue and redraws only when the cue changes. Parsed cues are posted
 * back to the main thread and kept only if no start or stop happened in between, judged by
 * generation. stop cancels the tick and hides every line.
 */
package com.Obletra.flixtercaptions;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.Obletra.VideoPlayer.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a SubRip or WebVTT subtitle file in the caption views, one line to a view, following the
 * position provider. start and stop are called on the main thread.
 */
public class SubtitleRenderer {
    private static final String TAG = "SubtitleRenderer";
    private static final int TICK_MS = 200;

    public WindowManager windowManager;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PositionProvider provider;
    /**
     * Empty rather than null, so show and find work before start is ever called.
     */
    private CaptionView[] views = new CaptionView[0];
    private List<Cue> cues = Collections.emptyList();
    /**
     * Compared by identity in the tick, so the same Cue on consecutive ticks means no redraw.
     */
    private Cue shown;
    /**
     * Counts starts, so a download that finishes after a later start or stop is dropped.
     */
    private int generation;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Without a provider yet, nothing is shown.
            Cue cue = provider == null ? null : find(cues, provider.getPosition());
            if (cue != shown) {
                shown = cue;
                show(cue);
            }
            // The tick reposts itself, so it runs until stop removes it.
            handler.postDelayed(this, TICK_MS);
        }
    };

    public void start(PositionProvider provider, CaptionView[] views, final String uri) {
        // stop bumps generation and cancels any earlier tick, so a second start never leaves two
        // ticks running or lets the older download's cues land.
        stop();
        this.provider = provider;
        this.views = views;
        show(null);
        // With no views nothing is made visible; otherwise only the first view's parent is shown.
        if (views.length > 0 && views[0].getParent() instanceof View) {
            ((View) views[0].getParent()).setVisibility(View.VISIBLE);
        }
        // Read after stop incremented generation, so it equals generation until the next start or
        // stop.
        final int run = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // download never throws, so a failed fetch still posts an empty list and the views
                // stay hidden.
                final List<Cue> parsed = parse(download(uri));
                Logger.debug(TAG, "Loaded " + parsed.size() + " cues from " + uri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the first start makes generation 1 and a second start makes it
                        // 2 before the first download ends, so the first result carries run 1 and
                        // is dropped.
                        if (run == generation) cues = parsed;
                    }
                });
            }
        }, TAG).start();
        // The first tick runs at once with empty cues and picks up the parsed cues once they
        // arrive.
        handler.post(tick);
    }

    public void stop() {
        generation++;
        handler.removeCallbacks(tick);
        cues = Collections.emptyList();
        shown = null;
        show(null);
    }

    private void show(Cue cue) {
        for (int i = 0; i < views.length; i++) {
            // Views beyond the cue's line count become INVISIBLE, which keeps their layout space,
            // so the shown lines do not shift.
            if (cue != null && i < cue.lines.length) {
                views[i].setText(cue.lines[i]);
                views[i].setVisibility(View.VISIBLE);
            } else {
                views[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Blocks on the network; returns "" on failure, which parses to no cues.
     */
    private static String download(String uri) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(uri).build()).execute()) {
            if (response.isSuccessful()) return response.body().string();
            Logger.warn(TAG, "Subtitles " + uri + " returned a status code of " + response.code());
        } catch (Exception ex) {
            Logger.warnWithCause(TAG, "Loading subtitles " + uri + " failed.", ex);
        }
        return "";
    }

    /**
     * One cue: shown from start (inclusive) to end (exclusive), in milliseconds.
     */
    static class Cue {
        final int start;
        final int end;
        final String[] lines;

        Cue(int start, int end, String[] lines) {
            this.start = start;
            this.end = end;
            this.lines = lines;
        }
    }

    /**
     * Parses SubRip or WebVTT text. A cue is a timing line "00:00:01,000 --> 00:00:04,000" (hours
     * optional, ',' or '.' before the milliseconds, WebVTT settings after the end ignored) and
     * the text lines up to the next blank line, with markup tags removed. Headers, cue numbers
     * and cues with bad timings are skipped.
     */
    static List<Cue> parse(String text) {
        List<Cue> cues = new ArrayList<>();
        // Normalizes CRLF and lone CR line endings so blank-line detection works on any file.
        String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        for (int i = 0; i < lines.length; i++) {
            int arrow = lines[i].indexOf("-->");
            if (arrow < 0) continue;
            List<String> textLines = new ArrayList<>();
            int timing = i;
            // Consumes text lines by advancing i, so the outer loop resumes after the cue's blank
            // line; a cue without text gets an empty lines array.
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                textLines.add(lines[++i].replaceAll("<[^>]*>", "").trim());
            }
            try {
                // Example: "00:00:01,000 --> 00:00:04,000 line:90%" gives start 1000 and end 4000,
                // since split(...)[0] drops the setting after the whitespace.
                cues.add(new Cue(time(lines[timing].substring(0, arrow)),
                        time(lines[timing].substring(arrow + 3).trim().split("\\s+")[0]),
                        textLines.toArray(new String[0])));
            } catch (RuntimeException ex) {
                Logger.warn(TAG, "Skipping cue with bad timing: " + lines[timing]);
            }
        }
        return cues;
    }

    /**
     * "01:02:03,456", "01:02:03.456" or "02:03.456" to milliseconds.
     */
    static int time(String value) {
        // Each field before the last multiplies the running seconds by 60, and the last is added
        // as milliseconds, so "01:02:03,456" is ((1*60+2)*60+3)*1000+456 = 3723456; a non-numeric
        // field throws NumberFormatException, which parse catches.
        String[] parts = value.trim().split("[:.,]");
        int seconds = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            seconds = seconds * 60 + Integer.parseInt(parts[i]);
        }
        return seconds * 1000 + Integer.parseInt(parts[parts.length - 1]);
    }

    /**
     * The first cue covering the position, or null.
     */
    static Cue find(List<Cue> cues, int positionMs) {
        for (Cue cue : cues) {
            // Linear scan in file order, so the earlier of two overlapping cues wins; end is
            // exclusive, so a position equal to one cue's end and the next cue's start picks the
            // next.
            if (positionMs >= cue.start && positionMs < cue.end) return cue;
        }
        return null;
    }
}
