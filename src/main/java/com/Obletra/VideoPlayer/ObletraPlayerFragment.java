/*
 * Hosts a video player in an Android fragment. play parses a composite URI's query parameters into
 * the playbackProperties map and turns them into a playlist of bumper items followed by one
 * feature item. Whichever of play and onResume runs last calls playNextItem, which takes the head
 * of the playlist and activates the bumper or feature player view. Each activated view's surface
 * holder calls back into surfaceCreated, which fetches settings, then play info, and only then
 * starts playback. Completion advances the playlist or closes the fragment, onPause saves the
 * position and requeues the current item, and stream errors and batched DRM errors go to the host
 * activity.
 */
package com.Obletra.VideoPlayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.drm.DrmErrorEvent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Obletra.VideoPlayer.cenc.CencUtils;
import com.Obletra.VideoPlayer.language.MediaSource;
import com.Obletra.VideoPlayer.language.PlayerComponents;
import com.Obletra.VideoPlayer.language.StreamInfo;
import com.Obletra.VideoPlayer.network.PlayInfoFetcher;
import com.Obletra.VideoPlayer.network.ServiceCallback;
import com.Obletra.VideoPlayer.network.SettingsFetcher;
import com.Obletra.VideoPlayer.util.LogFileManager;
import com.Obletra.VideoPlayer.util.LogStorage;
import com.Obletra.flixtercaptions.CaptionView;
import com.Obletra.flixtercaptions.SubtitleRenderer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives SurfaceHolder callbacks from whichever player view is active, plus the completion,
 * error, progress and subtitle callbacks that configurePlayerView registers on that view.
 */
public class ObletraPlayerFragment extends Fragment implements SurfaceHolder
                                                                      .Callback,
        PlayerControl.CompletionListener, PlayerControl.ErrorListener, PlayerControl
        .ProgressListener, PlayerControl.SubtitleListener {

    private static final String TAG = "ObletraPlayerFragment";
    /**
     * Set by newInstance; set by onCreate only when still null; cleared in onDetach.
     */
    public static ObletraPlayerFragment instance;
    /**
     * true only after newInstance, reset by close().
     */
    private static boolean active = false;
    /**
     * Item now loaded into the active player view; onPause pushes it back onto the head of the
     * playlist so the next playNextItem replays it.
     */
    public MediaSource currentItem;
    /**
     * URI given to the latest play call; resetPlayback clears it before it is reassigned, and
     * initPlaybackPropertiesFromUri and buildPlaylist read its query parameters.
     */
    public Uri compositeUri;
    private boolean showSystemUi = true;
    private boolean controlsEnabled = true;
    private boolean resumePending = false;
    private SubtitleRenderer subtitleRenderer = new SubtitleRenderer();
    /**
     * Tracks whether subtitleRenderer was started, so onSubtitleOff calls stop only on a running
     * renderer.
     */
    private boolean subtitlesActive = false;
    /**
     * Host activity, set by newInstance, or by onCreate from getActivity when the layout created
     * the fragment; used for the window, content resolver, fragment manager and event callbacks.
     */
    private Activity clientActivity;
    private PlayerControl.CompletionListener playerListener = null;
    /**
     * True while a batch of DRM errors is waiting for its delayed report in onDrmError.
     */
    private Boolean widevineErrorPending = false;
    /**
     * Set by surfaceCreated and cleared by onCompletion and onPause; while it is set, a repeated
     * surfaceCreated for a content-protected URL does not start a second fetch.
     */
    private boolean surfaceReady = false;
    /**
     * Receives each newly activated player view in activateView.
     */
    private MediaPlayerAdapter analytics = new MediaPlayerAdapter();
    private boolean playing;
    /**
     * Set by the first play call; onResume calls playNextItem only when it is set.
     */
    private boolean playRequested = false;
    /**
     * Set in onResume; lets play start the first item at once when the fragment is already
     * resumed.
     */
    private boolean resumed = false;
    /**
     * Drawables for the player controls, loaded once in configurePlayerView and reused on every
     * later view activation.
     */
    private Drawable captionIcon;
    private Drawable audioLanguageIcon;
    private Drawable volumeIcon;

    /**
     * Required empty public constructor
     */
    public ObletraPlayerFragment() {
    }

    /**
     * Creates a new instance
     *
     * @param clientActivity The bootstrapping activity.
     * @return A {@link ObletraPlayerFragment} instance.
     */
    public static final ObletraPlayerFragment newInstance(Activity clientActivity) {
        Logger.debug(TAG, "newInstance() called with: clientActivity = [" +
                clientActivity + "]");
        ObletraPlayerFragment newFragment = new ObletraPlayerFragment();
        // Stored before the fragment is attached, so onCreate keeps this activity instead of
        // taking getActivity.
        newFragment.clientActivity = clientActivity;

        Logger.info(TAG, "Setting fragment shared instance to newFragment");
        // Unlike onCreate, which sets instance only when it is null, this replaces any earlier
        // shared instance.
        instance = newFragment;

        // Indicate that the fragment was created by the SDK open() call.
        active = true;
        Bundle args = new Bundle();
        args.putBoolean("createdByLayout", false);
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * Sets whether the player runs full screen, hiding system UI such as the navbar.
     *
     * @param value true to hide the system UI, false to leave it.
     */
    public void setShowSystemUi(boolean value) {
        showSystemUi = value;
    }

    /**
     * Sets whether playback controls are enabled.
     *
     * @param value true to enable the controls, false to disable them.
     */
    public void setControlsEnabled(boolean value) {
        controlsEnabled = value;
    }

    /**
     * Closes the player and cuts off playback.
     */
    public void close() {
        Logger.info(TAG, "Close called. Stopping playback.");
        // The active view is stopped before the back stack is popped; popBackStackImmediate
        // performs the pop synchronously instead of queuing it.
        stopPlayer();
        active = false;
        Logger.debug(TAG, "Cleaning up fragment stack.");
        clientActivity.getFragmentManager().popBackStackImmediate();
    }

    public static boolean isActive() {
        return active;
    }

    boolean isPlaying() {
        return playing;
    }

    /**
     * Determine whether playback controls are currently enabled.
     *
     * @return Whether playback controls are enabled.
     */
    public boolean isControlsEnabled() {
        return controlsEnabled;
    }

    @Override
    public void onProgress(int progress) {
        Logger.verbose(TAG, "onProgressOffset() called with: offset = [" +
                progress + "]");
        // Progress is forwarded only when the host activity implements PlayerEventListener;
        // otherwise it is only logged.
        if (clientActivity instanceof PlayerEventListener) {
            Logger.verbose(TAG, "Calling parentActivity onOffsetFired with:" +
                    " offset = [" + progress + "]");
            ((PlayerEventListener) clientActivity).onOffsetFired(progress);
        }

    }

    /**
     * Plays the video at the given URI.
     *
     * @param compositeUrl URI carrying the content URL and playback options as query
     *                     parameters.
     */
    public void play(Uri compositeUrl) {
        Logger.debug(TAG, "Obletra play() called with: compositeUrl = [" +
                compositeUrl + "]");

        // Once set, playRequested makes later play calls no-ops; this class never clears it.
        if (playRequested) {
            Logger.warn(TAG, "Ignoring duplicate play() call.");
            return;
        }

        playRequested = true;

        // Reset playback values so that if one call to obletra player is
        // followed by
        // a second call any old values stay from the previous call do not
        // reflect in
        // the second call
        resetPlayback();

        // Marks playback as started before the URI is parsed; isPlaying reports this flag, not the
        // state of the view.
        playing = true;

        this.compositeUri = compositeUrl;

        // Prepare the video
        initPlaybackPropertiesFromUri();
        // A null URI leaves no properties, so play stops here with playRequested and playing
        // already set.
        if (playbackProperties == null) return;
        // The subtitle renderer gets the host activity's window manager before any item can start
        // subtitles.
        subtitleRenderer.windowManager = clientActivity.getWindowManager();

        // If no playlist has been built, take the current values or build it from the URI.
        if (playlist == null || playlist.isEmpty()) {
            if (compositeUri == null) {
                putPlaybackProperties(contentUrl, settingsUrl, portal, drmSource, filmId);
                queueUrl(contentUrl);
            } else {
                // With a URI present, the playlist is built from its bumperUrl parameter and the
                // parsed Url property.
                buildPlaylist();
            }
        }

        // Add the fragment unless the layout already created it.
        openFragment();

        // If the fragment has already had onResume called, this has been called
        // after a call to play (or close/resume was called). Either way, we
        // should go ahead and start playback immediately.
        if (resumed) playNextItem();
    }

    /**
     * The activity that created this fragment.
     *
     * @return The activity registered with this fragment as the host activity.
     */
    public Activity getClientActivity() {
        return clientActivity;
    }

    /**
     * Clears per-call state so that values from an earlier play call do not leak into the next
     * call.
     */
    private void resetPlayback() {
        compositeUri = null;
        resumePending = false;
        portal = null;
        // -1 means no saved position; onStreamInfo overrides the start time only for values above
        // -1, and onPause stores the position divided by 1000.
        resumePosition = -1;
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "PlayerFragment - onResume called");
        super.onResume();

        // Recorded before playback starts, so a play call that comes later starts its first item
        // immediately.
        resumed = true;

        // Show or hide the fragment's UI, depending on configuration.
        if (playerView != null) {
            ((PlayerView) playerView).hideSystemUi();
        }
        // These flags hide the navigation and status bars, while the LAYOUT_ flags lay the content
        // out as if the bars were hidden so it does not jump when they reappear; they are applied
        // only while the decor view is visible and showSystemUi is true.
        View decorView = clientActivity.getWindow() .getDecorView();
        if (decorView.getVisibility() == View.VISIBLE && showSystemUi) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
                    .SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                    .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Resume playback if needed
        if (playRequested) playNextItem();

    }

    /**
     * Replaces any existing playlist with a single non-bumper item for the given URL.
     */
    private void queueUrl(String url) {
        playlist = new ArrayList<>();

        MediaSource item = new MediaSource();
        item.url = url;
        item.bumper = false;
        playlist.add(item);
    }

    private void putPlaybackProperties(
            String contentUrl,
            String settingsUrl,
            String portal,
            DrmScheme drmType,
            String filmId)
    {
        // Builds the property map without a URI; unlike initPlaybackPropertiesFromUri it stores
        // the content URL under lowercase url, and a null filmId becomes an empty string.
        playbackProperties = new HashMap<>();
        playbackProperties.put("DeviceId", getDeviceId());
        playbackProperties.put("url", contentUrl);
        playbackProperties.put("getWidevineSettingsUrl", settingsUrl);
        if (portal != null) playbackProperties.put("portal", portal);

        String drmTypeStr = Utils.drmSchemeName(drmType);

        playbackProperties.put("drmType", drmTypeStr);
        if (filmId != null) playbackProperties.put("filmId", filmId);
        else
            playbackProperties.put("filmId", "");
    }

    private String getDeviceId() {
        // Reads the device's ANDROID_ID value through the host activity's content resolver; it is
        // used when the URI carries no non-empty deviceId.
        return android.provider.Settings.System.getString(clientActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private boolean hasQueryParameter(String key) {
        // Requires compositeUri to be set; a key present with an empty value still counts, which
        // is why callers also test the value for emptiness.
        return compositeUri.getQueryParameterNames().contains(key);
    }

    private void openFragment() {
        Logger.debug(TAG, "open() called");

        // The fragment is added only when the arguments explicitly carry createdByLayout=false, as
        // newInstance sets. Missing arguments or a missing key default to true and are treated as
        // created by the layout.
        if (getArguments() == null ||
                getArguments().getBoolean("createdByLayout", true)) {
            Logger.info(TAG, "open: Skipping fragment creation. Fragment already created " +
                    "by layout.");
            return;
        } else {
            // Replacing android.R.id.content places the fragment over the activity's whole content
            // area, and adding to the back stack lets close pop it off again;
            // commitAllowingStateLoss commits even after the activity has saved its state, in
            // which case the change is not restored with that state.
            FragmentTransaction ft =
                    getClientActivity().getFragmentManager().beginTransaction();

            ft.replace(android.R.id.content, this);
            ft.addToBackStack(TAG);
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "PlayerFragment - onDestroy called");

        // The view is stopped synchronously, while the host's onClose is posted to the main looper
        // and therefore runs after onDestroy has returned.
        if (playerView != null) playerView.stop();

        Handler h = new Handler(clientActivity.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (clientActivity instanceof PlayerEventListener) {
                    Logger.debug(TAG, "PlayerFragment - calling ObletraPlayerClient onClose()");
                    ((PlayerEventListener) clientActivity).onClose();
                }
            }
        });

        // Flushes the diagnostics buffer on destroy, as onPause does, when the diagnostics
        // preference is on.
        if (isDiagnosticsEnabled()) writeDiagnosticsLog();

        super.onDestroy();
    }

    private void buildPlaylist() {
        playlist = new ArrayList<>();

        // bumperUrl holds semicolon-separated URLs, each queued as an untitled bumper ahead of the
        // feature; for example a value of a.mp4;b.mp4 gives the playlist a.mp4, b.mp4, then the
        // feature item.
        String bumpers = compositeUri.getQueryParameter("bumperUrl");
        if (bumpers != null) {
            String[] bumperList = bumpers.split(";");
            for (int i = 0; i < bumperList.length; i++) {
                MediaSource item = new MediaSource();
                item.url = bumperList[i];
                item.title = "";
                // playNextItem sends bumpers to the bumper view, and onPause saves no resume
                // position for them.
                item.bumper = true;
                playlist.add(item);
            }
        }

        String title = compositeUri.getQueryParameter("title");
        // The feature URL is the Url entry set by initPlaybackPropertiesFromUri: the url query
        // parameter, or the decoded composite URI when that parameter is empty.
        String playbackString = playbackProperties.get("Url");

        MediaSource item = new MediaSource();
        item.url = playbackString;
        item.bumper = false;
        item.title = title;
        playlist.add(item);

    }

    private void playNextItem() {
        // Playing consumes the head of the playlist; an empty or missing playlist closes the
        // fragment instead.
        currentItem = pollNextItem();
        if (currentItem == null) {
            close();
        } else {
            if (currentItem.bumper) {
                activateBumperView();
            } else {
                activateFeatureView();
            }
        }
    }

    private boolean isPlaylistEmpty() {
        return playlist == null || playlist.isEmpty();
    }

    private MediaSource pollNextItem() {
        if (isPlaylistEmpty()) return null;

        // The playlist works as a first-in, first-out queue: items leave from index 0, and onPause
        // reinserts the interrupted item at index 0.
        MediaSource item = playlist.get(0);
        playlist.remove(0);
        return item;
    }

    private void activateFeatureView() {
        Logger.debug(TAG, "activateFeatureView() called");
        activateView(ResourceIds.Id.ObletraMediaPlayerView1);
    }

    private void activateBumperView() {
        Logger.debug(TAG, "activateBumperView() called");
        activateView(ResourceIds.Id.BumperPlayerView);
    }

    private void activateView(int id) {
        Logger.debug(TAG, "activateView() called with: id = [" + id + "]");
        // The previous view is stopped and hidden so that only one player view plays and shows at
        // a time.
        if (playerView != null) {
            playerView.stop();
            ((PlayerView) playerView).setVisibility(View.GONE);
        }

        //find the player view, attach its listeners and configure it
        playerView =  (PlayerView) getView().findViewById(id);
        // Both listener fields are handed to every activated view; the lookup above relies on the
        // fragment's view already existing, as it does once onResume has run.
        playerView.setOnExoPlayerCreatedListener(exoPlayerListener);
        playerView.setExoPlayerEventListeners(playerEventListeners);

        // Analytics follow the newly active view before it is configured.
        analytics.setPlayer(playerView);
        configurePlayerView();
    }

    private void configurePlayerView() {
        Logger.debug(TAG, "configurePlayerView() called");
        PlayerView player = (PlayerView) playerView;
        // The company logo view sits in the fragment layout outside the player view and is handed
        // to each activated player.
        ImageView companyLogo = (ImageView) getView().findViewById(ResourceIds.Id.company_logo);

        // setSecure is an API level 17 method, so it is called only on devices at that level or
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            enableSecureSurface();
        }

        if (captionIcon == null) {
            captionIcon = ContextCompat.getDrawable(getActivity(), ResourceIds.DrawableRes
                    .ic_closed_caption_white);
        }
        if (volumeIcon == null) {
            volumeIcon = ContextCompat.getDrawable(getActivity(),
                    ResourceIds.DrawableRes.ic_volume_up_white);
        }
        if (audioLanguageIcon == null) {
            audioLanguageIcon = ContextCompat.getDrawable(getActivity(),
                    ResourceIds.DrawableRes.ic_mic_white);
        }

        // Registering the fragment as the surface callback is what starts loading: surfaceCreated
        // fetches settings and play info once the surface exists.
        player.getHolder().addCallback(this);

        playerView.setFullScreen(showSystemUi);

        // These registrations route the view's events back to this fragment's listener methods,
        // such as onProgress, onCompletion, onStreamError and the subtitle callbacks.
        playerView.addProgressListener(this, 30);
        playerView.setCompletionListener(this);
        playerView.setErrorListener(this);
        playerView.setSubtitleListener(this);
        playerView.setCompanyLogoImageView(companyLogo);
        playerView.setAudioLanguageIcon(audioLanguageIcon);
        playerView.setVolumeThumbnail(volumeIcon);
        playerView.setSubtitleIcon(captionIcon);

        if (showSystemUi) {
            player.hideSystemUi();
        }
        //hide the logo only if displayAppSplashLogo is "false"
        if(!TextUtils.isEmpty(playbackProperties.get("displayAppSplashLogo")) && playbackProperties.get
                ("displayAppSplashLogo").equalsIgnoreCase("false")) {
            // INVISIBLE hides the logo but keeps its layout space; because
            // initPlaybackPropertiesFromUri defaults the flag to true, the logo shows unless the
            // URI says false in any letter case.
            companyLogo.setVisibility(View.INVISIBLE);
        }
        // The view is shown last, after every listener is in place; activateView hides the
        // previous view with GONE.
        player.setVisibility(View.VISIBLE);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void enableSecureSurface() {
        ((PlayerView) playerView).setSecure(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info(TAG, "Surface created.");

        // A second surfaceCreated while surfaceReady is set is ignored only for content-protected
        // URLs; for any other URL, settings and play info are fetched again.
        if (surfaceReady && CencUtils.hasContentProtection(currentItem.url)) {
            Logger.info(TAG, "Surface already created. Skipping.");
            return;
        }

        surfaceReady = true;

        // Caption views are looked up before playback so onSubtitleChanged has them to render
        // into.
        findCaptionViews();

        // The item URL takes the scheme from the urlScheme parameter, which defaults to http.
        currentItem.replaceScheme(playbackProperties.get("contentUrlScheme"));

        String serviceBaseUrl = playbackProperties.get("serviceBaseUrl");

        // Both methods route the fetched settings to handleSettings; the settings may be null.
        ServiceCallback<PlaybackParams> listener = new ServiceCallback<PlaybackParams>() {
            @Override
            public void onServiceEvent(PlaybackParams parameter) {
                onSettings(parameter);
            }

            public void onSettings(PlaybackParams parameter) {
                handleSettings(parameter);
            }
        };
        // requestPlaybackInfo sets the baseUrl field, which fetchPlaybackInfo later uses to build
        // service URLs, so this request has to come first.
        requestPlaybackInfo(currentItem.url, serviceBaseUrl, listener);
    }

    private void handleSettings(PlaybackParams settings) {
        // The portal, if set, is added to the fetched settings before any listener sees them.
        if (portal != null && settings != null) settings.put("Portal", portal);
        // The settings listener is told even when the fetch returned null, before that null is
        // checked.
        if (settingsListener != null) settingsListener.onSettingsFetch(settings);

        // Missing settings are fatal only for manifest items (error_516) and content-protected
        // items (error_616); both are reported with ableToRetry true and no automatic retry, and
        // any other item continues with empty parameters.
        if (currentItem.isManifest() && settings == null) {
            String message = getString(ResourceIds.StringRes.error_516);
            onStreamError(message, false, true);
            return;
        } else if (CencUtils.hasContentProtection(currentItem.url) && settings == null) {
            onStreamError(getString(ResourceIds.StringRes.error_616), false, true);
            return;
        }

        fetchPlaybackInfo(settings);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.debug(TAG, "surfaceChanged() called with: format = [" + format
                + "], width = [" + width + "], height = [" + height + "]");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info(TAG, "Surface destroyed.");
    }

    private TrackSelectionListener exoPlayerListener;

    private void fetchPlaybackInfo(PlaybackParams settings) {
        if (settings == null) {
            // Null settings are replaced by an empty parameter set, so the put calls below always
            // have a target.
            playbackParams = new PlaybackParams();
        } else {
            playbackParams = settings;
        }

        String deviceId = playbackProperties.get("DeviceId");

        final View content = getView();

        // Without a fragment view there is nothing to play into, so the item fails with error code
        // 599.
        if (content == null) {
            Logger.warn(TAG, "getView() returned null");
            onStreamError("Error Starting Video: Error code 599", false, true);
            return;
        }
        final View contentView = content.findViewById(android.R.id.content);
        // contentId defaults to 0; a value that is present but not numeric makes Integer.parseInt
        // throw NumberFormatException.
        int contentId = 0;
        if (playbackProperties.containsKey("contentId")) {
            contentId = Integer.parseInt(playbackProperties.get("contentId"));
        }

        playbackParams.put("DeviceId", deviceId);
        // Both service URLs append fixed paths to baseUrl, which requestPlaybackInfo derived from
        // the content URL's origin and serviceBaseUrl.
        playbackParams.put("PlayInfoUrl", baseUrl + "/services/s3services/mobile/postplayinfo");
        playbackParams.put("AnaliticsUrl", baseUrl + "/Analytics/PushEvent/");
        // The remaining values are copied from playbackProperties; keys absent there, such as
        // postPlaybackInfoUrl when the URI lacks it, are stored as null.
        playbackParams.put("postPlaybackInfoUrl", playbackProperties.get("postPlaybackInfoUrl"));
        playbackParams.put("postTrackingEventUrl", playbackProperties.get("postTrackingEventUrl"));
        playbackParams.put("drmType", playbackProperties.get("drmType"));
        playbackParams.put("filmId", playbackProperties.get("filmId"));
        playbackParams.put("sessionId", playbackProperties.get("sessionId"));
        playbackParams.put("contentId", String.valueOf(contentId));

        ServiceCallback<StreamInfo> listener = new ServiceCallback<StreamInfo>() {
            @Override
            public void onServiceEvent(StreamInfo parameter) {
                onStreamInfo(parameter);
            }

            public void onStreamInfo(StreamInfo streamInfo) {
                // A saved resume position (-1 means none) is placed on the stream info before its
                // value is copied into currentItem.startTime.
                if (resumePosition > -1) {
                    streamInfo.setWidth(resumePosition);
                }
                // The view is initialized with the full parameter set before play is called on it.
                playerView.initialize(playbackParams);
                currentItem.startTime = streamInfo.getWidth();
                ((PlayerView) playerView).setStatusMessageView(getStatusMessageView());
                playerView.play(currentItem.url, currentItem.startTime, currentItem
                        .title, currentItem.bumper);
                // onSubtitleChanged passes positionSource to the renderer; it stays null until
                // stream info has arrived.
                positionSource = new PlayerPositionSource(contentView, playerView);
            }
        };

        // A null playback info URL is passed on when the URI supplied none.
        String getPlaybackInfoUrl = null;
        if (playbackProperties.containsKey("getPlaybackInfoUrl")) {
            getPlaybackInfoUrl = playbackProperties.get("getPlaybackInfoUrl");
        }

        // The fetcher is kept in a field, and its result arrives through onStreamInfo above.
        playInfoFetcher = new PlayInfoFetcher(getPlaybackInfoUrl, this);
        playInfoFetcher.fetchPlayInfo(baseUrl, deviceId, currentItem.url, contentId, listener);
    }

    private PlayInfoFetcher playInfoFetcher;

    private PlayerPositionSource positionSource;
    private CaptionView[] captionViews;

    private List<MediaSource> playlist;

    private void findCaptionViews() {
        // Without a view there are no caption views
        if (getView() == null) {
            // An empty array rather than null, so getCaptionViews does not try the lookup again.
            captionViews = new CaptionView[0];
            return;
        }
        // Find a total of four caption views
        captionViews = new CaptionView[4];
        // The four slots are filled in order from caption1 to caption4 and are passed as one array
        // to the subtitle renderer.
        captionViews[0] = (CaptionView) getView().findViewById(ResourceIds.Id.caption1);
        captionViews[1] = (CaptionView) getView().findViewById(ResourceIds.Id.caption2);
        captionViews[2] = (CaptionView) getView().findViewById(ResourceIds.Id.caption3);
        captionViews[3] = (CaptionView) getView().findViewById(ResourceIds.Id.caption4);
    }

    private TextView getStatusMessageView() {
        View content = getView();
        // Returns null when the view is gone; onStreamInfo hands that result to the player view
        // unchanged.
        if (content == null) return null;

        return (TextView) content.findViewById(ResourceIds.Id.statusMessageTextView);
    }

    private void requestPlaybackInfo(String url, String baseUrl, ServiceCallback<PlaybackParams>
            listener) {
        // The origin of the content URL and serviceBaseUrl are combined by
        // UrlUtils.correctBaseUrl; the result goes into the baseUrl field, which the parameter of
        // the same name shadows here.
        String server = UrlUtils.getOrigin(url);
        this.baseUrl = UrlUtils.correctBaseUrl(server, baseUrl);
        SettingsFetcher currentFetcher = new SettingsFetcher(playbackProperties.get
                ("getWidevineSettingsUrl"), this);
        // The settings come back through the listener, which ends in handleSettings.
        currentFetcher.fetchSettings(this.baseUrl, listener);
    }

    private String baseUrl;

    @Override
    public void onSubtitleChanged(String uri) {
        Logger.info(TAG, "ObletraPlayerFragment changeSubtitles called");
        // Any running renderer is stopped first, so switching tracks never leaves two renderers
        // active.
        onSubtitleOff();
        // positionSource is still null if stream info has not arrived yet.
        subtitleRenderer.start(positionSource, captionViews, uri);
        subtitlesActive = true;
    }

    @Override
    public void onSubtitleOff() {
        Logger.info(TAG, "ObletraPlayerFragment stopSubtitles called");
        if (subtitlesActive) subtitleRenderer.stop();
        subtitlesActive = false;
    }

    @Override
    public void onStreamError(String message, boolean automaticallyRetry,
                              Boolean ableToRetry) {
        Logger.error(TAG, "onError Called msg: " + message + " " +
                "automaticallyRetry: " + automaticallyRetry + " ableToRetry: " + ableToRetry);
        // Errors reach the host only when it implements PlayerEventListener; otherwise they are
        // only logged.
        if (clientActivity instanceof PlayerEventListener) {
            ((PlayerEventListener) clientActivity).onError(message,
                    automaticallyRetry, ableToRetry);
        }
    }

    @Override
    public void onDrmError(DrmError devError) {
        Logger.error(TAG, "onWidevineError Called: " + devError.toString());
        // Every error joins the pending batch, and only the first error of a batch schedules the
        // report.
        widevineErrors.add(devError);
        if (!widevineErrorPending) {
            widevineErrorPending = true;
            // Batches DRM errors: the first one starts a 2000 ms timer, and every error added
            // before it fires is included in a single report. The timer runs on the main looper,
            // since the DRM client whose thread reports the error is released meanwhile.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Generic errors are dropped whenever any specific error is present.
                    ArrayList<DrmError> errorsToDisplay = filterErrors(widevineErrors);
                    StringBuilder stringBuilder = new StringBuilder();
                    boolean automaticallyRetry = false;
                    Boolean ableToRetry = null;
                    for (DrmError error : errorsToDisplay) {
                        stringBuilder.append(error.toString());
                        stringBuilder.append(System.getProperty("line.separator"));
                        // Error code 8 from a failed rights acquisition or license processing asks
                        // the client to retry automatically; code 44 sets ableToRetry to false.
                        // With no code 44, ableToRetry stays null, left unspecified for the client.
                        if ((error.errorCode == 8 && error.event.getType() == DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED) ||
                                (error.errorCode == 8 && error.event.getType() == DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED)) {
                            automaticallyRetry = true;
                        }
                        if (error.errorCode == 44) {
                            ableToRetry = false;
                        }
                    }
                    // The next error after this report starts a new batch.
                    widevineErrors.clear();
                    widevineErrorPending = false;
                    // The batch goes through the same path as other stream errors, with all
                    // messages joined by line separators.
                    onStreamError(stringBuilder.toString(), automaticallyRetry, ableToRetry);
                }
            }, 2000);
        }

    }

    private ArrayList<DrmError> widevineErrors = new ArrayList<>();

    public void showWidevineNotSupported() {
        Logger.error(TAG, "Playback of protected content is not supported on this device.");
        AlertDialog.Builder builder = new AlertDialog.Builder(clientActivity);

        builder.setMessage(ResourceIds.StringRes.widevineNotSupported);
        // The dialog cannot be dismissed with the back key or by touching outside it; its only
        // button closes it and finishes the host activity.
        builder.setCancelable(false);
        builder.setPositiveButton(ResourceIds.StringRes.widevineNotSupportedConfirm, new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        clientActivity.finish();
                    }
                });
        AlertDialog diagnoseErrorAlert = builder.create();
        diagnoseErrorAlert.show();
    }

    private ArrayList<DrmError> filterErrors(ArrayList<DrmError> errors) {
        // For example, errors [generic, code 8] give [code 8], while [generic, generic] gives back
        // the original list, so a report is never empty when errors were collected.
        ArrayList<DrmError> filtered = new ArrayList<>();
        for (DrmError error : errors) {
            if (!error.isGenericError()) filtered.add(error);
        }
        if (filtered.size() > 0) return filtered;

        return errors;
    }


    @Override
    public void onCompletion() {
        Logger.info(TAG, "onCompletion Called");

        // Cleared so that the next item's surfaceCreated fetches its own settings and play info.
        surfaceReady = false;

        // An empty playlist closes the player; otherwise the next item, such as the feature after
        // its bumpers, is activated.
        if (isPlaylistEmpty()) {
            close();
        } else {
            playNextItem();
        }

        // The external completion listener hears of each item's completion after the next item has
        // been started or the fragment closed.
        if (playerListener != null) playerListener.onCompletion();
    }

    private void initPlaybackPropertiesFromUri() {
        // A null URI leaves playbackProperties null, which play takes as the signal to stop.
        if (compositeUri == null) {
            playbackProperties = null;
            return;
        }
        // The decoded composite URI is the fallback content URL, replaced when a non-empty url
        // parameter is present.
        String actualUrl = Utils.decodeUri(compositeUri);
        Logger.debug(TAG, "ObletraPlayerFragment initPlaybackPropertiesFromCompositeUri called. " +
                "Uri: " + actualUrl);

        Map<String, String> dataMap = new HashMap<>();
        String deviceId;
        // A non-empty deviceId parameter overrides the device's own ANDROID_ID.
        if (hasQueryParameter("deviceId") && !TextUtils.isEmpty(compositeUri.getQueryParameter
                ("deviceId"))) {
            deviceId = compositeUri.getQueryParameter("deviceId");
        } else {
            deviceId = getDeviceId();
        }

        dataMap.put("DeviceId", deviceId);

        // The title is stored under Title, while buildPlaylist reads the title parameter directly.
        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("title"))) {
            dataMap.put("Title", compositeUri.getQueryParameter("title"));
        }

        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("url"))) {
            actualUrl = compositeUri.getQueryParameter("url");
        }

        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("serviceBaseUrl"))) {
            dataMap.put("serviceBaseUrl", compositeUri.getQueryParameter("serviceBaseUrl"));
        }

        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("getWidevineSettingsUrl"))) {
            dataMap.put("getWidevineSettingsUrl", compositeUri.getQueryParameter
                    ("getWidevineSettingsUrl"));
        }
        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("getPlaybackInfoUrl"))) {
            dataMap.put("getPlaybackInfoUrl", compositeUri.getQueryParameter("getPlaybackInfoUrl"));
        }

        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("postPlaybackInfoUrl"))) {
            dataMap.put("postPlaybackInfoUrl", compositeUri.getQueryParameter
                    ("postPlaybackInfoUrl"));
        }

        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("postTrackingEventUrl"))) {
            dataMap.put("postTrackingEventUrl", compositeUri.getQueryParameter
                    ("postTrackingEventUrl"));
        }

        // From here on each key gets a default when its parameter is empty: displayAppSplashLogo
        // true, drmType Unknown, filmId and sessionId empty strings, contentUrlScheme http and
        // contentId 0, so later readers always find these keys.
        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("displayAppSplashLogo"))) {
            dataMap.put("displayAppSplashLogo", compositeUri.getQueryParameter
                    ("displayAppSplashLogo"));
        } else {
            dataMap.put("displayAppSplashLogo", "true");    //default to true
        }

        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("drmType"))) {
            dataMap.put("drmType", compositeUri.getQueryParameter("drmType"));
        }else{
            dataMap.put("drmType", "Unknown");
        }

        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("filmId"))) {
            dataMap.put("filmId", compositeUri.getQueryParameter("filmId"));
        } else {
            dataMap.put("filmId", "");
        }

        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("sessionId"))) {
            dataMap.put("sessionId", compositeUri.getQueryParameter("sessionId"));
        } else {
            dataMap.put("sessionId", "");
        }

        // The urlScheme parameter is stored under the different key contentUrlScheme, which
        // surfaceCreated applies to the item URL.
        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("urlScheme"))) {
            dataMap.put("contentUrlScheme", compositeUri.getQueryParameter("urlScheme"));
        } else {
            dataMap.put("contentUrlScheme", "http");
        }

        if (!TextUtils.isEmpty(compositeUri.getQueryParameter("contentId"))) {
            dataMap.put("contentId", compositeUri.getQueryParameter("contentId"));
        } else {
            dataMap.put("contentId", "0");
        }

        // Stored under Url with a capital U, the key that buildPlaylist reads.
        dataMap.put("Url", actualUrl);

        playbackProperties = dataMap;
    }

    private boolean isDiagnosticsEnabled() {
        // Reads the diagnostics flag from the default shared preferences, defaulting to off.
        return PreferenceManager.getDefaultSharedPreferences(
                getClientActivity().getApplicationContext())
                .getBoolean("diagnostics", false);
    }

    private void stopPlayer() {
        if (playerView != null) playerView.stop();
    }

    private void writeDiagnosticsLog() {
        LogStorage logManager = new LogFileManager();
        // Old logs are purged before the buffered log is written, and the buffer is then cleared
        // so the next write, from onPause or onDestroy, does not repeat these entries.
        logManager.purgeOldLogs(9, getActivity());
        logManager.writeLog(Logger.getBuffer(), getActivity());
        Logger.clearBuffer();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "PlayerFragment - onPause called");
        //pausing whatever content that we had going on
        if (playerView != null && playerView.isPlaying() && !currentItem.bumper) {
            // The position is divided by 1000 both for the saved value and for the host's
            // onProgress call; for example 95,400 becomes 95.
            resumePosition = playerView.getCurrentPosition() / 1000;
            onProgress(playerView.getCurrentPosition() / 1000);
        }

        // The view reports its progress whenever one exists, even for a bumper or a view that is
        // not playing.
        if (playerView != null) ((PlayerView) playerView).reportProgress();

        // Stopping the view and clearing surfaceReady make the next resume fetch settings and play
        // info from scratch.
        stopPlayer();
        surfaceReady = false;

        // The interrupted item returns to the head of the playlist, so onResume replays it,
        // starting from resumePosition for a feature.
        if (currentItem != null) playlist.add(0, currentItem);

        if (isDiagnosticsEnabled()) writeDiagnosticsLog();

        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "PlayerFragment - onStop called");
        super.onStop();
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "PlayerFragment - onStart called");
        super.onStart();

        //setup the system change listener
        getView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    private String param1;
    private String param2;

    private PlaybackParams playbackParams;

    /**
     * Saved start offset for the current feature, -1 when there is none.
     */
    private int resumePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "PlayerFragment - onCreate called");
        // retain this fragment
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }

        // When the layout created this fragment, newInstance never ran, so the host is taken from
        // getActivity.
        if (clientActivity == null) clientActivity = getActivity();

        // A fragment from newInstance is already registered, and a layout-created one takes the
        // slot only if it is empty.
        if (instance == null) {
            Logger.info(TAG, "Setting fragment shared instance");
            instance = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView() called");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(ResourceIds.Layout.fragment_player, container,
                false);
        return view;
    }

    @Override
    public void onDetach() {
        Logger.debug(TAG, "onDetach() called");
        super.onDetach();
        try {
            // Reflection clears Fragment's private mChildFragmentManager field after detach;
            // instance is cleared only when both reflective steps succeed, and either exception is
            // logged and leaves instance unchanged.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
            Logger.info(TAG, "Setting fragment shared instance to null");
            instance = null;
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, e.toString());
        } catch (IllegalAccessException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Event listeners handed to each player view in activateView.
     */
    private PlayerComponents playerEventListeners;

    /**
     * Properties parsed from the composite URI; null after a play call whose URI was null.
     */
    private Map<String, String> playbackProperties;

    /**
     * Values used by play when no composite URI is available to build the properties from.
     */
    private String contentUrl;
    private String settingsUrl;
    private String filmId;
    private String portal;
    private DrmScheme drmSource;
    /**
     * The active player view, replaced on each activation and null until the first one.
     */
    private PlayerControl playerView;

    private SettingsFetchListener settingsListener;

    /**
     * Set a listener to receive a callback once the settings have been fetched. The settings
     * are passed as the argument to onSettingsFetch in the listener.
     *
     * @param listener the listener to notify
     */
    public void setSettingsListener(SettingsFetchListener listener) {
        Logger.debug(TAG, "setOnObletraSettingsListener() called");
        this.settingsListener = listener;
    }

    /**
     * Looks up the caption views on first use; the result is cached, including the empty array
     * produced while the fragment has no view.
     */
    public CaptionView[] getCaptionViews() {
        if(captionViews == null) {
            findCaptionViews();
        }
        return captionViews;
    }
}
