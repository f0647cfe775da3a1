/*
 * Picks one of three starts from the launching intent: an obletra-scheme data URI goes straight to
 * a new player fragment, a contentId extra starts two service calls, and anything else shows the
 * settings screen. Of those two calls, the metadata reply sets the title and the playback details
 * reply supplies the link to play. The activity is also the player's event listener, so errors,
 * offset points and closing come back here. onClose always ends the activity, and onError ends it
 * when asked.
 */
package com.Obletra.ObletraMediaPlayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.Obletra.ObletraMediaPlayer.Models.ChromecastMetadata;
import com.Obletra.ObletraMediaPlayer.Models.ContentDeviceDetails;
import com.Obletra.ObletraMediaPlayer.Models.ContentPlaybackDetails;
import com.Obletra.ObletraMediaPlayer.Models.DeviceInfo;
import com.Obletra.ObletraMediaPlayer.PreferencesFragments.LogViewerPreferencesFragment;
import com.Obletra.ObletraMediaPlayer.PreferencesFragments.MainPreferencesFragment;
import com.Obletra.ObletraMediaPlayer.Services.FilmMetadataService;
import com.Obletra.ObletraMediaPlayer.Services.PlaybackDetailsService;
import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.ObletraPlayerFragment;
import com.Obletra.VideoPlayer.PlayerEventListener;
import com.Obletra.VideoPlayer.network.ServiceCallback;
import com.Obletra.VideoPlayer.util.DrmUtilities;
import com.google.gson.FieldNamingPolicy;

/**
 * The app's start: plays an obletra: link, looks up a content id's playback details, or shows the
 * settings.
 */
public class MainActivity extends Activity implements PlayerEventListener, MainPreferencesFragment.Callback {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // The scheme check is exact and case-sensitive, so a data URI with any other scheme, such
        // as http, falls through to the contentId check and then to the settings.
        if (uri != null && "obletra".equals(uri.getScheme())) {
            ObletraPlayerFragment.newInstance(this).play(uri);
        } else if (getIntent().hasExtra("contentId")) {
            // hasExtra only proves the key exists; if its value is not an int, getIntExtra returns
            // the default 0 and that id is requested.
            requestPlaybackDetails(getIntent().getStringExtra("serviceBaseUrl"), getIntent().getIntExtra("contentId", 0));
        } else {
            // Not added to the back stack, so Back from the main preferences leaves the activity.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferencesFragment()).commit();
        }
    }

    /**
     * Posts this device's details for the content, then plays the link the reply names.
     */
    private void requestPlaybackDetails(String serviceBaseUrl, int contentId) {
        // The details are serialized with upper camel keys when the second request starts, giving
        // ContentId, DeviceInfo and SupportedDrms, as ContentDeviceDetailsJobTest checks.
        ContentDeviceDetails details = new ContentDeviceDetails();
        details.setContentId(contentId);
        details.setDeviceInfo(DeviceInfo.fromDevice());
        details.setSupportedDrms(DrmUtilities.getSupportedDrmTypes(this));

        // The two calls run independently, so the title may be set before or after playback
        // starts, and a null metadata reply just leaves the title unchanged.
        new FilmMetadataService(serviceBaseUrl, new ServiceCallback<ChromecastMetadata>() {
            @Override
            public void onServiceEvent(ChromecastMetadata metadata) {
                if (metadata != null && metadata.getTitle() != null) setTitle(metadata.getTitle());
            }
        }).execute(contentId);

        // Only this reply decides whether playback starts; a null reply or one without a content
        // URL ends the activity through onError.
        new PlaybackDetailsService(new ServiceCallback<ContentPlaybackDetails>() {
            @Override
            public void onServiceEvent(ContentPlaybackDetails playbackDetails) {
                // A refusal's body parses too, without a link.
                if (playbackDetails == null || playbackDetails.getContentUrl() == null) {
                    onError("Error Starting Video: No playback details", true, true);
                } else {
                    ObletraPlayerFragment.newInstance(MainActivity.this).play(Uri.parse(playbackDetails.getContentUrl()));
                }
            }
        }, this).execute(serviceBaseUrl + "/services/s3services/mobile/playbackdetails",
                details.toString(FieldNamingPolicy.UPPER_CAMEL_CASE));
    }

    @Override
    public void onNestedPreferenceSelected(int key) {
        // Each log viewer goes on the back stack, so Back returns to the main preferences.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, LogViewerPreferencesFragment.newInstance(key))
                .addToBackStack(null)
                .commit();
    }

    /**
     * The player may report from its own threads, so the message is shown on the main thread.
     */
    @Override
    public void onError(final String message, final boolean finishActivity, Boolean allowRetry) {
        // allowRetry is only logged; neither the toast nor finishing depends on it.
        Logger.error(TAG, "onError: " + message + " finishActivity: " + finishActivity + " allowRetry: " + allowRetry);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                if (finishActivity) finish();
            }
        });
    }

    @Override
    public void onOffsetFired(int point) {
        Logger.info(TAG, "onOffsetFired: " + point);
    }

    @Override
    public void onClose() {
        Logger.info(TAG, "onClose");
        // BumperJobTest and CallerApiJobTest wait for isFinishing after this log line.
        finish();
    }
}
