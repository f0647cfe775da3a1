/*
 * Top-level settings screen that shows the app version and forwards a tap on the log viewer entry
 * to the hosting activity. The host must implement Callback, checked in onAttach, because
 * onPreferenceClick relays LogViewerPreferencesFragment.LOG_VIEWER_ID through it.
 */
package com.Obletra.ObletraMediaPlayer.PreferencesFragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.Obletra.ObletraMediaPlayer.R;

public class MainPreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private final static String TAG = "MainPreferences";
    private static final String LOG_VIEWER_KEY = "view_logs";
    private Callback mCallback;

    public interface Callback {
        public void onNestedPreferenceSelected(int key);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here means a host without Callback fails when the fragment attaches, not at the
        // first tap.
        if (!(activity instanceof Callback)) {
            throw new IllegalStateException("Owner must implement URLCallback interface");
        }
        mCallback = (Callback) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        Preference logViewer = findPreference(LOG_VIEWER_KEY);
        logViewer.setOnPreferenceClickListener(this);

        findPreference("application_version").setSummary(getAppVersion());
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(LOG_VIEWER_KEY)){
            mCallback.onNestedPreferenceSelected(LogViewerPreferencesFragment.LOG_VIEWER_ID);
        }
        // Returning false lets the preference's default click handling run after the callback.
        return false;
    }


    private String getAppVersion(){
        try{
            final String appVersion="1.7.2.150";
            final String flavor="fleet";
            final String buildType="release";

            return String.format("%s %s %s", appVersion, flavor,buildType);
        }catch (Exception ex){
            return "Unknown";
        }
    }
}
