/*
 * Tests RemoteControlLayout against an inflated remote_controls layout and a FakePlayer that
 * records seek, start and pause calls. Each call to controls builds a new activity and layout but
 * reuses the same player. Anything set on the player earlier in a test therefore carries into the
 * layouts built after it. The checks cover the time text, the fast-forward and rewind speed
 * cycles, key handling, and which buttons show.
 */
package com.Obletra.VideoPlayer.remote;

import static org.junit.Assert.*;
import static com.Obletra.VideoPlayer.ResourceIds.Id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Obletra.VideoPlayer.MediaPlayerWrapper;
import com.Obletra.VideoPlayer.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlRulesTest {
    private ViewGroup root;
    private final FakePlayer player = new FakePlayer(RuntimeEnvironment.getApplication());

    /**
     * Replaces playback with fixed position and duration fields and a call log, so the controls
     * can be checked without media.
     */
    static class FakePlayer extends MediaPlayerWrapper {
        int position;
        int duration = 600000;
        final List<String> calls = new ArrayList<>();

        FakePlayer(Context context) {
            super(context, null);
        }

        @Override public int getCurrentPosition() { return position; }
        @Override public int getDuration() { return duration; }
        @Override public void seekTo(int p) { calls.add("seek " + p); }
        @Override public void start() { calls.add("start"); }
        @Override public void pause() { calls.add("pause"); }
    }

    private static NodeList nodes(int n) {
        return new NodeList() {
            @Override public Node item(int index) { return null; }
            @Override public int getLength() { return n; }
        };
    }

    private RemoteControlLayout controls(boolean showVolume) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(ResourceIds.Layout.remote_controls, root, true);
        activity.setContentView(root);
        // root must hold the inflated layout before RemoteControlLayout is built; text and
        // visibility look up views in this root.
        return new RemoteControlLayout(activity, root, player, showVolume);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void timeTextIsMinutesSecondsWithHoursOnlyFromOneHour() {
        player.position = 65000;
        player.duration = 3725000;
        RemoteControlLayout c = controls(false);
        assertEquals(View.GONE, visibility(remoteControlControls));
        c.showControls();
        assertEquals(View.VISIBLE, visibility(remoteControlControls));
        // 65000 ms is 01:05. 3725000 ms is over an hour, so the duration gets an hour field:
        // 1:02:05.
        assertEquals("01:05 / 1:02:05", text(currentPosition));
        assertEquals("", text(speed));

        player.position = 3599999;
        player.duration = 0;
        c.togglePlayPause();
        // 3599999 ms, just under an hour, rounds down to 59:59, and a zero duration shows 00:00.
        // The text is read after togglePlayPause.
        assertEquals("59:59 / 00:00", text(currentPosition));
    }

    @Test
    public void fastForwardAndRewindCycleTheirSpeedsAndEachTickJumpsBySpeed() {
        player.position = 100000;
        RemoteControlLayout c = controls(false);
        c.showControls();
        List<Integer> speeds = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            c.fastForward();
            speeds.add(c.getPlaySpeed());
        }
        // A fourth press wraps from 4 back to 2.
        assertEquals(Arrays.asList(2, 3, 4, 2), speeds);
        assertEquals("Fast forwarding: 2x", text(speed));
        // The targets are 100000 plus 4800, 14400 and 38400 ms. The fake's position never moves on
        // seek, so these offsets come from the controller.
        assertTrue(player.calls.containsAll(Arrays.asList("seek 104800", "seek 114400", "seek 138400")));
        // The 600000 ms duration shows as 10:00, with no hour field.
        assertEquals("01:44 / 10:00", text(currentPosition));

        c.rewind();
        // A rewind while fast-forwarding goes back to speed 1 and clears the speed text instead of
        // starting to rewind.
        assertEquals(1, c.getPlaySpeed());
        assertEquals("", text(speed));

        speeds.clear();
        for (int i = 0; i < 4; i++) {
            c.rewind();
            speeds.add(c.getPlaySpeed());
        }
        assertEquals(Arrays.asList(-2, -3, -4, -2), speeds);
        assertEquals("Rewinding: -2x", text(speed));
        // Rewind mirrors fast-forward from the same 100000 ms: 95200, 85600 and 61600 are 4800,
        // 14400 and 38400 less.
        assertTrue(player.calls.containsAll(Arrays.asList("seek 95200", "seek 85600", "seek 61600")));

        c.fastForward();
        assertEquals(1, c.getPlaySpeed());
    }

    @Test
    public void remoteKeysDriveSpeedPlayPauseAndBackHides() {
        RemoteControlLayout c = controls(false);
        // MEDIA_NEXT fast-forwards and also brings up the hidden controls. DPAD_CENTER then
        // returns to speed 1, and MEDIA_PREVIOUS rewinds.
        assertTrue(c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals(View.VISIBLE, visibility(remoteControlControls));
        assertEquals(2, c.getPlaySpeed());
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, c.getPlaySpeed());
        assertTrue(c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        assertEquals(-2, c.getPlaySpeed());

        // While rewinding, play/pause returns to normal play instead of pausing.
        player.calls.clear();
        assertTrue(c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertEquals(Arrays.asList("start"), player.calls);
        assertEquals(1, c.getPlaySpeed());
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("pause", player.calls.get(player.calls.size() - 1));
        // The only start in the log is still the first entry, so the second press paused and did
        // not start again.
        assertEquals(0, player.calls.lastIndexOf("start"));

        // Back is handled on key down, but the controls hide only when the matching key up
        // arrives.
        assertTrue(c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(remoteControlControls));
        assertTrue(c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(remoteControlControls));
    }

    @Test
    public void captionAndAudioButtonsShowOnlyWhenThereIsAChoice() {
        controls(false);
        assertEquals("no subtitles: no CC button", View.INVISIBLE, visibility(closed_caption));
        assertEquals("one audio language: no audio button", View.INVISIBLE, visibility(audio_language));

        // These setters change the shared player, and a new layout is built afterwards because the
        // buttons are chosen when it is created.
        player.setSubtitleTrackNodes(nodes(1));
        player.setAudioLanguages(Arrays.asList("en", "fr"));
        controls(false);
        assertEquals("subtitles: CC button", View.VISIBLE, visibility(closed_caption));
        assertEquals("two audio languages: audio button", View.VISIBLE, visibility(audio_language));
    }

    @Test
    @Config(qualifiers = "notouch")
    public void volumeButtonOnlyOnNonTouchDevicesWithControlsEnabled() {
        controls(true);
        assertEquals(View.VISIBLE, visibility(volume_control));
        controls(false);
        assertEquals(View.INVISIBLE, visibility(volume_control));
        // A hidden volume control also gets zero width, so it takes no room in the bar.
        assertEquals(0, root.findViewById(volume_control).getLayoutParams().width);

        // +finger adds a touchscreen, and then even showVolume true keeps the button hidden.
        RuntimeEnvironment.setQualifiers("+finger");
        controls(true);
        assertEquals(View.INVISIBLE, visibility(volume_control));
    }
}
