/*
 * Plays a video url on this SurfaceView by choosing one of several paths. An http(s) .xml playlist
 * is downloaded and the src of its first <video> is played. A .wvm url goes through Widevine
 * Classic rights acquisition, an .mpd url goes through DASH with Marlin or modular Widevine, and
 * any other url is played as unencrypted content. Each media url is first checked by
 * VideoUriValidator through a callback, and the result then goes to a lazily built
 * MediaPlayerWrapper. After playback starts, a background thread wakes at a set interval to report
 * the position, post play info and send one PlayComplete event near the end. initialize must run
 * before play, because it supplies the settings, the posting endpoints and the manifest cache that
 * later steps read.
 */
package com.Obletra.VideoPlayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Obletra.VideoPlayer.remote.RemoteControlLayout;
import com.Obletra.VideoPlayer.cenc.AudioTrackUtils;
import com.Obletra.VideoPlayer.cenc.CencPlayer;
import com.Obletra.VideoPlayer.cenc.CencUtils;
import com.Obletra.VideoPlayer.cenc.ContentProtection;
import com.Obletra.VideoPlayer.cenc.MpdLoader;
import com.Obletra.VideoPlayer.cenc.NoContentProtection;
import com.Obletra.VideoPlayer.validation.SettingsValidator;
import com.Obletra.VideoPlayer.language.LanguageTrack;
import com.Obletra.VideoPlayer.language.PlayerComponents;
import com.Obletra.VideoPlayer.language.StreamInfo;
import com.Obletra.VideoPlayer.network.ManifestDownloadTask;
import com.Obletra.VideoPlayer.network.PlayInfoPoster;
import com.Obletra.VideoPlayer.network.ServiceCallback;
import com.Obletra.VideoPlayer.network.VideoUriValidator;
import com.Obletra.VideoPlayer.util.DrmUtilities;
import com.a.a.a.c.a.d;
import com.a.a.a.h.g.b_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves both as the PlayerControl API for callers and as the PlaybackListener that receives
 * Widevine Classic DRM status. The UI thread and the offset loop thread both read
 * playbackController, which is null whenever no video is loaded.
 */
public class PlayerView extends SurfaceView implements PlayerDelegate.PlaybackListener, PlayerControl {

    /**
     * True for a bumper clip. It forces a zero start time and suppresses the play-info and
     * PlayComplete posts.
     */
    private boolean bumper;
    /**
     * This field and videoNodes hold the track nodes of the last XML playlist. startPlayback
     * passes them to the controller, and initializeDash sets both to null.
     */
    private NodeList textStreamNodes;
    private NodeList videoNodes;
    private PlayerControl.ProgressListener progressOffsetListener;
    /**
     * Seconds between offset loop ticks. It is read again before each sleep, so a value set by
     * addProgressListener applies from the next tick; the default 30 gives a 30000 ms sleep.
     */
    private int progressOffsetIntervalSeconds = 30;
    private Thread offsetCallbackThread = null;
    /**
     * Volatile because the loop thread reads it while the UI thread changes it in
     * startOffsetCallbackLoop and stopOffsetCallbackLoop.
     */
    private volatile boolean offsetLoopRunning = false;
    /**
     * Play-info payload, built once per validated url and reused by every post. Its width slot is
     * overwritten with the current position in seconds.
     */
    private StreamInfo playbackRequest;
    private Context context;
    private String url;
    private NoContentProtection marlinPlayer;
    private String title;
    private int startTime;
    private PlayInfoPoster analyticsEndpoints;
    /**
     * This field and analyticsUrl are read from settings only after url validation succeeds. While
     * they are null, the play-info and PlayComplete posts are skipped.
     */
    private String playInfoUrl;
    private String analyticsUrl;
    private PlayerSettings analyticsEvent;
    private TextView statusMessageView;
    private PlaybackParams settings;
    private MediaPlayerWrapper playbackController;
    /**
     * Set by onDrmStatus or onError and polled by waitForDrmStatus. It is reset before each rights
     * request.
     */
    private boolean drmStatusReceived = false;
    private int drmStatus;
    private DrmScheme drmType;
    private PlayerDelegate widevineSession;
    private List<String> availableLanguages;
    private HashMap<String, d> manifestCache; // loaded MPD manifests by url
    /**
     * Changed through markUiHidden and markUiVisible. Touch toggling and the system UI callback
     * act only while it is true.
     */
    private boolean uiHidden = false;
    private TrackSelectionListener exoPlayerCreatedListener;
    private PlayerComponents exoPlayerEventListener;
    private PlayerControl.CompletionListener completionListener;
    private PlayerControl.ErrorListener errorListener;
    private PlayerControl.SubtitleListener subtitleListener;
    private Drawable volumeThumbnail;
    private Drawable subtitleIcon;
    private Drawable audioLanguageIcon;
    private ImageView companyLogoView;
    private final long offsetTimeoutMs = 20 * 1000;
    /**
     * Changed only by setFullScreen. When it is false, hideSystemUi, the system UI callback, touch
     * toggling and key handling are all skipped.
     */
    private boolean controlsEnabled = true;
    /**
     * Reset when another url is played, so at most one PlayComplete is sent per video.
     */
    private boolean playCompleteSent = false;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the constructor stops here, leaving context and analyticsEvent
        // null.
        if (isInEditMode()) {
            return;
        }

        Logger.info("PlayerView", "PlayerView constructor called");
        this.context = context;
        this.analyticsEvent = new PlayerSettings(this.context);
    }

    @Override
    public void initialize(PlaybackParams settings) {
        // Settings must be set before play, because validation, DRM setup and the posts all read
        // them. The view's context must be an Activity, since the listener is attached to that
        // Activity's window decor view.
        this.settings = settings;

        Logger.debug("PlayerView", "Received settings in initialize Portal: " + settings.get("Portal") + " LicenseServerUrl: " + settings.get("LicenseServerUrl"));

        // Built once here and used by sendMobilePlayInfo and sendPlayCompleteEvent for every later
        // video.
        this.analyticsEndpoints = new PlayInfoPoster(settings.get("postPlaybackInfoUrl"),
                settings.get("postTrackingEventUrl"));

        // Notifies the controller when the system bars are shown or hidden
        ((Activity) this.getContext()).getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The callback acts only while the UI is marked hidden, controls are
                        // enabled and a controller exists. Any visibility value other than
                        // SYSTEM_UI_FLAG_VISIBLE is treated as hidden.
                        if (PlayerView.this.uiHidden && PlayerView.this.controlsEnabled && playbackController != null) {
                            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                                playbackController.onSystemUiShown();
                            } else {
                                playbackController.onSystemUiHidden();
                            }
                        }
                    }
                });

        // The cache is created here, so loadMarlinManifest needs initialize to run first. The
        // cache lives across plays, so a cached url skips its download.
        this.manifestCache = new HashMap<>();
    }

    public void setStatusMessageView(TextView statusMessageView) {
        this.statusMessageView = statusMessageView;
    }

    public void hideSystemUi() {
        if (this.controlsEnabled) {
            // The layout-stable and layout flags are set together with the hide flags, so the
            // video can lay out behind the hidden status and navigation bars.
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void markUiVisible() {
        this.uiHidden = false;
    }

    public void markUiHidden() {
        this.uiHidden = true;
    }

    @Override
    public void play(String url, int startTime, String title, boolean bumper) {
        // Stopping first reports the previous video's progress and drops its controller. The new
        // video then gets a freshly built MediaPlayerWrapper.
        Logger.debug("PlayerView", "PlayerView play called with: url = [" + url + "], startTime = [" + startTime + "], title = [" + title + "], isBumper = [" + bumper + "]");

        this.stop();

        // stop ends the loop only when a controller existed, so it is ended here as well for the
        // case where none did.
        this.stopOffsetCallbackLoop();

        // A bumper always starts from the beginning, whatever start time was requested.
        if (bumper) {
            startTime = 0;
        }

        this.bumper = bumper;
        if (!url.equals(this.url)) {
            playCompleteSent = false;
        }
        this.url = url;
        this.title = title;
        this.startTime = startTime;

        boolean isXmlPlaylist = (url.startsWith("https://") || url.startsWith("http://")) && url.endsWith(".xml");

        if (isXmlPlaylist) {
            Logger.debug("PlayerView", "PlayerView Detected XML filetype url: " + url);

            ServiceCallback<Document> callback = new ServiceCallback<Document>() {
                @Override
                public void onServiceEvent(Document o) {
                    handleDocument(o);
                }

                public void handleDocument(Document doc) {
                    Logger.debug("PlayerView", "Fetching and parsing xml complete. Xml path " + url);

                    // A null document and a playlist with no <video> element both end in the same
                    // retryable 599 stream error.
                    if (doc == null) {
                        Logger.warn("PlayerView", "Parsed XML came back as null.");
                        errorListener.onStreamError("Error Starting Video: Error code 599", false, true);
                        return;
                    }

                    // Stored in fields so startPlayback can pass them to the controller as the
                    // audio and subtitle track nodes.
                    videoNodes = doc.getElementsByTagName("video");
                    textStreamNodes = doc.getElementsByTagName("textstream");

                    // Only the first <video> node is played
                    Node node = videoNodes.item(0);
                    if (node == null) {
                        errorListener.onStreamError("Error Starting Video: Error code 599", false, true);
                        return;
                    }
                    Element element = (Element) node;
                    String videoURI = element.getAttribute("src");
                    // A relative src is resolved against the playlist url; see resolveUrl.
                    videoURI = resolveUrl(videoURI, url);

                    Logger.debug("PlayerView", "Using first url in XML. Url: " + videoURI);
                    loadMediaUrl(videoURI);
                }
            };

            Logger.debug("PlayerView", "Fetching and parsing xml " + url);
            // The playlist url itself is fetched unchanged. The callback above continues with
            // loadMediaUrl once the document arrives.
            ManifestDownloadTask task = new ManifestDownloadTask(url, errorListener, callback);
            task.execute();
        } else {
            // A url that is not a playlist goes straight to type detection and validation.
            loadMediaUrl(url);
        }
    }

    /**
     * Classifies the url and rewrites it when needed. Only after VideoUriValidator reports it
     * valid does the method pick a player path, and the drmType set here decides which one.
     */
    private void loadMediaUrl(String url) {
        // An http .wvm url is marked Widevine Classic. An http .mpd url is only logged here and is
        // detected again in the validation callback.
        if (url.startsWith("http://") && url.endsWith(".wvm")) {
            Logger.info("PlayerView", "PlayerView Detected WVM filetype url: " + url);
            drmType = DrmScheme.WIDEVINE_CLASSIC;
        } else if (url.startsWith("http://") && CencUtils.isMpdUrl(url)) {
            Logger.info("PlayerView", String.format("PlayerView Detected MPD filetype url: %s", url));
        }

        if (url.startsWith("https://") && (url.endsWith(".wvm") || url.endsWith(".xml"))) {
            Logger.warn("PlayerView", String.format("Url is HTTPS and Widevine Classic. Widevine Classic does not support HTTPS. Url: %s", url));
            Logger.info("PlayerView", "Attempting to load " + url + " on HTTP instead of HTTPS.");

            url = url.replaceAll("https://", "http://");
            Logger.debug("PlayerView", "HTTP url: " + url);

            drmType = DrmScheme.WIDEVINE_CLASSIC;
        }

        // Effectively final copy of the possibly rewritten url, for use in the callback.
        String finalUrl = url;
        ServiceCallback<Boolean> callback = new ServiceCallback<Boolean>() {
            @Override
            public void onServiceEvent(Boolean o) {
                handleValidation(o);
            }

            public void handleValidation(boolean isValid) {
                if (isValid) {
                    Logger.info("PlayerView", "PlayerView validateVideoUri(" + finalUrl + ") returned true");
                    // The post urls are set only for a url that passes validation, and that is
                    // what enables the later posts.
                    playInfoUrl = settings.get("PlayInfoUrl");
                    analyticsUrl = settings.get("AnaliticsUrl");

                    // this.url was set in play, so for XML playback the request carries the
                    // playlist url, not the resolved video url.
                    playbackRequest = buildPlaybackRequest();

                    if (drmType == DrmScheme.WIDEVINE_CLASSIC) {
                        // On a device without Widevine Classic, the fragment shows its notice if
                        // it exists. No error listener is called.
                        if (!DrmUtilities.isWidevineClassicSupported(context)) {
                            if (ObletraPlayerFragment.instance != null) {
                                ObletraPlayerFragment.instance.showWidevineNotSupported();
                            }
                            return;
                        }

                        // Widevine Classic is played from a widevine:// url
                        String lowerCaseUrl = finalUrl.replace("http://", "widevine://").toLowerCase(Locale.US);

                        initializeWidevine(lowerCaseUrl, startTime);
                    } else if (CencUtils.isMpdUrl(finalUrl)) {
                        initializeDash(finalUrl);
                    } else {
                        // Any validated url that is neither Widevine Classic nor MPD is played as
                        // unencrypted content.
                        drmType = DrmScheme.UNENCRYPTED_MP4;


                        Logger.info("PlayerView", "Starting playback of non drm video");
                        startPlayback(finalUrl);
                    }
                } else {
                    // An invalid url is reported as a 404 stream error with the retry flag set,
                    // when an error listener exists.
                    Logger.error("PlayerView", "Error Starting Video: Error Code 404");

                    if (errorListener != null) {
                        errorListener.onStreamError("Error Starting Video: Error Code 404", false, true);
                    }
                }
            }
        };

        VideoUriValidator validator = new VideoUriValidator();

        // The callback above runs when the check finishes, so every step after validation happens
        // there.
        validator.validateUri(url, errorListener, callback);
    }

    /**
     * A missing contentId gives 0. A present contentId must be numeric, because Integer.parseInt
     * throws otherwise.
     */
    private StreamInfo buildPlaybackRequest() {
        int contentId = 0;
        if (settings.get("contentId") != null) {
            contentId = Integer.parseInt(settings.get("contentId"));
        }

        StreamInfo request = new StreamInfo();

        // The StreamInfo slots carry the play-info values: the url, DeviceId in the mime type, the
        // start time in width and contentId in height.
        request.setUrl(this.url);
        request.setMimeType(this.settings.get("DeviceId"));
        request.setWidth(this.startTime);
        request.setHeight(contentId);

        return request;
    }

    /**
     * Initialize the drm module
     */
    private void initializeWidevine(final String mediaUrl, int offset) {
        Logger.info("PlayerView", "Initializing WV with url: " + mediaUrl);

        // Reports error_516 when initialize never ran, instead of reading null settings.
        if (settings == null) {
            final String errorMsg = this.context.getString(ResourceIds.StringRes.error_516);
            Logger.error("PlayerView", errorMsg);

            if (errorListener != null) {
                errorListener.onStreamError(errorMsg, false, true);
            }

            return;
        }

        final String deviceId = settings.get("DeviceId");
        final String portalName = settings.get("Portal");
        final String obletraPortal = settings.get("ObletraPortal");
        final String licenseUrl = settings.get("LicenseServerUrl");

        // errorListener is handed to the validator, and on failure this method just returns.
        if (!SettingsValidator.validateSettings(deviceId, portalName, obletraPortal, licenseUrl, errorListener)) {
            return;
        }

        Logger.info("PlayerView", "Settings: deviceId: " + deviceId + " " +
                "portal: " + portalName + " " +
                "obletraPortal: " + obletraPortal + " " +
                "licenseUrl: " + licenseUrl);

        // A status from an earlier video must not release this wait.
        this.drmStatusReceived = false;
        // This view is registered as the listener, so its onDrmStatus or onError releases the wait
        // below.
        this.widevineSession = new WidevineDrmManager(deviceId, portalName, obletraPortal, licenseUrl);
        this.widevineSession.setListener(this);
        this.widevineSession.acquireRights(context, mediaUrl);

        // After 20 s with no DRM status the generic 599 is reported.
        if (!this.waitForDrmStatus()) {
            if (errorListener != null) {
                errorListener.onStreamError("Error Starting Video: Error code 599", false, true);
            }
            return;
        }

        // Only status 0 starts playback. Any other status stops here; if the status came through
        // onError, the error was already forwarded.
        if (this.drmStatus == 0) {
            // If we have no drm error, start playback
            this.startPlayback(mediaUrl);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initializeDash(String mpdUrl) {
        Logger.info("PlayerView", String.format("Initializing DASH playback with mpdUrl: %s", mpdUrl));

        if (settings == null) {
            // error_616 marks missing settings on the DASH path.
            String errorMsg = getContext().getString(ResourceIds.StringRes.error_616);
            Logger.error("PlayerView", errorMsg);

            if (errorListener != null) {
                errorListener.onStreamError(errorMsg, false, true);
            }

            return;
        }

        // DASH playback gets no XML track nodes, even when the mpd url came from an XML playlist.
        videoNodes = null;
        textStreamNodes = null;

        // The controller is created before the manifest loads, so onMarlinManifestLoaded can pass
        // the audio languages to it.
        if (playbackController == null) {
            createPlaybackController();
        }

        // The comparison ignores case, so MARLIN and marlin both select Marlin. The first load
        // passes no audio language.
        if (!TextUtils.isEmpty(settings.get("drmType")) &&
                settings.get("drmType").equalsIgnoreCase("Marlin")) {

            drmType = DrmScheme.MARLIN;
            loadMarlinManifest(mpdUrl, null);
        } else {
            // Every other DRM type is treated as modular Widevine
            drmType = DrmScheme.WIDEVINE_MODULAR;
            setupModularWidevine(mpdUrl);
        }
    }

    /**
     * A non-null lang selects that track's manifest language, and null means the first language. A
     * cached url calls onMarlinManifestLoaded at once on the calling thread; otherwise the result
     * arrives on the main looper.
     */
    public void loadMarlinManifest(final String mpdUrl, final LanguageTrack lang) {
        Logger.debug("PlayerView", "PlayerView:getMpdForMarlin() called with: mpdUrl = [" + mpdUrl + "], audioLanguage = [" + lang + "]");

        b_2<d> callback = new b_2<d>() {
            @Override
            public void a(d manifest) {
                // Cached under the requested url before use, so a later call with the same url
                // skips the download.
                manifestCache.put(mpdUrl, manifest);
                onMarlinManifestLoaded(manifest, mpdUrl, lang);
            }

            @Override
            public void a(IOException e) {
                // Erroring case
                if (errorListener != null) {
                    // A failed Marlin manifest load is reported as a retryable error_716.
                    String errString = getContext().getString(ResourceIds.StringRes.error_716);
                    errorListener.onStreamError(errString, false, true);
                }
            }
        };

        if (!manifestCache.containsKey(mpdUrl)) {
            MpdLoader.loadManifest(mpdUrl, callback, context, Looper.getMainLooper());
        } else {
            onMarlinManifestLoaded(manifestCache.get(mpdUrl), mpdUrl, lang);
        }
    }

    private void onMarlinManifestLoaded(d manifest, String mpdUrl, LanguageTrack audioLanguage) {
        // Settings are validated only when the manifest declares content protection.
        boolean isProtected = CencUtils.hasContentProtection(manifest);

        String deviceId = settings.get("DeviceId");
        String sessionId = settings.get("ObletraPortal");
        String filmId = settings.get("filmId");
        // The token is built from filmId and the ObletraPortal value. formatMarlinLicenseUrl then
        // combines it with CencMarlinLicenseUrl and the mpd url.
        String licenseToken = CencUtils.createEncryptedLicenseToken(filmId, sessionId);
        String composedLicenseUrl = settings.get("CencMarlinLicenseUrl");
        String licenseServer = CencUtils.formatMarlinLicenseUrl(composedLicenseUrl, licenseToken, mpdUrl);

        if (isProtected && !SettingsValidator.validateMarlinSettings(deviceId, sessionId, licenseServer, errorListener)) {
            Logger.info("PlayerView", "onSingleManifest: Exiting due to missing setting values.");
            return;
        }

        // Also kept in the field, so a controller created later receives the languages in
        // createPlaybackController.
        availableLanguages = AudioTrackUtils.getMarlinAudioTracks(manifest);

        if (playbackController != null) {
            playbackController.setAudioLanguages(availableLanguages);
        }

        // Without a requested track the first manifest language is taken, so the list needs at
        // least one entry in that case.
        String language = (audioLanguage == null) ? availableLanguages.get(0) : audioLanguage.getManifestLanguageValue();

        marlinPlayer = new NoContentProtection();

        try {
            ContentProtection.ProtectionListener listener = new ContentProtection.ProtectionListener() {
                @Override
                public void onProtectionFailed(Exception exception) {
                    // The error is retryable unless its message equals the marlin_not_supported
                    // string. For example, an unsupported device gets retry false.
                    boolean retry = !exception.getMessage().equals(context.getString(ResourceIds.StringRes.marlin_not_supported));
                    errorListener.onStreamError(exception.getMessage(), false, retry);
                }

                @Override
                public void onProtectionSuccess() {
                    // On success the completion listener is attached and the remote controls are
                    // shown. This step needs ObletraPlayerFragment.instance to be set.
                    playbackController.setCompletionListener(completionListener);

                    RemoteControlLayout controls = new RemoteControlLayout(context, ObletraPlayerFragment.instance.getView(),
                            playbackController, ObletraPlayerFragment.instance.isControlsEnabled());
                    controls.showControls();
                }
            };

            marlinPlayer.prepare(context, errorListener, statusMessageView, listener);
        } catch (Exception e) {
            // An exception thrown by prepare itself gets the same retry rule.
            boolean retry = !e.getMessage().equals(context.getString(ResourceIds.StringRes.marlin_not_supported));
            errorListener.onStreamError(e.getMessage(), false, retry);
        }
    }

    /**
     * Unlike the Marlin path, this path fetches the manifest on every call with no cache. Both
     * callbacks run on the main looper.
     */
    private void setupModularWidevine(String mpdUrl) {
        MpdLoader.loadManifest(mpdUrl, new b_2<d>() {
            @Override
            public void a(d manifest) {
                boolean isProtected = CencUtils.hasContentProtection(manifest);

                // Any exception during setup, including the UnsupportedOperationException for an
                // unprotected manifest, becomes a retryable error_699.
                try {
                    onDashManifestLoaded(manifest, isProtected);
                } catch (Exception e) {
                    Logger.errorWithCause("PlayerView", "Error during DASH player setup", e);
                    if (errorListener != null) {
                        String errorString = getContext().getString(ResourceIds.StringRes.error_699);
                        errorListener.onStreamError(errorString, false, true);
                    }
                }
            }

            @Override
            public void a(IOException e) {
                Logger.errorWithCause("PlayerView", "onSingleManifestError", e);

                if (errorListener != null) {
                    // A failed modular Widevine manifest load is reported as error_616.
                    String errorString = getContext().getString(ResourceIds.StringRes.error_616);
                    errorListener.onStreamError(errorString, false, true);
                }
            }
        }, context, Looper.getMainLooper());
    }

    private void onDashManifestLoaded(d manifest, boolean isProtected) {
        // The exception thrown here is caught in setupModularWidevine and turned into error_699.
        if (!isProtected) {
            // Only protected manifests are supported
            Logger.error("PlayerView", "setupDashPlayer - Playing non-protected mpd's is not implemented");
            throw new UnsupportedOperationException();
        }

        String deviceId = this.settings.get("DeviceId");
        String obletraPortal = this.settings.get("ObletraPortal");
        String licenseUrl = this.settings.get("CencWidevineLicenseUrl");

        // Settings are only validated for protected manifests
        if (isProtected) {
            // If validation fails nothing starts; errorListener was handed to the validator.
            if (!SettingsValidator.validateModularWidevineSettings(deviceId, obletraPortal, licenseUrl, errorListener)) {
                return;
            }
        }

        Logger.info("PlayerView", String.format("Settings: deviceId: %s obletraPortal: %s licenseUrl: %s", deviceId, obletraPortal, licenseUrl));
        startDashPlayback(manifest);
    }

    /**
     * Returns true once a status has arrived, and false after more than 20000 ms, which is about
     * 200 polls of 100 ms.
     */
    private boolean waitForDrmStatus() {
        final long startSearchTime = System.currentTimeMillis();

        // Blocks the calling thread, polling every 100 ms, until onDrmStatus or onError sets
        // drmStatusReceived. An interrupt is logged and the wait continues.
        while (!this.drmStatusReceived) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Elapsed time is checked after each sleep, so the timeout can run past 20 s by up to
            // one poll.
            if (System.currentTimeMillis() - startSearchTime > 20000) {
                return false;
            }
        }

        return true;
    }

    /**
     * Starts playback of a non-DASH url
     */
    private void startPlayback(String url) {
        Logger.info("PlayerView", "PlayerView startPlayback called");

        // Without the fragment the url is not played, and only a warning is logged.
        if (ObletraPlayerFragment.instance == null) {
            Logger.warn("PlayerView", "ObletraPlayerFragment's shared object is null. Cannot setup MediaPlayer.");
            return;
        }

        // Created lazily because stop drops the controller before every new play.
        if (this.playbackController == null) {
            this.createPlaybackController();
        }

        // Null node lists mean no XML playlist was used, as on any direct url.
        playbackController.setAudioTrackNodes(videoNodes);
        playbackController.setSubtitleTrackNodes(textStreamNodes);
        playbackController.playUrl(url, startTime, bumper);

        // The offset loop and key handling start only after playUrl, so progress ticks and remote
        // keys always find a controller in place.
        startOffsetCallbackLoop();
        setupKeyHandling();
    }

    private void startDashPlayback(d manifest) {
        Logger.info("PlayerView", "PlayerView startPlayback called with MPD manifest");

        if (this.playbackController == null) {
            this.createPlaybackController();
        }

        // initializeDash set these to null, so on this path the controller receives no XML track
        // nodes.
        playbackController.setAudioTrackNodes(videoNodes);
        playbackController.setSubtitleTrackNodes(textStreamNodes);
        String obletraSessionId = settings.get("ObletraPortal");
        String licenseServer = settings.get("CencWidevineLicenseUrl");

        // This check comes after the controller is created, so a missing fragment leaves a built
        // but idle controller.
        if (ObletraPlayerFragment.instance == null) {
            Logger.warn("PlayerView", "ObletraPlayerFragment's shared object is null. Cannot setup DASH player.");
            return;
        }

        // The player renders onto this view's surface and receives the fragment's caption views,
        // the error listener and the track listener.
        CencPlayer cencPlayer = new CencPlayer(
                context,
                this.getHolder().getSurface(),
                licenseServer,
                obletraSessionId,
                ObletraPlayerFragment.instance.getCaptionViews(),
                this.errorListener,
                this.exoPlayerEventListener);

        playbackController.playDash(manifest, cencPlayer, startTime, bumper);
        Logger.debug("PlayerView", "startPlayback _startTime: " + startTime);

        startOffsetCallbackLoop();
        setupKeyHandling();
    }

    /**
     * Capture key-events from the fragment and present controls for the media-player
     */
    private void setupKeyHandling() {
        View fragmentView = null;
        if (ObletraPlayerFragment.instance != null) {
            fragmentView = ObletraPlayerFragment.instance.getView();
        }

        // Keys are wired only when the fragment has a view and controls are enabled.
        if (fragmentView == null || !controlsEnabled) {
            return;
        }

        // A new RemoteControlLayout is bound to the current controller on each playback start.
        final RemoteControlLayout controls = new RemoteControlLayout(context, fragmentView,
                this.playbackController, ObletraPlayerFragment.instance.isControlsEnabled());

        // Making the fragment view focusable in touch mode and requesting focus lets it receive
        // key events for the listener below.
        fragmentView.setFocusableInTouchMode(true);
        fragmentView.requestFocus();

        View.OnKeyListener onKeyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.info("PlayerView", String.format("PlayerView onKey called with keyCode: %d", keyCode));

                // Volume keys act on key down, while navigation and media keys act on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // digits of different remote controls map to: 24 == volume+ 25 == volume- 164 == mute or no audio.
                    switch (keyCode) {
                        // Raising or lowering changes the music stream and shows the system volume
                        // UI. Mute sets the music volume to 0 rather than toggling.
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            Logger.verbose("PlayerView", "KEYCODE_VOLUME_UP");
                            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            return true;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            Logger.verbose("PlayerView", "KEYCODE_VOLUME_DOWN");
                            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                            return true;
                        case KeyEvent.KEYCODE_VOLUME_MUTE:
                            Logger.verbose("PlayerView", "KEYCODE_VOLUME_MUTE");
                            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                            return true;
                        default:
                            break;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        // Enter and any D-pad key only show the controls.
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            controls.showControls();
                            return true;
                        // Home and the red programme key start the home screen in a new task and
                        // then close the fragment.
                        case KeyEvent.KEYCODE_HOME:
                        case KeyEvent.KEYCODE_PROG_RED:
                            // Send the app to the home screen
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (ObletraPlayerFragment.instance != null) {
                                ObletraPlayerFragment.instance.startActivity(startMain);
                                ObletraPlayerFragment.instance.close();
                            }

                            return true;
                        case KeyEvent.KEYCODE_BACK:
                            if (ObletraPlayerFragment.instance != null) {
                                ObletraPlayerFragment.instance.close();
                            }

                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            controls.togglePlayPause();
                            return true;
                        // Next and previous first show the controls, then skip forward or back
                        // through them.
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            controls.showControls();
                            controls.fastForward();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            controls.showControls();
                            controls.rewind();
                            return true;
                        // Unhandled key ups are still consumed, so none reach default handling.
                        default:
                            Logger.info("PlayerView", String.format("PlayerView onKeyDown unhandled. keyCode: %d", keyCode));
                            return true;
                    }
                }

                // Register all key inputs to be handled by PlayerView's onKey implementation
                return true;
            }
        };
        fragmentView.setOnKeyListener(onKeyListener);
    }

    /**
     * Copies the stored listeners, status view, languages and images into the new wrapper. Icons
     * and the logo view are applied only when set, while the listeners, status view and languages
     * are applied even when null, so setters called before play take effect on the next
     * controller.
     */
    private void createPlaybackController() {
        playbackController = new MediaPlayerWrapper(context, this);
        playbackController.setErrorListener(errorListener);
        playbackController.setCompletionListener(completionListener);
        playbackController.setSubtitleListener(subtitleListener);
        playbackController.setStatusText(statusMessageView);
        playbackController.setAudioLanguages(availableLanguages);
        playbackController.setExoPlayerCreatedListener(exoPlayerCreatedListener);
        playbackController.setTrackListener(exoPlayerEventListener);

        if (volumeThumbnail != null) {
            playbackController.setVolumeThumbnail(volumeThumbnail);
        }

        if (subtitleIcon != null) {
            playbackController.setSubtitleIcon(subtitleIcon);
        }

        if (audioLanguageIcon != null) {
            playbackController.setLanguageIcon(audioLanguageIcon);
        }

        if (companyLogoView != null) {
            playbackController.setThumbnailView(companyLogoView);
        }
    }

    @Override
    public int pause(boolean bPause) {
        Logger.debug("PlayerView", "pause() called with: bPause = [" + bPause + "]");
        int result = 0;
        if (playbackController != null) {
            // Returns the position in whole seconds, for example 95 for 95500 ms, or 0 when there
            // is no controller. Pausing also stops the loop, which drops the progress listener.
            result = playbackController.getCurrentPosition() / 1000;
            if (bPause) {
                this.stopOffsetCallbackLoop();
                playbackController.pause();
            } else {
                this.startOffsetCallbackLoop();
                playbackController.start();
            }
        }
        return result;
    }

    @Override
    public int stop() {
        Logger.info("PlayerView", "PlayerView stop called");
        // Progress is reported before the controller is dropped, because reportProgress needs a
        // playing controller.
        this.reportProgress();

        int result = 0;
        if (playbackController != null) {
            this.stopOffsetCallbackLoop();

            // The position is read before stopPlayback and returned in whole seconds.
            result = playbackController.getCurrentPosition() / 1000;
            playbackController.stopPlayback();
            playbackController.hideUpperControls();
            playbackController.hideLowerControls();
        }

        // Always cleared, so every later call that needs a controller sees null until a new video
        // starts.
        playbackController = null;
        return result;
    }

    @Override
    public void setFullScreen(boolean controlsEnabled) {
        // Only stores controlsEnabled; the screen mode is not changed here.
        Logger.info("PlayerView", "mediaPlayerControlsEnabled() called with: controlsEnabled = [" + controlsEnabled + "]");
        this.controlsEnabled = controlsEnabled;
    }

    @Override
    public void setVolumeThumbnail(Drawable drawable) {
        // Stored only, and applied when createPlaybackController builds the next controller; the
        // current controller is not updated.
        this.volumeThumbnail = drawable;
    }

    @Override
    public void addProgressListener(PlayerControl.ProgressListener listener, int intervalSeconds) {
        // Replaces any earlier listener, and the interval applies from the next loop tick.
        // stopOffsetCallbackLoop clears the listener again.
        Logger.info("PlayerView", "PlayerView setOnProgressOffsetListener called");
        progressOffsetListener = listener;
        progressOffsetIntervalSeconds = intervalSeconds;
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        Logger.info("PlayerView", "PlayerView setCompletionListener called");
        completionListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        Logger.info("PlayerView", "PlayerView setErrorListener called");
        // Set this before play: validation, DRM and manifest paths call it directly, and each new
        // controller gets a copy.
        errorListener = listener;
    }

    /**
     * Stops playback when the back key is pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info("PlayerView", "PlayerView onKeyDown called");
        // Back stops playback here, and the event then still goes to the SurfaceView's default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.stop();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Detects touch activity to toggle the media controls
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.verbose("PlayerView", "onTouchEvent called");
        // Toggles the controls only on ACTION_DOWN, while controls are enabled, a controller
        // exists and the UI is marked hidden; the 5 is passed through unchanged.
        if (this.controlsEnabled && playbackController != null && this.uiHidden && ev.getAction() == MotionEvent.ACTION_DOWN) {
            playbackController.toggleMediaControls(5);

        } else if (playbackController == null || !this.uiHidden) {
            Logger.info("PlayerView", "onTouchEvent skipped as no media player is setup");
        }

        // Every touch is consumed, whichever branch ran.
        return true;
    }

    @Override
    public int getCurrentPosition() {
        // Returns -1 without a controller, and otherwise the controller's value in milliseconds,
        // the unit that pause and stop divide by 1000.
        if (playbackController != null) {
            return playbackController.getCurrentPosition();
        }

        return -1;
    }

    @Override
    public int getDuration() {
        // Returns -1 without a controller, as getCurrentPosition does.
        if (playbackController != null) {
            return playbackController.getDuration();
        }

        return -1;
    }

    @Override
    public void setCurrentPosition(int timeMillis) {
        // Seeks in milliseconds, and is ignored when there is no controller.
        if (playbackController != null) {
            playbackController.seekTo(timeMillis);
        }
    }

    /**
     * Returns each subtitle track's manifest language value in controller order. The list is empty
     * when there is no controller or the controller returns null.
     */
    public List<String> getAvailableSubtitles() {
        if (playbackController != null) {
            List<LanguageTrack> captions = playbackController.buildSubtitleList();

            if (captions != null) {
                List<String> result = new ArrayList<>();

                for (LanguageTrack track : captions) {
                    result.add(track.getManifestLanguageValue());
                }

                return result;
            }
        }

        return new ArrayList<>();
    }

    /**
     * The index is passed to selectSubtitleTrack unchanged.
     */
    public void setSubtitle(int idx) {
        if (playbackController != null) {
            playbackController.selectSubtitleTrack(idx);
        }
    }

    /**
     * Audio languages come from the controller's video stream list, and setAudioLanguage selects a
     * video stream by the same index.
     */
    public List<String> getAvailableAudioLanguages() {
        if (playbackController != null) {
            List<LanguageTrack> streams = playbackController.buildVideoStreamList();

            if (streams != null) {
                List<String> result = new ArrayList<>();

                for (LanguageTrack track : streams) {
                    result.add(track.getManifestLanguageValue());
                }

                return result;
            }
        }

        return new ArrayList<>();
    }

    public void setAudioLanguage(int idx) {
        if (playbackController != null) {
            playbackController.selectVideoStream(idx);
        }
    }

    @Override
    public int getBufferPercentage() {
        // Returns 0 when nothing is loaded.
        if (playbackController == null) {
            return 0;
        }

        return playbackController.getBufferPercentage();
    }

    public long getBufferedPosition() {
        // Returns 0 unless both the controller and its ExoPlayer exist.
        if ((playbackController != null) && (playbackController.getExoPlayer() != null)) {
            return playbackController.getExoPlayer().f();
        } else {
            return 0;
        }
    }

    @Override
    public void setOnExoPlayerCreatedListener(TrackSelectionListener listener) {
        // Stored for future controllers and applied at once to the current one.
        // setExoPlayerEventListeners does the same for the track listener.
        exoPlayerCreatedListener = listener;
        if (playbackController != null) {
            playbackController.setExoPlayerCreatedListener(exoPlayerCreatedListener);
        }
    }

    @Override
    public void setExoPlayerEventListeners(PlayerComponents listener) {
        exoPlayerEventListener = listener;
        if (playbackController != null) {
            playbackController.setTrackListener(exoPlayerEventListener);
        }
    }

    @Override
    public boolean isPlaying() {
        // Returns false without a controller, or when the controller holds neither a MediaPlayer
        // nor an ExoPlayer, so the wrapper is asked only when a player exists.
        if (playbackController == null || (playbackController.getMediaPlayer() == null && playbackController.getExoPlayer() == null)) {
            return false;
        }

        return playbackController.isPlaying();
    }

    /**
     * Dispatch progress offset update on the progress listener, if added.
     *
     * @param currentTimeSeconds - The current-time of the mediaPlayer timeline, in seconds
     */
    public void dispatchProgressOffset(int currentTimeSeconds) {
        // Called from the offset loop thread, so the listener runs off the UI thread.
        if (progressOffsetListener != null) {
            Logger.info("PlayerView", "OffsetCallbackLoop calling onProgressOffsetListener");
            progressOffsetListener.onProgress(currentTimeSeconds);
        }
    }

    private void sendPlayCompleteEvent(int currentTimeSeconds) {
        // Read once into a local, because a stop on the UI thread may set the field to null during
        // the check.
        MediaPlayerWrapper controller = playbackController;
        // Requires an analytics url, a controller, a non-bumper video and no earlier send for this
        // url.
        if ((this.analyticsUrl != null) && (controller != null) && !bumper && !playCompleteSent) {
            // Duration is cut to whole seconds before scaling. A 5400000 ms video gives 5400 s, so
            // the 90% mark is 4860 and the 60 s rule holds from 5340. For a 50 s video the 60 s
            // rule holds from the start, so the first tick with a position above 0 sends the
            // event.
            boolean played90Percent = currentTimeSeconds > controller.getDuration() / 1000 * 0.9;
            boolean videoIsAlmostFinished = (controller.getDuration() / 1000) - currentTimeSeconds <= 60;

            if (played90Percent || videoIsAlmostFinished) {
                Logger.info("PlayerView", "OffsetCallbackLoop sending PlayComplete event analyticsUrl = " + analyticsUrl);

                // The flag is set before posting, so a slow or failing post cannot cause a second
                // send on the next tick.
                playCompleteSent = true;

                // send playcomplete event
                analyticsEvent.setTitle("PlayComplete");
                // The shared analyticsEvent is refilled on each send. The title, url,
                // ObletraPortal and sessionId go through setCookie, setOrigin, setLastError and
                // setToken as written.
                analyticsEvent.setLanguage("Video");
                analyticsEvent.setCookie(this.title);
                analyticsEvent.setOrigin(this.url);
                analyticsEvent.setLastError(settings.get("ObletraPortal"));
                analyticsEvent.setToken(settings.get("sessionId"));

                analyticsEndpoints.postTrackingEvent(analyticsUrl, analyticsEvent);
            }
        }
    }

    public void reportProgress() {
        // Posts only while playing, so a paused or stopped video sends nothing.
        if ((playbackController != null) && playbackController.isPlaying()) {
            int currentTime = playbackController.getCurrentPosition() / 1000;
            this.sendMobilePlayInfo(currentTime);
        }
    }

    private void sendMobilePlayInfo(int currentTimeSeconds) {
        // Skipped for bumpers and until validation sets playInfoUrl. The same validation step
        // builds playbackRequest, so the request exists whenever the url is set.
        if ((playInfoUrl != null) && !bumper) {
            Logger.info("PlayerView", "OffsetCallbackLoop calling mobilePlayInfoUrl: " + playInfoUrl);

            // Overwrites the shared request's width slot, which held the start time, with the
            // current position.
            playbackRequest.setWidth(currentTimeSeconds);
            analyticsEndpoints.postPlayInfo(playInfoUrl, playbackRequest);
        }
    }

    /**
     * Starts the offset callback loop
     */
    private void startOffsetCallbackLoop() {
        Logger.info("PlayerView", "startOffsetCallbackLoop called");
        // Only one loop thread runs at a time; a second start while one runs is only logged.
        if (offsetCallbackThread == null && !offsetLoopRunning) {
            offsetCallbackThread = new Thread(new OffsetCallbackLoop());

            // The flag is set before start, so the new thread's first check sees true.
            offsetLoopRunning = true;

            Logger.info("PlayerView", "starting offsetCallBackThread");
            offsetCallbackThread.start();
        } else {
            Logger.info("PlayerView", "startOffsetCallbackLoop called with already started thread");
        }
    }

    /**
     * Stops the offset callback loop
     */
    public void stopOffsetCallbackLoop() {
        Logger.info("PlayerView", "stopOffsetCallbackLoop called");
        if (offsetCallbackThread != null && offsetLoopRunning) {
            // The listener is dropped here, so a caller must add it again after a pause or stop to
            // keep getting progress.
            progressOffsetListener = null;

            Logger.info("PlayerView", "stopping _offsetCallbackThread");
            // The interrupt wakes the thread from its sleep, and the thread then returns.
            offsetCallbackThread.interrupt();
            offsetLoopRunning = false;
            offsetCallbackThread = null;
        } else {
            Logger.info("PlayerView", "stopOffsetCallbackLoop called with already stopped thread");
        }
    }

    private String resolveUrl(String url, String xmlUrl) {
        // Absolute http and https src values, matched without regard to case, are returned as they
        // are.
        if (url.toLowerCase(Locale.US).startsWith("http:")
                || url.toLowerCase(Locale.US).startsWith("https:")) {
            return url;
        } else {
            return xmlUrl.substring(0, xmlUrl.lastIndexOf("/")) + url;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setStartTime(int startTime) {
        // Only stores the value for the next playback start; play overwrites it.
        this.startTime = startTime;
    }

    /**
     * Loops on its own thread until offsetLoopRunning turns false or the thread is interrupted.
     */
    private class OffsetCallbackLoop implements Runnable {

        @Override
        public void run() {
            Logger.info("PlayerView", "OffsetCallbackLoop run called");
            while (offsetLoopRunning) {
                try {
                    // Sleeps first, so the first report comes one full interval after the loop
                    // starts.
                    Thread.sleep(progressOffsetIntervalSeconds * 1000);

                    // Read once: a stop on the UI thread may drop the controller meanwhile.
                    MediaPlayerWrapper controller = playbackController;
                    if ((controller != null) && controller.isPlaying()) {
                        int currentTime = controller.getCurrentPosition() / 1000;

                        // A position of 0 s, such as 800 ms into playback, sends nothing.
                        if (currentTime > 0) {
                            Logger.info("PlayerView", "OffsetCallbackLoop fired, offset: " + currentTime);

                            // Each tick runs in this order: the progress listener, play info, then
                            // the PlayComplete check.
                            dispatchProgressOffset(currentTime);
                            sendMobilePlayInfo(currentTime);
                            sendPlayCompleteEvent(currentTime);
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from stopOffsetCallbackLoop ends the thread at once.
                    Logger.info("PlayerView", "OffsetCallbackLoop run received interrupt");
                    return;
                }
            }

            Logger.info("PlayerView", "OffsetCallbackLoop run exiting");
        }
    }

    // PlayerDelegate.PlaybackListener implementation
    @Override
    public void onDrmStatus(int status, String message) {
        Logger.info("PlayerView", "view - onDrmStatus called with msg: " + message + " , status: " + status);
        // The status is stored before the flag that releases waitForDrmStatus is set.
        this.drmStatus = status;
        this.drmStatusReceived = true;
    }

    @Override
    public void onError(DrmError error) {
        Logger.info("PlayerView", "view - onDrmError called: : " + error.toString());
        // The error goes to errorListener, which must be set. Its code then becomes the status, so
        // initializeWidevine starts playback only if that code is 0.
        this.errorListener.onDrmError(error);
        this.drmStatus = error.errorCode;
        this.drmStatusReceived = true;
    }

    @Override
    public void setCompanyLogoImageView(ImageView companyLogoView) {
        // Stored only, and applied when the next controller is built; setSubtitleIcon and
        // setAudioLanguageIcon behave the same way.
        this.companyLogoView = companyLogoView;
    }

    @Override
    public void setSubtitleIcon(Drawable drawable) {
        this.subtitleIcon = drawable;
    }

    @Override
    public void setSubtitleListener(SubtitleListener listener) {
        // Stored only, so a running controller keeps its earlier subtitle listener until the next
        // play.
        this.subtitleListener = listener;
    }

    @Override
    public void setAudioLanguageIcon(Drawable icon) {
        this.audioLanguageIcon = icon;
    }
}
