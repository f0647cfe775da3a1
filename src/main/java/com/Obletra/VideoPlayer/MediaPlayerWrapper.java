/*
 * Wraps two playback engines behind one MediaController.MediaPlayerControl: an Android MediaPlayer
 * for URL sources and the exoPlayer that CencPlayer builds from a parsed manifest. Each control
 * method tries mediaPlayer first and falls back to exoPlayer. URL playback goes through
 * setDataSource and prepareAsync, and onPrepared starts it and seeks to startingPosition. Manifest
 * playback goes through resetPlayback and CencPlayer, and then a state listener calls onDashReady
 * once. Track dialogs pause playback, move the player view off-screen, then apply or revert a
 * selection, restore the view to surfaceY and resume. Several fields carry state across these
 * steps: startingPosition, the subtitle and stream indices, and surfaceY.
 */
package com.Obletra.VideoPlayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Obletra.VideoPlayer.cenc.CencPlayer;
import com.Obletra.VideoPlayer.language.LanguageTrack;
import com.Obletra.VideoPlayer.language.PlayerComponents;
import com.Obletra.VideoPlayer.util.LanguageNames;
import com.Obletra.VideoPlayer.util.ResolutionHelpers;
import com.a.a.a.c.a.d;
import com.a.a.a.g_2;
import com.a.a.a.h_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as listener for every MediaPlayer callback, as the SurfaceHolder callback and as the
 * control target of the on-screen controllers. Its playback methods therefore run on whichever
 * thread delivers those callbacks and UI events.
 */
public class MediaPlayerWrapper   implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl
{

    /**
     * Non-null only between initMediaPlayer and releasePlayers or resetPlayback; every control
     * method reads this null check to choose its engine.
     */
    private MediaPlayer mediaPlayer;
    private Context context;
    private PlayerView playerView;
    private TextView statusText;
    private TrackSelectionListener exoPlayerCreatedListener;
    private PlayerControl.SubtitleListener subtitleListener;
    private PlayerControl.CompletionListener completionListener;
    private PlayerControl.ErrorListener errorListener;
    private CustomMediaController mediaController;
    private CountdownController lowerControlsController;
    private VolumeDuckingOverlay upperControlsController;

    /**
     * Requested start in seconds; startingPosition holds the same value in milliseconds.
     */
    private int startTime;
    /**
     * Position in milliseconds to seek to once the engine is ready. It is reset to 0 by the
     * near-the-end rule in onPrepared and onDashReady.
     */
    private int startingPosition;

    private h_2 exoPlayer;
    private h_2.c_2 exoPlayerListener;
    /**
     * Tracks whether a subtitle track is active, so that choosing "None" only turns subtitles off
     * when they were on.
     */
    protected boolean subtitlesEnabled;

    private ImageView thumbnailView;
    private Activity activity;
    /**
     * Set when a dialog opens on a touch device; the next onSystemUiShown consumes it and
     * reapplies full-screen flags instead of showing the controls.
     */
    private boolean ignoreNextResize;
    private List<String> audioLanguages;

    private String currentUrl;
    /**
     * Elements read for their "systemLanguage" and "src" attributes; entry i is shown as subtitle
     * choice i+1.
     */
    private NodeList subtitleTrackNodes;
    /**
     * Elements read for "systemLanguage" and "src"; when present they take priority over
     * audioLanguages and the exoPlayer track list in buildVideoStreamList.
     */
    private NodeList audioTrackNodes;

    /**
     * 0 means "None"; a value n > 0 selects node n-1 or text track n-1. The value survives player
     * rebuilds, so onDashReady can reapply it.
     */
    private int subtitleTrackIndex;
    /**
     * Zero-based index into the same list buildVideoStreamList produces: audioTrackNodes, else
     * audioLanguages, else the exoPlayer type-1 tracks.
     */
    private int videoTrackIndex;
    /**
     * Vertical offset computed by the aspect-ratio fit; dialogs move the view off-screen and later
     * restore it to this value.
     */
    private float surfaceY;

    private Drawable volumeThumbnail;
    private Drawable subtitleIcon;
    private Drawable languageIcon;
    private boolean timedControls;
    /**
     * Lets the view fit run once per playUrl call, which is the only place that resets it.
     */
    private boolean aspectRatioFixed;
    /**
     * State 4 can be reported more than once, so this flag keeps onDashReady to a single run per
     * player.
     */
    private boolean dashReady;
    private PlayerComponents trackListener;
    /**
     * True while switchLanguage rebuilds the player, so that onDashReady keeps the resume position
     * instead of applying the near-the-end reset.
     */
    private boolean switchingSource;
    /**
     * Last percent reported by onBufferingUpdate; getBufferPercentage returns it while mediaPlayer
     * is live.
     */
    private int bufferPercent;
    /**
     * Non-null from the moment a delayed buffering label is scheduled until hideBufferingIndicator
     * runs; it also stops duplicate scheduling.
     */
    private Runnable bufferingRunnable;

    /**
     * Only stores references and defaults; neither engine is created here. When context is not an
     * Activity, activity stays null and the keep-screen-on flag steps are skipped.
     */
    public MediaPlayerWrapper(Context context, PlayerView playerView)
    {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper constructor Called");
        this.context = context;
        this.playerView = playerView;
        subtitlesEnabled = false;
        ignoreNextResize = false;
        subtitleTrackIndex = 0;
        videoTrackIndex = 0;
        aspectRatioFixed = false;
        dashReady = false;
        switchingSource = false;
        bufferPercent = 0;
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    /**
     * Only logs. The display is attached in initMediaPlayer through setDisplay with playerView's
     * holder, not when the surface appears.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper surfaceCreated Called");

        if(mediaPlayer == null)
        {
            Logger.error("MediaPlayerWrapper", "surfaceCreated called with null mediaPlayer");
            return;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper surfaceChanged Called");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper surfaceDestroyed Called");
    }

    public void setStatusText(TextView textView) {
        this.statusText = textView;
    }

    /**
     * Sets the host of both overlay controllers to null before each engine is dropped, so they are
     * not left pointing at this wrapper. Clearing both fields makes every control method fall
     * through to its default (0 or false). For exoPlayer, it passes exoPlayerListener to
     * exoPlayer.b and calls exoPlayer.c before clearing the reference.
     */
    private void releasePlayers() {
        if (mediaPlayer != null) {
            if (lowerControlsController != null){
                lowerControlsController.setHost(null);
            }
            if (upperControlsController != null) {
                upperControlsController.setHost(null);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            Logger.info("MediaPlayerWrapper", "MediaPlayer released");
        }

        if (exoPlayer != null) {
            if (lowerControlsController != null){
                lowerControlsController.setHost(null);
            }
            if (upperControlsController != null) {
                upperControlsController.setHost(null);
            }
            exoPlayer.b(exoPlayerListener);
            exoPlayer.c();
            exoPlayer = null;
            Logger.info("MediaPlayerWrapper", "ExoPlayer released");
        }
    }

    /**
     * Returns at once if a player already exists, so repeated play calls reuse one instance.
     * setupControls runs before setDisplay and sees mediaPlayer as non-null, so a newly built
     * mediaController is bound to this wrapper.
     */
    private void initMediaPlayer() {
        if(mediaPlayer != null)
            return;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        setupControls();
        mediaPlayer.setDisplay(playerView.getHolder());
    }

    /**
     * Builds mediaController once and reuses it until switchLanguage nulls it. Overlays that
     * already exist are re-hosted with setHost(this), undoing the null host set by releasePlayers.
     * playerView's parent must be a RelativeLayout, because both overlays cast it.
     */
    private void setupControls() {
        if (mediaController == null) {
            Context cwt = new ContextThemeWrapper(context, ResourceIds.Style.ObletraMediaPlayer);
            mediaController = new CustomMediaController(cwt);
            mediaController.setContext( context );
            mediaController.setHost( null );
            mediaController.setHost( this );
            if (exoPlayer != null)
                mediaController.setExoPlayer( exoPlayer );

            // The control target depends on which engine exists at build time. With mediaPlayer
            // set, it is this wrapper. With only exoPlayer set, as from onDashReady, it is a new
            // com.a.a.a.h.m around exoPlayer. With neither, no target is set.
            MediaController.MediaPlayerControl playerControls = mediaPlayer != null ?
                    this : exoPlayer != null ? new com.a.a.a.h.m( exoPlayer ) : null;

            if(playerControls != null)
                mediaController.setMediaPlayer(playerControls);

            mediaController.setVideoStreams(audioTrackNodes);
            mediaController.setSubtitleStreams(subtitleTrackNodes);

            mediaController.setAudioLanguages(audioLanguages);

            if(volumeThumbnail != null) {
                mediaController.setVolumeIcon(volumeThumbnail);
            }
            if(subtitleIcon != null) {
                mediaController.setSubtitleIcon(subtitleIcon);
            }

            if(languageIcon != null) {
                mediaController.setAudioIcon(languageIcon);
            }

            mediaController.setAnchorView((View) playerView.getParent());
        }

        if(upperControlsController == null) {
            upperControlsController = new VolumeDuckingOverlay(context, this);
            upperControlsController.attach((RelativeLayout)playerView.getParent());
        } else {
            upperControlsController.setHost(this);
        }

        if(lowerControlsController == null) {
            lowerControlsController = new CountdownController(context, this);
            lowerControlsController.attachTo((RelativeLayout)playerView.getParent());
        } else {
            lowerControlsController.setHost(this);
        }
    }

    /**
     * Calls resetPlayback first so any earlier engine is gone and the loading label shows before
     * setup. exoPlayerCreatedListener receives the new exoPlayer before the state listener is
     * attached. The caught exception, which the log labels as unsupported DRM, is reported through
     * errorListener with the error_618 text, and no state listener is added.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void playDash(final d mpd, CencPlayer player, int startTime, boolean timedControls) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper play Called with mpd");
        resetPlayback(startTime, timedControls);
        try {
            player.setupExoPlayer(mpd);
            exoPlayer = player.getPlayer();
            if (exoPlayerCreatedListener != null) {
                exoPlayerCreatedListener.onExoPlayerCreated(exoPlayer);
            }
            addExoPlayerListener(mpd);
        } catch (com.a.a.a.d.j e) {
            Logger.errorWithCause("MediaPlayerWrapper", "setupDashPlayer - UnsupportedDrmException", e);
            if (errorListener != null) {
                String message = context.getString(ResourceIds.StringRes.error_618);
                errorListener.onStreamError(message, false, false);
            }
        }
    }

    private void resetPlayback(final int startTime, final boolean timedControls) {
        dashReady = false;
        this.timedControls = timedControls;

        this.startTime = startTime;
        // Converts seconds to milliseconds, e.g. startTime 90 gives startingPosition 90000.
        startingPosition = startTime * 1000;

        showLoading();

        // Releases mediaPlayer directly, without the overlay host changes that releasePlayers
        // makes.
        if(mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if(exoPlayer != null)
        {
            exoPlayer.c();
            exoPlayer = null;
        }

        // Keeps the screen on during playback; stopPlayback clears this flag.
        if(activity != null) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        playerView.markUiVisible();
    }

    /**
     * The listener captures mpd, so onDashReady can fall back to the manifest for the video size.
     * The error callback builds its message from error_623 plus the message of the error's cause,
     * then reports it through showError.
     */
    private void addExoPlayerListener(final d mpd) {
        exoPlayerListener = new h_2.c_2() {
            @Override
            public void a(boolean playWhenReady, int playbackState) {
                Logger.debug("MediaPlayerWrapper",
                        String.format("MediaPlayerWrapper:exoPlayer - onPlayerStateChanged playWhenReady: %s playbackState: %d", playWhenReady, playbackState));
                // 4: ready to play
                if (playbackState == 4 && !dashReady) {
                    onDashReady(mpd);
                }
                // 5: playback ended
                if (playbackState == 5) {
                    handleCompletion();
                }
            }

            @Override
            public void a() {
                Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper:exoPlayer - onPlayWhenReadyCommitted");
            }

            @Override
            public void a(g_2 error) {
                Logger.errorWithCause("MediaPlayerWrapper", "MediaPlayerWrapper:exoPlayer - onPlayerError", error);
                String message = String.format("%s\nExoPlayer Error, %s", context.getString(ResourceIds.StringRes.error_623), error.getCause().getMessage());
                showError(message);
            }
        };
        exoPlayer.a(exoPlayerListener);
    }

    /**
     * Runs once per player, when state 4 is first seen. setupControls runs here because exoPlayer
     * is now set, so a newly built mediaController gets the exoPlayer wrapper as its control
     * target.
     */
    private void onDashReady(final d mpd) {
        Logger.debug("MediaPlayerWrapper", String.format("ExoPlayer setup with %d video tracks, %d audio tracks, and %d text tracks",
                exoPlayer.a(0), exoPlayer.a(1), exoPlayer.a(2)));
        playerView.markUiHidden();
        setupControls();
        hideSystemUI();
        hideLoading();
        // Start from the beginning when the starting position is within 3 minutes of the end
        if(!switchingSource && ObletraPlayerFragment.instance.isPlaying() && startingPosition + 180000 > getDuration())
        {
            Logger.info("MediaPlayerWrapper", "Setting startingPosition to 0. Player is within 3 minutes of the end of the video and is not disconnecting from Cast.");
            startingPosition = 0;
        }

        // A zero position needs no seek; exoPlayer.a receives the position in milliseconds, the
        // same call seekTo makes.
        if (startingPosition > 0)
            exoPlayer.a((long) startingPosition);

        // Set after the seek so a repeated state 4 does not redo it.
        dashReady = true;
        mediaController.setEnabled(true);
        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.GONE);
            playerView.setBackgroundColor(Color.TRANSPARENT);
        }

        fixAspectRatioForExo(exoPlayer, mpd);

        //restore subtitle selection
        if (subtitleTrackIndex > 0) {
            Logger.debug("MediaPlayerWrapper", "dashReady: Previous subtitle selection detected. Reapplying selected subtitles.");
            applySubtitleSelection(buildSubtitleList());
        }

        switchingSource = false;
    }

    public void playUrl(String initialUrl, int startTime, boolean timedControls) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper play Called");
        aspectRatioFixed = false;
        this.timedControls = timedControls;
        initialUrl = initialUrl.replace("widevine://", "http://");
        boolean encrypted = isEncrypted(initialUrl);

        this.startTime = startTime;
        currentUrl = initialUrl;
        initMediaPlayer();

        showLoading();

        startingPosition = this.startTime * 1000;

        try
        {
            Uri uri = Uri.parse(initialUrl);

            if (encrypted) {
                uri = Uri.parse(initialUrl.replace("http://", "widevine://"));
            }

            Logger.info("MediaPlayerWrapper", "Setting DataSource on media player: Uri: " + uri + ", StartingPosition: " + startingPosition);

            // Only acts if something is playing; reset then puts the reused MediaPlayer back in
            // its idle state so setDataSource is allowed.
            pause();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
            // Matches the whole "src" attribute, ignoring case, against the URI's last path
            // segment. Example: ".../en.mp4" matches a node whose src is "en.mp4", so the dialog
            // opens with that node selected. A src that contains slashes never matches.
            if(audioTrackNodes != null && audioTrackNodes.getLength() > 0) {
                for(int i = 0; i < audioTrackNodes.getLength(); i++) {
                    Element el = (Element) audioTrackNodes.item(i);
                    String src = el.getAttribute("src");
                    if(src.equalsIgnoreCase(uri.getLastPathSegment())) {
                        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Found track index i=" + i);
                        videoTrackIndex = i;
                        break;
                    }
                }
            }
        }
        catch (IOException e)
        {
            Logger.error("MediaPlayerWrapper", "MediaPlayerActivity: " + e.getMessage());
            Logger.info("MediaPlayerWrapper", "About to release the MediaPlayer");
            releasePlayers();
            String error = "Application Error: Error Code 515";
            showError(error);
            return;
        }

        if(activity != null) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        playerView.markUiVisible();
        Logger.info("MediaPlayerWrapper", "Calling prepareAsync");
        // Returns at once; onPrepared continues the sequence once the source is ready.
        mediaPlayer.prepareAsync();
    }

    /**
     * statusText must have been set through setStatusText before any play call; both play paths
     * call this.
     */
    private void showLoading() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(ResourceIds.StringRes.loading_content);
    }

    private void hideLoading() {
        statusText.setVisibility(View.GONE);
        statusText.setText("");
    }

    /**
     * The 2-second delay keeps short stalls from flashing the label. The non-null check stops
     * repeated buffering-start events from queuing more runnables.
     */
    private void showBufferingIndicator() {
        if(bufferingRunnable != null)
            return;

        bufferingRunnable = new Runnable() {
            @Override
            public void run() {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(ResourceIds.StringRes.buffering);
            }
        };

        playerView.postDelayed(bufferingRunnable, 2000);
    }

    /**
     * Also clears the loading label from showLoading, because both share statusText; onPrepared
     * relies on this.
     */
    private void hideBufferingIndicator() {
        if(bufferingRunnable != null) {
            playerView.removeCallbacks(bufferingRunnable);
            bufferingRunnable = null;
        }
        statusText.setVisibility(View.GONE);
        statusText.setText("");
    }

    /**
     * Starts playback before seeking. The near-the-end rule compares against mediaPlayer's own
     * duration and is skipped when ObletraPlayerFragment.instance is null. The seek goes through
     * seekTo, which uses mediaPlayer because it is non-null here.
     */
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        Logger.info("MediaPlayerWrapper", "onPrepared event received. MediaPlayer ready for playback...");
        Logger.info("MediaPlayerWrapper", "onPrepared _startTime = " + startTime + " _startingPosition = " + startingPosition);

        playerView.markUiHidden();
        if(thumbnailView != null) {
            thumbnailView.setVisibility(View.GONE);
            playerView.setBackgroundColor(Color.TRANSPARENT);
        }
        fixAspectRatio(mediaPlayer);
        hideSystemUI();

        hideBufferingIndicator();
        Logger.info("MediaPlayerWrapper", "Calling start() on Android MediaPlayer");
        mediaPlayer.start();
        // Start from the beginning when the starting position is within 3 minutes of the end
        if(ObletraPlayerFragment.instance != null && ObletraPlayerFragment.instance.isPlaying() && startingPosition + 180000 > mediaPlayer.getDuration())
        {
            Logger.info("MediaPlayerWrapper", "Setting startingPosition to 0. Player is within 3 minutes of the end of the video.");
            startingPosition = 0;
        }
        Logger.info("MediaPlayerWrapper", "Done calling run");

        if(startingPosition > 0)
            seekTo(startingPosition);

        mediaController.setEnabled(true);
    }

    /**
     * Hides the controls before releasing, so none is left showing over a player that is gone,
     * then drops the keep-screen-on flag.
     */
    public void stopPlayback()
    {
        Logger.info("MediaPlayerWrapper", "stopPlayback called");

        if(lowerControlsController != null) {
            lowerControlsController.hide();
        }

        if(mediaController != null && mediaController.isShowing()) {
            Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper - media controls are displayed, disposing");
            mediaController.hide();
        }
        releasePlayers();
        if(activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Unlike playUrl, it reuses the existing mediaPlayer without calling initMediaPlayer, so a
     * player must already exist. It passes a plain string to setDataSource, and it shows the
     * delayed buffering label rather than the loading text. onPrepared finishes the switch and
     * seeks to startTime * 1000.
     */
    public void changeSource(String url, int startTime)
    {
        pause();
        if(mediaController != null && mediaController.isShowing()) {
            Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper - media controls are displayed, disposing");
            mediaController.hide();
        }

        url = url.replace("widevine://", "http://");
        boolean encrypted = isEncrypted(url);

        currentUrl = url;
        this.startTime = startTime;

        mediaPlayer.reset();
        try
        {
            Uri uri = Uri.parse(currentUrl);
            startingPosition = this.startTime * 1000;

            Logger.info("MediaPlayerWrapper", "Setting DataSource on media player: Uri: " + uri + ", StartingPosition: " + startingPosition);

            if (encrypted) {
                Logger.info("MediaPlayerWrapper", "About to set MediaPlayer datasource for encrypted content.");
                mediaPlayer.setDataSource(currentUrl.replace("http://", "widevine://"));
            } else {
                mediaPlayer.setDataSource(currentUrl);
            }

            // Keeps videoTrackIndex in step with the new source, matching src against the last
            // path segment as playUrl does.
            if(audioTrackNodes != null && audioTrackNodes.getLength() > 0) {
                for(int i = 0; i < audioTrackNodes.getLength(); i++) {
                    Element el = (Element) audioTrackNodes.item(i);
                    String src = el.getAttribute("src");
                    if(src.equalsIgnoreCase(uri.getLastPathSegment())) {
                        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Found track index i=" + i);
                        videoTrackIndex = i;
                        break;
                    }
                }
            }
            showBufferingIndicator();
            Logger.info("MediaPlayerWrapper", "Calling prepareAsync. Will wait for onPrepared event.");
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            Logger.error("MediaPlayerWrapper", "MediaPlayerActivity: " + e.getMessage());
            releasePlayers();
            String error = "Application Error: Error Code 515";
            showError(error);
        }
    }

    /**
     * Switches playback to another audio language.
     * @param currentPosition position in the current audio track, in seconds.
     * @param newLanguage the language to switch to.
     */
    private void switchLanguage( int currentPosition, LanguageTrack newLanguage) {
        Logger.debug("MediaPlayerWrapper", "switchPlayback() called with: " + "currentPosition = [" + currentPosition + "], newLanguage = [" + newLanguage + "]");

        // Set before the release, so the onDashReady that follows the reload keeps the position
        // set through playerView.setStartTime.
        switchingSource = true;
        if(mediaController != null && mediaController.isShowing()) {
            Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper - media controls are displayed, disposing");
            mediaController.hide();
        }

        // Called without a null check, so upperControlsController must exist, as it does after any
        // setupControls.
        upperControlsController.hide();

        releasePlayers();
        dashReady = false;
        // Dropping all three controllers makes the next setupControls build fresh ones bound to
        // the new engine.
        mediaController = null;
        upperControlsController = null;
        lowerControlsController = null;

        playerView.setStartTime(currentPosition);
        String path = playerView.getUrl();
        playerView.loadMarlinManifest(path, newLanguage);
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper onCompletion:MediaPlayer Called");
        handleCompletion();
    }

    /**
     * Shared by MediaPlayer's onCompletion and exoPlayer's state 5. It stops and releases first,
     * then notifies completionListener.
     */
    private void handleCompletion() {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper onCompletion Called");
        stopPlayback();
        if (completionListener != null)
            completionListener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Callbacks from a MediaPlayer that is no longer current are ignored and reported as
        // handled.
        if(mediaPlayer != this.mediaPlayer) {
            return true;
        }
        Logger.error("MediaPlayerWrapper", "MediaPlayerWrapper onError Called");
        // This code releases the players and returns false; every other code returns true after
        // showing the error. The first branch tests "what" and the later ones test "extra", so a
        // server-died error never reaches them.
        if(what==-38) {
            String error = "-38 error generated by Android MediaPlayer component. About to release the MediaPlayer";
            Logger.info("MediaPlayerWrapper", error);
            releasePlayers();
            error = "Error Playing Video: Error Code 523\n" +
                    "Android MediaPlayer Error, unknown error: (-38)";
            showError(error);
            return false;
        }
        else {
            String errorText = "";
            if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                errorText = "Android MediaPlayer Error, Server Died: " + extra;
            }
            else if(extra == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                errorText = "Android MediaPlayer Error, Not valid for progressive playback: ";
            }
            else if(extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                errorText = "Android MediaPlayer Error, Timeout occurred.";
            } else {
                errorText = "Android MediaPlayer Error, unknown error: " + extra;
            }
            Logger.error("MediaPlayerWrapper", "Error reported by Android MediaPlayer:" + errorText);
            errorText = "Error Playing Video: Error Code 523\n" + errorText;
            showError(errorText);
            return true;
        }
    }

    /**
     * Only the buffering start and end events change the UI; the other cases only build a label
     * for the log. Returning false tells MediaPlayer the event was not consumed.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper onInfo Called");
        String info = "unknown";
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                info = "Bad Interleaving";
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.info("MediaPlayerWrapper", "*********** Buffering START...");
                info = "BufferingStart";
                showBufferingIndicator();
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger.info("MediaPlayerWrapper", "********** Buffering END...");
                info = "BufferingEnd";
                hideBufferingIndicator();
                break;

            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                info = "Metadata Update";
                break;

            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                info = "not Seekable";
                break;

            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                info = "unknown";
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                info = "VideoTrack Lagging";
                break;

            default:
                info = "unknown info (" + what + ")";
                break;
        }

        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper OnInfo called, info type: "+ info+" : " + extra);
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper onSeekCompleted Called");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper onVideoSizeChanged Called");
    }

    /**
     * Only caches the value; the controller reads it through getBufferPercentage.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper onBufferingUpdate Called - Percent: " + percent);
        bufferPercent = percent;
    }

    //region - MediaController Methods
    @Override
    public boolean canPause() {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper canPause Called");
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper canSeekBackward Called");
        return true;
    }

    @Override
    public boolean canSeekForward() {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper canSeekForward Called");
        return true;
    }

    /**
     * If mediaPlayer exists but is not playing, control falls to the exoPlayer branch. A new
     * com.a.a.a.h.m wrapper is made for each call rather than kept.
     */
    @Override
    public void pause() {
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        else if(exoPlayer != null) {
            com.a.a.a.h.m control = new com.a.a.a.h.m(exoPlayer);
            if (control.isPlaying()) {
                control.pause();
            }
        }
    }

    /**
     * Position is in milliseconds for both engines.
     */
    @Override
    public void seekTo(int position) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper SeekTo called with " + position + " argument");
        if(mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
        else if(exoPlayer != null) {
            exoPlayer.a((long) position);
        }
    }

    @Override
    public int getBufferPercentage() {

        // MediaPlayer reports buffering only through callbacks, so the cached value is returned;
        // exoPlayer is queried directly.
        if(mediaPlayer != null) {
            return bufferPercent;
        }
        else if(exoPlayer != null) {
            return exoPlayer.g();
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if(mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        else if(exoPlayer != null) {
            // The long value is narrowed to int, which keeps positions up to Integer.MAX_VALUE ms,
            // about 24.8 days.
            return (int)exoPlayer.e();
        }

        return 0;
    }

    @Override
    public int getDuration() {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper getDuration called");
        if(mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        else if(exoPlayer != null) {
            // Also narrowed to int. onDashReady compares this result with startingPosition +
            // 180000.
            return (int)exoPlayer.d();
        }

        return 0;
    }

    @Override
    public boolean isPlaying() {
        if(mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        else if(exoPlayer != null) {
            return new com.a.a.a.h.m(exoPlayer).isPlaying();
        }

        return false;
    }

    @Override
    public void start() {
        if(mediaPlayer != null) {
            mediaPlayer.start();
        }
        else if(exoPlayer != null) {
            new com.a.a.a.h.m(exoPlayer).start();
        }
    }
    //endregion - MediaController Methods

    public void onSystemUiShown(){
        if(!ignoreNextResize) {
            Logger.debug("MediaPlayerWrapper",
                    String.format("MediaPlayerWrapper onSystemUIShown. _ignoreNextResize: %s", ignoreNextResize));

            showMediaControls(5);
        }
        else {
            ignoreNextResize = false;
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void onSystemUiHidden(){
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper onSystemUIHidden");
        hideUpperControls();
    }

    /**
     * Timeout is in seconds; the helpers multiply by 1000, so 5 becomes 5000 ms. Timed mode drives
     * both overlays with auto-hide on. Otherwise mediaController is shown alongside the upper
     * overlay and auto-hide is off.
     */
    public void showMediaControls(int timeout){

        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper showMediaControls");

        if (timedControls) {
            if (upperControlsController != null) {
                upperControlsController.autoHide = true;
            }
            showUpperControlsTimed(timeout);
            showLowerControlsTimed(timeout);
        } else {
            if (upperControlsController != null) {
                upperControlsController.autoHide = false;
            }
            showAllMediaControls(timeout);
        }
    }

    /**
     * Does nothing while upperControlsController is null, for example after switchLanguage and
     * before the next setupControls.
     */
    public void toggleMediaControls(int timeout) {
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper toggleMediaControls");

        if (timedControls && upperControlsController != null) {
            upperControlsController.autoHide = true;
            toggleUpperControlsTimed(timeout);
            toggleLowerControlsTimed(timeout);
        } else if (upperControlsController != null) {
            upperControlsController.autoHide = false;
            toggleAllMediaControls(timeout);
        }
    }

    public void hideSystemUI()
    {
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper hideSystemUI");

        playerView.hideSystemUi();
    }


    /**
     * Example: timeout 5 calls show(5000).
     */
    public void showUpperControlsTimed(int timeout){

        Logger.debug("MediaPlayerWrapper", String.format("MediaPlayerWrapper showUpperControlsTimed seconds: %d", timeout));
        if(upperControlsController != null) {
            upperControlsController.show(1000*timeout);
        }
    }

    /**
     * Unlike showUpperControlsTimed, there is no null check, so the overlay must exist.
     */
    public void toggleUpperControlsTimed(int timeout) {

        Logger.debug("MediaPlayerWrapper", String.format("MediaPlayerWrapper toggleUpperControlsTimed seconds: %d upperControlsController.isShowing: %s", timeout, upperControlsController.isVisible()));
        if(!upperControlsController.isVisible()) {
            upperControlsController.show(1000*timeout);
        }
        else {
            hideUpperControls();
        }
    }

    /**
     * Requires lowerControlsController to exist, because there is no null check.
     */
    public void showLowerControlsTimed(int timeout){
        lowerControlsController.show(1000*timeout);
    }

    public void toggleLowerControlsTimed(int timeout) {
        if(!lowerControlsController.isVisible()) {
            lowerControlsController.show(1000*timeout);
        }
        else {
            hideLowerControls();
        }
    }



    public void hideUpperControls(){
        if (upperControlsController != null) upperControlsController.hide();
    }

    public void hideLowerControls(){
        if (lowerControlsController != null) lowerControlsController.hide();
    }

    /**
     * The cast applies before the multiplication, so a timeout of 2.7 becomes 2 and then 2000 ms.
     * The lower overlay is always hidden and the upper one is shown timed; only mediaController
     * toggles.
     */
    public void toggleAllMediaControls(double timeout) {


        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper toggleAllMediaControls Called");
        hideLowerControls();
        showUpperControlsTimed((int)timeout);
        mediaController.setVisibility(View.VISIBLE);
        if (mediaController != null && !mediaController.isShowing()) {
            mediaController.show((int) timeout * 1000);
        }
        else if(mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }
    }

    /**
     * The lower overlay is hidden so it does not overlap mediaController; the timeout is cut to
     * whole seconds as in toggleAllMediaControls.
     */
    public void showAllMediaControls(double timeout){
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper showAllMediaControls Called");
        hideLowerControls();
        showUpperControlsTimed((int)timeout);
        if(mediaController != null) {
            mediaController.setVisibility(View.VISIBLE);
            mediaController.show((int) timeout * 1000);
        }
    }

    public void setCompletionListener(PlayerControl.CompletionListener completionListener) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper setCompletionListener Called");
        this.completionListener = completionListener;
    }

    public void setErrorListener(PlayerControl.ErrorListener errorListener) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper setErrorListener Called");
        this.errorListener = errorListener;
    }

    public Drawable getVolumeThumbnail() {
        return volumeThumbnail;
    }

    public void setVolumeThumbnail(Drawable volumeThumbnail) {
        Logger.info("MediaPlayerWrapper", "setVolumeThumbNail called");
        this.volumeThumbnail = volumeThumbnail;
    }

    public Drawable getSubtitleIcon() {
        return subtitleIcon;
    }

    public void setSubtitleIcon(Drawable subtitleIcon) {
        Logger.info("MediaPlayerWrapper", "setSubtitleIcon called");
        this.subtitleIcon = subtitleIcon;
    }

    /**
     * Stops playerView's offset loop before notifying, and passes null as the last argument where
     * playDash passes false.
     */
    private void showError(String errorText) {
        Logger.error("MediaPlayerWrapper", "Error generated by Android MediaPlayer component: " + errorText);
        if(playerView != null)
            playerView.stopOffsetCallbackLoop();
        if(errorListener != null)
            errorListener.onStreamError(errorText, false, null);
    }

    /**
     * Pauses, remembers the current index for Cancel or Back, and opens a single-choice list.
     * Touch devices apply and dismiss on tap; non-touch devices only move the selection and apply
     * on Select. setCancelable(false) limits closing to these paths, each of which restores the
     * view position and resumes playback. If no list can be built it returns after pausing.
     */
    public void showSubtitleDialog() {
        pause();

        if(!Utils.isNonTouchDevice(playerView))
            ignoreNextResize = true;

        final int previousSubtitleIndex = subtitleTrackIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final List<LanguageTrack> languageNames = buildSubtitleList();
        if (languageNames == null) {
            return;
        }

        CharSequence[] sequences = new CharSequence[languageNames.size()];
        for (int i = 0; i <languageNames.size(); i++) {
            sequences[i] = languageNames.get(i).getDisplayName();
        }
        builder.setSingleChoiceItems(sequences, subtitleTrackIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper clicked LanguageDialog option " + index);
                subtitleTrackIndex = index;
                if(!Utils.isNonTouchDevice(playerView)) {
                    applySubtitleSelection(languageNames);
                    dialogInterface.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                revertSubtitleSelection(previousSubtitleIndex);
            }
        });

        if(Utils.isNonTouchDevice(playerView)) {
            builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    applySubtitleSelection(languageNames);
                }
            });
        }

        builder.setTitle("Select a Subtitle Language");
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    revertSubtitleSelection(previousSubtitleIndex);
                    dialogInterface.cancel();
                    return true;
                }
                return false;
            }
        });

        // Moves the view to twice its height, below the visible area, while the dialog is open;
        // apply or revert puts it back at surfaceY.
        int offscreenY = playerView.getHeight() * 2;
        setPlayerViewY(offscreenY, false);

        builder.show();
    }

    /**
     * Entry 0 is always "None", and tracks follow with ids starting at 1. Example: nodes "en" and
     * "fr" give [None(0), en(1), fr(2)]. subtitleTrackNodes take priority over the exoPlayer
     * type-2 tracks. It returns null when neither exists, which makes the dialog return early.
     */
    List<LanguageTrack> buildSubtitleList() {
        List<LanguageTrack> languageNames = new ArrayList<LanguageTrack>();
        LanguageNames languageService = new LanguageNames();
        languageNames.add(new LanguageTrack(0, "None", "None"));
        if (subtitleTrackNodes != null) {
            String languageCode;
            String currentLanguageRaw;
            Element elem;
            for (int i = 0; i < subtitleTrackNodes.getLength(); i++) {
                elem = ((Element)subtitleTrackNodes.item(i));
                languageCode = elem.getAttribute("systemLanguage");
                currentLanguageRaw = languageService.getLanguageName(languageCode);
                languageNames.add(new LanguageTrack(i+1, languageCode, currentLanguageRaw));
            }
        }
        else if (exoPlayer != null) {
            com.a.a.a.r format;
            String currentLanguageRaw;
            // track type 2: text
            for (int i = 0; i < exoPlayer.a(2); i++) {
                format = exoPlayer.a(2, i);
                currentLanguageRaw = languageService.getLanguageName(format.u);
                languageNames.add(new LanguageTrack(i+1, format.u, currentLanguageRaw));
            }
        }
        else return null;
        return languageNames;
    }

    /**
     * Index uses the same numbering as buildSubtitleList: 0 turns subtitles off, n selects track
     * n-1.
     */
    public void selectSubtitleTrack(int index) {
        subtitleTrackIndex = index;
        applySubtitleSelection(buildSubtitleList());
    }

    /**
     * The previous index is passed along so that applyVideoSelection skips the engine change when
     * the value is unchanged.
     */
    public void selectVideoStream(int index) {
        int previousVideoIndex = videoTrackIndex;
        videoTrackIndex = index;
        applyVideoSelection(previousVideoIndex, buildVideoStreamList());
    }

    private void applySubtitleSelection(List<LanguageTrack> languageList) {
        // Index 0 with subtitles already off matches neither branch, so only the view restore and
        // start below run.
        if(subtitleTrackIndex == 0 && subtitlesEnabled) {
            Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Select button pressed. Index = 0, stopping subtitles");
            if (mediaPlayer != null) {
                subtitleListener.onSubtitleOff();
            }
            else if (exoPlayer != null) {
                // disable the text track
                exoPlayer.b(2, -1);
            }
            subtitlesEnabled = false;
        }
        else if(subtitleTrackIndex != 0)
        {
            if (mediaPlayer != null) {
                // Shifts past the "None" entry, e.g. index 2 reads node 1; subtitleListener must
                // be set for this path.
                Element elem = (Element)(subtitleTrackNodes.item(subtitleTrackIndex-1));
                String url = resolveUrl(elem.getAttribute("src"));
                Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Select button pressed. Loading track: " + languageList.get(subtitleTrackIndex) + " url: " + url);
                subtitleListener.onSubtitleChanged(url);
            }
            else if (exoPlayer != null) {
                exoPlayer.b(2, subtitleTrackIndex - 1);
            }
            subtitlesEnabled = true;
        }
        // Restores the position the dialog changed, then resumes the playback the dialog paused.
        setPlayerViewY((int) surfaceY, true);
        start();
    }

    /**
     * Puts back the index captured when the dialog opened; the engine is not touched because
     * nothing was applied.
     */
    private void revertSubtitleSelection(int index) {
        subtitleTrackIndex = index;
        setPlayerViewY((int)surfaceY, true);
        start();
    }

    /**
     * Follows the same flow as showSubtitleDialog, over buildVideoStreamList and videoTrackIndex.
     */
    public void showVideoStreamDialog() {
        pause();

        if(!Utils.isNonTouchDevice(playerView))
            ignoreNextResize = true;

        final int previousVideoIndex = videoTrackIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final List<LanguageTrack> list = buildVideoStreamList();
        if (list == null) {
            return;
        }

        CharSequence[] sequences = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            sequences[i] = list.get(i).getDisplayName();
        }
        builder.setSingleChoiceItems(sequences, videoTrackIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper clicked VideoStreamDialog option " + index);
                videoTrackIndex = index;
                if(!Utils.isNonTouchDevice(playerView)) {
                    applyVideoSelection(previousVideoIndex, list);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                revertVideoSelection(previousVideoIndex);
            }
        });

        if(Utils.isNonTouchDevice(playerView)) {
            builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    applyVideoSelection(previousVideoIndex, list);
                }
            });
        }

        builder.setTitle("Select an Audio Language");
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    revertVideoSelection(previousVideoIndex);
                    dialogInterface.cancel();
                    return true;
                }
                return false;
            }
        });

        int offscreenY = playerView.getHeight() * 2;
        setPlayerViewY(offscreenY, false);
        pause();
        builder.show();
    }

    /**
     * Unlike the subtitle list, it has no "None" entry and ids start at 0. The sources are tried
     * in order: nodes, then audioLanguages, then exoPlayer type-1 tracks. It returns null when
     * none exists.
     */
    List<LanguageTrack> buildVideoStreamList() {
        List<LanguageTrack> list = new ArrayList<LanguageTrack>();
        LanguageNames languageService = new LanguageNames();
        if (audioTrackNodes != null) {
            String languageCode, currentLanguageRaw;
            Element elem;
            for (int i = 0; i < audioTrackNodes.getLength(); i++) {
                elem = ((Element)audioTrackNodes.item(i));
                languageCode = elem.getAttribute("systemLanguage");
                currentLanguageRaw = languageService.getLanguageName(languageCode);
                list.add( new LanguageTrack(i, languageCode, currentLanguageRaw));
            }
        }
        else if (audioLanguages != null) {
            String currentLanguage, currentLanguageRaw;
            for (int i = 0; i < audioLanguages.size(); i++) {
                currentLanguage = audioLanguages.get(i);
                currentLanguageRaw = languageService.getLanguageName(currentLanguage);
                list.add( new LanguageTrack(i, currentLanguage, currentLanguageRaw));
            }
        }
        else if (exoPlayer != null) {
            com.a.a.a.r format;
            String currentLanguageRaw;
            // track type 1: audio
            for (int i = 0; i < exoPlayer.a(1); i++) {
                format = exoPlayer.a(1, i);
                currentLanguageRaw = languageService.getLanguageName(format.u);
                list.add(new LanguageTrack(i, format.u, currentLanguageRaw));
            }
        }
        else return null;
        return list;
    }

    private void applyVideoSelection(int previousVideoIndex, final List<LanguageTrack> list) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper VideoTrackIndex: " + videoTrackIndex + " previousVideoIndex index: " + previousVideoIndex);
        // An unchanged index skips the engine work, but the view is still restored and playback
        // resumed.
        if (videoTrackIndex != previousVideoIndex) {
            final LanguageTrack selectedTrack = Utils.findTrackById(videoTrackIndex, list);
            if (audioTrackNodes != null) {
                String url = ((Element) audioTrackNodes.item(videoTrackIndex)).getAttribute("src");
                url = resolveUrl(url);
                pause();
                // The position is taken in whole seconds, e.g. 125400 ms becomes 125, which is
                // what changeSource and switchLanguage expect.
                final int currentTime = getCurrentPosition() / 1000;
                Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Select button pressed. Loading track: " + selectedTrack + " url: " + url);
                final String finalUrl = url;
                // changeSource runs 50 ms later on the Looper of the calling thread, after the
                // dialog callback returns.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        changeSource(finalUrl, currentTime);
                    }
                }, 50);
            }
            else if(audioLanguages != null) {
                Logger.debug("MediaPlayerWrapper", "selectVideoStreamOrAudioLanguage: new language: " + selectedTrack);
                pause();
                // Rebuilds the whole player for the chosen language rather than switching a track
                // in place.
                switchLanguage(getCurrentPosition()/ 1000, selectedTrack);
            }
            else if (exoPlayer != null) {
                exoPlayer.b(1, videoTrackIndex);
            }
        }
        setPlayerViewY((int) surfaceY, true);
        hideSystemUI();
        start();
    }

    /**
     * Restores the index captured when the dialog opened and resumes without touching the engine.
     */
    private void revertVideoSelection(int previousVideoIndex) {
        videoTrackIndex = previousVideoIndex;
        setPlayerViewY((int)surfaceY, true);
        start();
    }

    private String resolveUrl(String url) {
        if (url.toLowerCase(Locale.US).startsWith("http:")) {
            return url;
        }
        int lengthDifference = url.length() - url.replace("/", "").length();
        String finalPath = currentUrl;
        for (int i = 0; i < lengthDifference; i++) {
            int index = finalPath.lastIndexOf("/");
            finalPath = finalPath.substring(0, index);
        }
        return finalPath + url;
    }

    /**
     * Fits the view to the video's pixel size and stores only the Y offset, which the dialogs
     * later restore.
     */
    private void fixAspectRatio(MediaPlayer mediaPlayer) {
        if(aspectRatioFixed)
            return;

        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper: fixing aspect ratio for MediaPlayer");
        int w = mediaPlayer.getVideoWidth();
        int h = mediaPlayer.getVideoHeight();
        Pair<Float, Float> resolutions = ResolutionHelpers.fitVideoToView(context, w, h, playerView);
        float surfaceViewX = resolutions.first;
        surfaceY = resolutions.second;
        Logger.info("MediaPlayerWrapper", String.format("MediaPlayerWrapper: setting surfaceViewX = %s surfaceViewY = %s", surfaceViewX, surfaceY));
        playerView.setY(surfaceY);
        playerView.setX(surfaceViewX);
        aspectRatioFixed = true;
    }

    /**
     * Looks for a size in three places. First the format at the index exoPlayer.b(0) returns; then
     * the first type-0 format with positive h and i; then the manifest. If none gives a size it
     * logs and returns, leaving surfaceY and aspectRatioFixed unchanged.
     */
    private void fixAspectRatioForExo(h_2 mediaPlayer, d mpd) {
        if(aspectRatioFixed)
            return;

        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper: fixing aspect ratio for ExoPlayer");

        // track type 0: video
        com.a.a.a.r format = mediaPlayer.a(0, mediaPlayer.b(0));
        int w = format.h;
        int h = format.i;

        if(w < 0 || h < 0) {
            for(int i = 0; i < mediaPlayer.a(0); i++) {
                format = mediaPlayer.a(0, i);
                if(format.h > 0 && format.i > 0) {
                    w = format.h;
                    h = format.i;
                    break;
                }
            }
        }

        if(w < 0 || h < 0) {
            Pair<Integer, Integer> resolution = findVideoResolution(mpd);
            if(resolution != null) {
                w = resolution.first;
                h = resolution.second;
            }
        }

        if(w < 0 || h < 0) {
            Logger.warn("MediaPlayerWrapper", "MediaPlayerWrapper: fixing aspect ratio for ExoPlayer failed. Could not find video resolution.");
            return;
        }

        Pair<Float, Float> resolutions = ResolutionHelpers.fitVideoToView(context, w, h, playerView);
        float surfaceViewX = resolutions.first;
        surfaceY = resolutions.second;

        Logger.info("MediaPlayerWrapper", String.format("MediaPlayerWrapper: setting surfaceViewX = %s surfaceViewY = %s", surfaceViewX, surfaceY));
        playerView.setY(surfaceY);

        playerView.setX(surfaceViewX);
        aspectRatioFixed = true;
    }

    /**
     * Walks the entries of mpd.a(0).c and each one's c list. It returns the first pair where both
     * d and e are positive, used as width and height, or null if there is none.
     */
    private Pair<Integer, Integer> findVideoResolution(d mpd) {
        for (com.a.a.a.c.a.a_2 adaptation : mpd.a(0).c) {
            for (com.a.a.a.c.a.h representation : adaptation.c) {
                if (representation.c.d > 0 && representation.c.e > 0) {
                    return new Pair<Integer, Integer>(representation.c.d, representation.c.e);
                }
            }
        }
        return null;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public h_2 getExoPlayer() {
        return exoPlayer;
    }


    public void setThumbnailView(ImageView thumbnailView) {
        this.thumbnailView = thumbnailView;
    }

    public void setSubtitleListener(PlayerControl.SubtitleListener subtitleListener) {
        this.subtitleListener = subtitleListener;
    }

    public NodeList getAudioTrackNodes() {
        return audioTrackNodes;
    }

    public void setAudioTrackNodes(NodeList audioTrackNodes) {
        this.audioTrackNodes = audioTrackNodes;
    }

    public NodeList getSubtitleTrackNodes() {
        return subtitleTrackNodes;
    }

    public void setSubtitleTrackNodes(NodeList subtitleTrackNodes) {
        this.subtitleTrackNodes = subtitleTrackNodes;
    }

    public Drawable getLanguageIcon() {
        return languageIcon;
    }

    public void setLanguageIcon(Drawable languageIcon) {
        this.languageIcon = languageIcon;
    }

    /**
     * Only sets the view's Y position, whether it is moving off-screen or restoring.
     */
    private void setPlayerViewY(int y, boolean restoring)
    {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper setting _playerView y to " + y);
        playerView.setY(y);
    }


    public List<String> getAudioLanguages() {
        return audioLanguages;
    }

    public void setAudioLanguages(List<String> audioLanguages) {
        this.audioLanguages = audioLanguages;
    }

    private boolean isEncrypted(String url) {
        if (url.toLowerCase(Locale.US).endsWith(".wvm")) {
            return true;
        }
        return false;
    }

    public void setExoPlayerCreatedListener(TrackSelectionListener exoPlayerCreatedListener) {
        this.exoPlayerCreatedListener = exoPlayerCreatedListener;
    }

    public void setTrackListener(PlayerComponents trackListener) {
        this.trackListener = trackListener;
    }

    /**
     * Always returns 0, whichever engine is active.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
