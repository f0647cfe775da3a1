/*
 * Plays a movie and drives the fragment with remote keys. D-pad center shows the remote-control
 * layout with the position and duration. Media next starts a 2x fast-forward that moves the
 * position ahead. The first back hides the layout and the second closes the activity, which
 * MainActivity logs as onClose.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.Obletra.VideoPlayer.ResourceIds;

import org.junit.Test;

/** Remote keys on the player fragment: D-pad shows the remote layout, next fast-forwards, back closes. */
public class TvRemoteJobTest extends JobTestSupport {

    @Test
    public void dpadShowsRemoteControlsNextFastForwardsBackCloses() {
        play("movie.mp4");
        awaitPlaying(feature());
        View remote = activity.findViewById(ResourceIds.Id.remoteControlControls);
        // The remote layout starts hidden until a key is pressed.
        assertEquals(View.GONE, remote.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, remote.getVisibility());
        // The label has the form "position / duration", and the movie runs 05:00.
        assertTrue(((TextView) activity.findViewById(ResourceIds.Id.currentPosition)).getText().toString().endsWith(" / 05:00"));
        int before = feature().getCurrentPosition();
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Fast forwarding: 2x", ((TextView) activity.findViewById(ResourceIds.Id.speed)).getText().toString());
        pump(500);
        // More than 10 s of progress in about 0.5 s of pumping shows that fast-forward seeks ahead
        // in jumps, not at twice real time.
        assertTrue("fast-forward seeks ahead", feature().getCurrentPosition() > before + 10_000);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("back first hides the remote layout", View.GONE, remote.getVisibility());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        // The activity finishes asynchronously, so the test waits for it.
        await("closed", () -> activity.isFinishing());
        assertTrue(logged("I/MainActivity: onClose"));
    }
}
