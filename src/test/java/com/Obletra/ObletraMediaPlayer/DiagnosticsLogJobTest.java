/*
 * With the diagnostics preference on, pausing the activity flushes the logger's buffer into a new
 * file in the app's logs directory and prunes the oldest files there. The test seeds twelve aged
 * files, plays until playback runs, pauses, and then checks which files remain, what the new file
 * holds, and that the buffer was emptied.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.Obletra.VideoPlayer.Logger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** With diagnostics on, pausing the player writes the log buffer to a file, keeping the newest logs. */
public class DiagnosticsLogJobTest extends JobTestSupport {

    @Test
    public void pausingWritesTheLogAndKeepsTheNewestNine() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the preference synchronously, so it is in place before the activity
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("diagnostics", true).commit();
        File logs = app.getDir("logs", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Seeds old-00 to old-11. Each file's age is 100 − i minutes, so old-00 is 100 minutes old
        // and the oldest, and old-11 is 89 minutes old and the newest.
        for (int i = 0; i < 12; i++) {
            File old = new File(logs, String.format("old-%02d.txt", i));
            Files.writeString(old.toPath(), "old log " + i);
            // Asserted because the pruning order depends on these timestamps having actually been
            // applied.
            assertTrue(old.setLastModified(now - (100 - i) * 60_000L));
        }
        play("movie.mp4");
        awaitPlaying(feature());
        // Pausing the lifecycle runs the fragment's onPause, which writes the log.
        controller.pause();

        List<String> names = Arrays.stream(logs.listFiles()).map(File::getName).sorted().collect(Collectors.toList());
        // Twelve seeded files plus the new one make thirteen. Ten remain, which is the new log
        // plus old-03 to old-11, so old-00 to old-02 were deleted.
        assertEquals(10, names.size());
        assertEquals("the three oldest are gone", "old-03.txt", names.get(1));
        String text = Files.readString(new File(logs, names.get(0)).toPath()); // the dated name sorts first
        assertTrue(text.contains("onPrepared event received"));
        assertTrue(text.contains("PlayerFragment - onPause called"));
        assertFalse("the buffer starts again after a flush", Logger.getBuffer().contains("onPrepared event received"));
    }
}
