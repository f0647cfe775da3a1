/*
 * Shows the app's log files as a preference list and copies a tapped file's text to the clipboard.
 * newInstance stores an id in the fragment arguments. onCreate reads it and, only when it equals
 * LOG_VIEWER_ID, inflates the log viewer screen and adds one entry per file from the shared
 * LogStorage. A tap passes the entry's title, which is the file name, to selectLog. selectLog
 * lists the files again, reads the matching one line by line and hands the text to copyLogs.
 */
package com.Obletra.ObletraMediaPlayer.PreferencesFragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.Obletra.ObletraMediaPlayer.R;
import com.Obletra.VideoPlayer.util.LogStorage;
import com.Obletra.VideoPlayer.util.LogFileManager;
import com.Obletra.VideoPlayer.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LogViewerPreferencesFragment extends PreferenceFragment{

    private final static String TAG = "LogViewerPreferences";
    public static final int LOG_VIEWER_ID = 1;
    private static final String TAG_KEY = "LOG_VIEWER";
    /**
     * Static, so every instance of this fragment shares the same log store.
     */
    private static LogStorage loggingService = new LogFileManager();

    public static LogViewerPreferencesFragment newInstance(int prefsId){
        LogViewerPreferencesFragment fragment = new LogViewerPreferencesFragment();
        Bundle args = new Bundle();
        args.putInt(TAG_KEY, prefsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPreferenceResource();
    }


    private void checkPreferenceResource(){
        // Any other id leaves the screen empty, since no resource is added.
        int parentId = getArguments().getInt(TAG_KEY);
        if (parentId == LOG_VIEWER_ID){
            addPreferencesFromResource(R.xml.preferences_log_viewer);
            attachLogFilesToSettings();
        }
    }

    private void attachLogFilesToSettings(){
        File[] files = loggingService.listLogFiles(getActivity());
        if (files != null){
            PreferenceScreen settingsList = this.getPreferenceScreen();

            for (int i = 0 ; i < files.length; i ++){
                Preference fileView = new Preference(getActivity());
                // The index is followed by a literal 1, so the third file (i = 2) gets the key
                // log_file_21.
                String logKey = "log_file_" + String.valueOf(i) + "1";

                fileView.setKey(logKey);
                fileView.setTitle(files[i].getName());
                // Integer division by 1000: a 2,500-byte file shows as 2 KB, and anything under
                // 1,000 bytes shows as 0 KB.
                long fileSizeKb = files[i].length() / 1000;
                fileView.setSummary(String.valueOf(fileSizeKb) + " KB");
                fileView.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        selectLog(preference.getTitle().toString());
                        // Returning false leaves the click unconsumed, so the default preference
                        // handling still runs.
                        return false;
                    }
                });
                settingsList.addPreference(fileView);
            }
        }
    }

    private void selectLog(String filename){
        File[] files = loggingService.listLogFiles(getActivity());
        // Files are matched by name, so the first file whose name equals the tapped title is the
        // one read.
        for (File f : files){
            if (f.getName().equals(filename)){

                try{
                    StringBuilder text = new StringBuilder();
                    BufferedReader br = new BufferedReader(new FileReader(f));

                        String line;
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            // A newline follows every line, including the last, because readLine
                            // strips line endings.
                            text.append('\n');
                        }
                        br.close();

                        copyLogs(text.toString());
                    Toast.makeText(getActivity(), "Log file copied to clipboard.", Toast.LENGTH_SHORT).show();
                    return;
                }catch(IOException ex){
                    // On a read failure the error is logged, the loop ends and no toast is shown.
                    Logger.errorWithCause(TAG, "Error reading file: ", ex );
                }
                break;
            }
        }
    }

    private void copyLogs(String logs){
        Logger.debug(TAG, "Copying logs to the clipboard.");
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Media Log", logs);
        clipboard.setPrimaryClip(clip);
    }
}
