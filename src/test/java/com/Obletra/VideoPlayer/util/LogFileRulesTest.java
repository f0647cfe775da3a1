/*
 * Runs LogFileManager against the app's private logs directory under Robolectric. writeLogs plants
 * files named z, y, x… while their timestamps rise a minute apart, so sorting by name would give
 * the reverse order and only modification time can pass the assertions. One test trims the
 * directory to a count in steps. The other checks newest-first listing and that writeLog adds a
 * file that lists first.
 */
package com.Obletra.VideoPlayer.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LogFileRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getDir("logs", Context.MODE_PRIVATE);

    /** Writes files whose names sort opposite to their age, so only lastModified can order them. */
    private List<String> writeLogs(int count) throws Exception {
        List<String> newestFirst = new ArrayList<>();
        // Set about 28 hours in the past (100,000,000 ms), so a log written during the test is
        // newer than every planted file.
        long now = System.currentTimeMillis() - 100000000L;
        for (int i = 0; i < count; i++) {
            File f = new File(dir, "log-" + (char) ('z' - i) + ".txt");
            Files.write(f.toPath(), ("entry " + i).getBytes());
            // setLastModified reports failure by returning false, so asserting it keeps the
            // ordering premise of every test true.
            assertTrue(f.setLastModified(now + i * 60000L));
            newestFirst.add(0, f.getName());
        }
        return newestFirst;
    }

    private static List<String> names(File[] files) {
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        return names;
    }

    @Test
    public void purgeRemovesTheOldestAndKeepsTheNewestNine() throws Exception {
        List<String> newestFirst = writeLogs(12);
        LogFileManager manager = new LogFileManager();
        // A limit equal to the file count removes nothing; 9 then drops the three oldest, and 0
        // empties the directory.
        manager.purgeOldLogs(12, context);
        assertEquals(12, dir.listFiles().length);

        manager.purgeOldLogs(9, context);
        List<String> left = names(dir.listFiles());
        assertEquals(9, left.size());
        assertTrue(left.containsAll(newestFirst.subList(0, 9)));

        manager.purgeOldLogs(0, context);
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void logFilesAreListedNewestFirstAndAWriteAddsTheNewest() throws Exception {
        List<String> newestFirst = writeLogs(4);
        LogFileManager manager = new LogFileManager();
        assertEquals(newestFirst, names(manager.listLogFiles(context)));

        manager.writeLog("the buffer", context);
        File[] listed = manager.listLogFiles(context);
        assertEquals(5, listed.length);
        // The new file is named by a date and time pattern with a .txt suffix and, being the
        // newest, must lead the list ahead of the four planted files.
        assertTrue(listed[0].getName(), listed[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.txt"));
        assertArrayEquals("the buffer".getBytes(), Files.readAllBytes(listed[0].toPath()));
        assertEquals(newestFirst, names(Arrays.copyOfRange(listed, 1, 5)));
    }
}
