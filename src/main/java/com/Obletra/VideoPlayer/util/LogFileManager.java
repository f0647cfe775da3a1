/*
 * Stores log text as timestamp-named .txt files in the app's private "logs" directory and prunes
 * them by age. writeLog creates one file per call, and listLogFiles returns the files newest
 * first. purgeOldLogs keeps the newest numLogsToKeep files: it sorts them oldest first through
 * oldestLogs and deletes the leading excess. Every method resolves the directory through
 * Context.getDir on each call, so the class holds no state.
 */
package com.Obletra.VideoPlayer.util;

import android.content.Context;

import com.Obletra.VideoPlayer.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LogFileManager implements LogStorage {

    private static final String TAG = "LoggingService";
    private static final String LOG_DIRECTORY = "logs";

    public LogFileManager() {
        // Default constructor
    }

    @Override
    public void purgeOldLogs(int numLogsToKeep, Context context) {
        File directory = context.getDir(LOG_DIRECTORY, Context.MODE_PRIVATE);
        File[] files = directory.listFiles();

        // Nothing is deleted when the count to keep covers every file, which also stops the
        // subList end index in oldestLogs from going negative.
        if(numLogsToKeep >= files.length) {
            Logger.debug(TAG, "No need to purge logs. numLogsToKeep: " + numLogsToKeep + " number of files in directory: " + files.length);
            return;
        }

        List<File> filesToPurge = oldestLogs(Arrays.asList(files), numLogsToKeep);

        for(File file : filesToPurge) {
            Logger.info(TAG, "Purging log: " + file.getAbsolutePath() + " numLogsToKeep: " + numLogsToKeep);
            // A failed delete is only logged, and the loop goes on to the remaining files.
            boolean deletedFile = file.delete();
            if(!deletedFile) {
                Logger.warn(TAG, "Purging log failed: " + file.getAbsolutePath() + " numLogsToKeep: " + numLogsToKeep);
            }
        }
    }

    /**
     * Sorts ascending by last-modified time and returns the first size minus numLogsToKeep
     * entries; for example, 7 files keeping 5 yields the 2 oldest. The list is sorted in place and
     * the result is a view of it.
     */
    public List<File> oldestLogs(List<File> files, int numLogsToKeep) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File firstFile, File secondFile) {
                return Long.valueOf(firstFile.lastModified()).compareTo(secondFile.lastModified());
            }
        });
        return files.subList(0, files.size() - numLogsToKeep);
    }

    @Override
    public void writeLog(String logFileText, Context context) {
        try {
            File directory = context.getDir(LOG_DIRECTORY, Context.MODE_PRIVATE);
            String logFileName = createLogFileName();
            File logFilePath = new File(directory, logFileName);
            // FileOutputStream truncates an existing file, so two writes within the same second
            // share a name and the second overwrites the first.
            FileOutputStream outputStream = new FileOutputStream(logFilePath);
            OutputStreamWriter writer = new OutputStreamWriter(outputStream);

            try {
                writer.write(logFileText);
            } finally {
                // Closing the writer flushes it and closes the underlying stream, even when write
                // throws.
                writer.close();
            }
            Logger.debug(TAG, "Log file: " + logFileName + " saved.");

        } catch (IOException e) {
            // I/O failures are logged and swallowed, so callers get no signal that the write
            // failed.
            Logger.error(TAG, "File write failed: " + e.toString());
        }
    }

    @Override
    public File[] listLogFiles(Context context) {
        File directory = context.getDir(LOG_DIRECTORY, Context.MODE_PRIVATE);
        File[] files = directory.listFiles();

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File firstFile, File secondFile) {
                // The arguments are reversed compared with oldestLogs, so the newest file comes
                // first.
                return Long.valueOf(secondFile.lastModified()).compareTo(firstFile.lastModified());
            }
        });

        return files;
    }

    private String createLogFileName() {
        Calendar cal = Calendar.getInstance();
        // Names have one-second resolution in the default time zone, formed as
        // year-month-day_hour:minute:second plus ".txt".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
        return dateFormat.format(cal.getTime()) + ".txt";
    }

}
