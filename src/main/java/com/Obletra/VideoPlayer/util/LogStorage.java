/*
 * Declares writing, listing and trimming of stored logs, each given a Context to reach the app's
 * storage.
 */
package com.Obletra.VideoPlayer.util;

import android.content.Context;

import java.io.File;

/**
 * Stores the log buffer as files in the app's private log directory.
 */
public interface LogStorage {
    void purgeOldLogs(int numLogsToKeep, Context context);

    void writeLog(String logFileText, Context context);

    File[] listLogFiles(Context context);
}
