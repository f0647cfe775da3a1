package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.ObletraPlayerFragment;
import com.Obletra.VideoPlayer.PlayerView;
import com.Obletra.VideoPlayer.ResourceIds;
import com.Obletra.stubs.backend.StubBackend;
import com.Obletra.stubs.launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** Shared driving of the app for the job tests: the stub backend, MainActivity, a real-time looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {
    static {
        // As on a device, a shown activity's window is visible, so its SurfaceViews get surfaces
        // (Robolectric's legacy graphics leave windows invisible unless asked).
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    /**
     * Replaced by tests that restart the backend; stopAll() stops whichever instance this field
     * holds at the end.
     */
    protected StubBackend backend;
    /**
     * Both this field and activity stay null until start() or play() runs, and stopAll() skips
     * activity teardown when controller is null.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        // Frames come with the clock, as from a display (else a list's fading scroll bars redraw
        // at once, forever).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The fragment instance is a static field, so it is cleared here to keep a previous test's
        // fragment from being seen.
        ObletraPlayerFragment.instance = null;
        // logged() and onError() search this buffer, so it is cleared to make them see only this
        // test's output.
        Logger.clearBuffer();
        // Port 0 lets the backend take any free port, and base() reads that port back.
        backend = StubBackend.start(0);
    }

    @After
    public void stopAll() {
        try {
            if (controller != null) {
                // Pause and stop only run while the activity is still active. A test that finished
                // the activity has already gone through them.
                if (!activity.isFinishing()) controller.pause().stop();
                controller.destroy();
                // Lets the callbacks posted during teardown run before the backend goes away.
                pump(100);
            }
        } catch (RuntimeException ignored) {
            // the test's own outcome is what counts
        } finally {
            // Runs even when teardown threw, so the next test never sees this test's fragment or
            // backend.
            ObletraPlayerFragment.instance = null;
            backend.stop();
        }
    }

    protected String base() {
        return "http://127.0.0.1:" + backend.port();
    }

    /** The obletra:// link of a content file: the backend's service URLs, deviceId dev1 and contentId 42, unless the query (k=v, encoded) says otherwise. */
    protected Uri link(String file, String... query) {
        // A LinkedHashMap keeps the defaults in a fixed order. An override with the same key
        // replaces the value in place. For example, "contentId=99" keeps contentId in fifth
        // position with the value 99, while a new key such as "title=Movie" is appended at the
        // end.
        Map<String, String> q = new LinkedHashMap<>();
        q.put("serviceBaseUrl", enc(base()));
        q.put("getWidevineSettingsUrl", enc(base() + "/services/settings"));
        q.put("getPlaybackInfoUrl", enc(base() + "/services/s3services/mobile/getplayinfo"));
        q.put("deviceId", "dev1");
        q.put("contentId", "42");
        // Splits at the first '=', so an encoded value may itself contain '='. An entry with no
        // '=' makes substring throw. Values are used as given, so callers encode them with enc().
        for (String kv : query) q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        StringJoiner b = new StringJoiner("&", "obletra://127.0.0.1:" + backend.port() + "/content/" + file + "?", "");
        q.forEach((k, v) -> b.add(k + "=" + v));
        return Uri.parse(b.toString());
    }

    protected static String enc(String s) {
        // This is form encoding in UTF-8, so ':' and '/' are percent-escaped and a space becomes
        // '+'.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    protected MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // go.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected MainActivity play(String file, String... query) {
        return start(new Intent(Intent.ACTION_VIEW, link(file, query)));
    }

    /** Plays a link, letting the client set up the player fragment before it shows. */
    protected MainActivity play(Consumer<ObletraPlayerFragment> setUp, String file, String... query) {
        // Only create runs before setUp, so the consumer receives whatever
        // ObletraPlayerFragment.instance holds right after onCreate.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link(file, query))).create();
        activity = controller.get();
        setUp.accept(ObletraPlayerFragment.instance);
        // Completes the same lifecycle order that setup() uses.
        controller.start().postCreate(null).resume().visible();
        return activity;
    }

    /** Runs the main looper in real time until the condition holds (20 s at most). */
    protected void await(String what, BooleanSupplier condition) {
        // The condition is checked before each pump, so one that already holds returns without
        // running the looper.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                String log = Logger.getBuffer();
                // The failure message includes at most the last 4000 characters of the log buffer.
                fail("Timed out waiting for: " + what + "\n--- log tail ---\n" + log.substring(Math.max(0, log.length() - 4000)));
            }
            pump(20);
        }
    }

    protected void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The loop is a do-while, so even pump(0) runs one 20 ms step. pump(100) runs about five
        // steps.
        do {
            try {
                // The real sleep gives network and player threads wall-clock time. The idle then
                // advances the looper's clock by the same 20 ms, so posted delays and frames keep
                // pace with those threads.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the caption views now shown, in order. */
    protected List<String> captions() {
        List<String> lines = new ArrayList<>();
        // The four caption views are checked in a fixed order, and a view counts only if it and
        // all its ancestors are visible.
        for (int id : new int[] {ResourceIds.Id.caption1, ResourceIds.Id.caption2, ResourceIds.Id.caption3, ResourceIds.Id.caption4}) {
            TextView caption = activity.findViewById(id);
            if (caption.isShown()) lines.add(caption.getText().toString());
        }
        return lines;
    }

    /** The client's onError as MainActivity logs it. */
    protected static boolean onError(String message, boolean finish, Boolean retry) {
        // retry is a Boolean so that a logged "allowRetry: null" can be matched.
        return logged("onError: " + message + " finishActivity: " + finish + " allowRetry: " + retry);
    }

    protected static boolean logged(String text) {
        return Logger.getBuffer().contains(text);
    }

    protected PlayerView feature() {
        return activity.findViewById(ResourceIds.Id.ObletraMediaPlayerView1);
    }

    protected void awaitPlaying(PlayerView view) {
        await("playback in " + view, view::isPlaying);
    }

    protected String statusText() {
        TextView status = activity.findViewById(ResourceIds.Id.statusMessageTextView);
        // A hidden status view reads as "", whatever text it still holds.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    /** Shown views of every window (activity, dialogs, MediaController) that match. */
    protected static List<View> shown(Predicate<View> match) {
        List<View> found = new ArrayList<>();
        // Covers every window root, including the dialogs and MediaController popups that the
        // activity's own view tree does not contain.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) collect(window, match, found);
        return found;
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        // If a view is not shown, none of its descendants are either, so the whole subtree is
        // skipped.
        if (!view.isShown()) return;
        if (match.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), match, found);
        }
    }

    protected static Predicate<View> text(String text) {
        // contentEquals compares against any CharSequence, including spanned text.
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    /** An ImageView showing the drawable resource of this name. */
    protected static Predicate<View> icon(String name) {
        return v -> {
            if (!(v instanceof ImageView) || ((ImageView) v).getDrawable() == null) return false;
            // Uses the resource id the shadow recorded when the drawable was inflated. A drawable
            // not made from a resource gives 0 and never matches.
            int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            return id != 0 && v.getResources().getResourceEntryName(id).equals(name);
        };
    }

    protected void click(String text) {
        click(text, text(text));
    }

    /** Clicks the first shown match once it shows; list rows are clicked as items of their list. */
    protected void click(String what, Predicate<View> match) {
        // Waits until the view appears, then queries again, because the view list can change while
        // pumping.
        await(what + " shown", () -> !shown(match).isEmpty());
        Launcher.click(shown(match).get(0));
        pump(100);
    }

    protected void tap(View target) {
        Launcher.tap(target);
        pump(100);
    }

    protected static boolean mediaControllerShown() {
        return !shown(v -> v instanceof MediaController).isEmpty();
    }

    /** Taps the view unless the MediaController already shows. */
    protected void openMediaController(View view) {
        // Tapping while the controller is shown would hide it again, so the tap only happens when
        // it is absent.
        if (!mediaControllerShown()) tap(view);
    }

    /** A remote key press (down and up) sent to the focused view of the top window. */
    protected void key(int code) {
        Launcher.key(code);
        pump(100);
    }
}
