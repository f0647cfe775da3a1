/*
 * Checks how the player fragment turns DrmError objects into client onError reports, moving time
 * with the main looper's shadow. Errors are held for 2000 ms and then sent as one message with one
 * line per error. The message and the finishActivity and allowRetry flags depend on the codes and
 * event types in the batch. Each call to report builds a new client and fragment, so batches from
 * different checks never mix.
 */
package com.Obletra.VideoPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.drm.DrmErrorEvent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrmErrorRulesTest {
    /**
     * Records each onError call as {message, finishActivity, allowRetry}; the other callbacks are
     * not checked.
     */
    public static class Client extends Activity implements PlayerEventListener {
        final List<Object[]> errors = new ArrayList<>();

        @Override
        public void onError(String message, boolean finishActivity, Boolean allowRetry) {
            errors.add(new Object[] {message, finishActivity, allowRetry});
        }

        @Override
        public void onOffsetFired(int point) {
        }

        @Override
        public void onClose() {
        }
    }

    private static DrmError error(int code, int type) {
        // Only the DrmError code and the event type change between checks; the other event
        // arguments stay fixed.
        return new DrmError(code, new DrmErrorEvent(7, type, "failed"));
    }

    /** Feeds the errors to a new fragment and returns the client's reports after the 2 s batch. */
    private static List<Object[]> report(DrmError... errors) {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        ObletraPlayerFragment fragment = ObletraPlayerFragment.newInstance(client);
        for (DrmError e : errors) fragment.onDrmError(e);
        // Idling 1999 ms and then 1 ms pins the window to exactly 2000 ms. A report at 1999 fails
        // the assert, and one that needs more than 2000 leaves the list empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue("reported before 2 s", client.errors.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return client.errors;
    }

    @Test
    public void only599IsGeneric() {
        DrmErrorEvent event = new DrmErrorEvent(1, DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED, "m");
        assertTrue(new DrmError(599, event).isGenericError());
        assertFalse(new DrmError(44, event).isGenericError());
    }

    @Test
    public void drmErrorsAreBatchedForTwoSecondsWithGenericOnesDroppedWhenOthersExist() {
        // Because code 104 is present, both 599 lines are dropped. With only 599s, every line
        // stays, in arrival order.
        List<Object[]> reports = report(error(599, 2008), error(104, 2006), error(599, 2003));
        assertEquals(1, reports.size());
        String nl = System.getProperty("line.separator");
        assertEquals("Error code: 104, Type: 2006" + nl, reports.get(0)[0]);
        assertEquals(false, reports.get(0)[1]);
        assertNull(reports.get(0)[2]);

        reports = report(error(599, 2008), error(599, 2003));
        assertEquals(1, reports.size());
        assertEquals("Error code: 599, Type: 2008" + nl + "Error code: 599, Type: 2003" + nl, reports.get(0)[0]);
    }

    @Test
    public void anErrorAfterAReportStartsANewReport() {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        ObletraPlayerFragment fragment = ObletraPlayerFragment.newInstance(client);
        fragment.onDrmError(error(104, 2006));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // This error comes after the first batch was sent, so it opens a new 2000 ms window and
        // becomes a second report.
        fragment.onDrmError(error(44, 2008));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, client.errors.size());
        assertEquals("Error code: 44, Type: 2008" + System.getProperty("line.separator"), client.errors.get(1)[0]);
    }

    @Test
    public void code8With2008Or2006RetriesAutomaticallyAndCode44ForbidsRetry() {
        Object[] r = report(error(8, 2008)).get(0);
        assertEquals(true, r[1]);
        assertNull(r[2]);
        assertEquals(true, report(error(8, 2006)).get(0)[1]);
        // Code 8 with type 2003 does not force finishing, and code 44 in the batch sets allowRetry
        // to false.
        r = report(error(8, 2003), error(44, 2008)).get(0);
        assertEquals(false, r[1]);
        assertEquals(false, r[2]);
    }
}
