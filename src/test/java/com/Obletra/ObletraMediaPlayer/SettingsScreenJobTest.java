/*
 * With no extras, MainActivity opens the settings screen. That screen shows the version text and a
 * Diagnostics entry and opens a log viewer. The test seeds two log files with known sizes and ages
 * and checks that the viewer lists them newest first with their sizes. It also checks that
 * clicking a row copies that file's text to the clipboard and shows a toast.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

/** The settings screen shows the version and diagnostics; its log viewer lists and copies the logs. */
public class SettingsScreenJobTest extends JobTestSupport {

    @Test
    public void versionThenLogFilesNewestFirstThenCopyToClipboard() throws Exception {
        File logs = RuntimeEnvironment.getApplication().getDir("logs", Context.MODE_PRIVATE);
        File older = new File(logs, "older.txt"), newer = new File(logs, "newer.txt");
        // The older file holds 23 bytes of lines plus 2500 bytes, 2523 in all, and is expected to
        // show as "2 KB". The newer file holds 12000 bytes and shows as "12 KB".
        Files.writeString(older.toPath(), "first line\nsecond line\n" + "x".repeat(2_500));
        Files.writeString(newer.toPath(), "y".repeat(12_000));
        // Ages of two minutes and one minute decide the order of the rows.
        older.setLastModified(System.currentTimeMillis() - 120_000);
        newer.setLastModified(System.currentTimeMillis() - 60_000);

        start(new Intent(Intent.ACTION_MAIN));
        await("version", () -> !shown(text("1.7.2.150 fleet release")).isEmpty());
        assertFalse(shown(text("Diagnostics")).isEmpty());
        click("View logs");
        // Waiting for exactly one row ensures the list has been filled.
        await("log rows", () -> shown(text("older.txt")).size() == 1);
        // Matches only name and size labels, collected in window order, so the expected list
        // encodes both the row order and the pairing of each name with its size.
        assertEquals(Arrays.asList("newer.txt", "12 KB", "older.txt", "2 KB"), shown(v -> v instanceof TextView
                && ((TextView) v).getText().toString().matches(".*(\\.txt| KB)")).stream()
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList()));

        click("older.txt");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clip holds the file's full text plus a final newline.
        assertEquals(Files.readString(older.toPath()) + "\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Log file copied to clipboard.", ShadowToast.getTextOfLatestToast());
    }
}
