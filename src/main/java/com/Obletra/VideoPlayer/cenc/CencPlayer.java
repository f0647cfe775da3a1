package com.Obletra.VideoPlayer.cenc;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.widget.TextView;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControl;
import com.Obletra.VideoPlayer.language.PlayerComponents;
import com.a.a.a.f_2;
import com.a.a.a.g_2;
import com.a.a.a.h_2;
import com.a.a.a.q;
import com.a.a.a.z;

import java.util.Locale;

/**
 * Builds the video, audio and text renderers for one parsed manifest and starts playback. player
 * is created in the constructor, so getPlayer never returns null and createDrmSessionManager can
 * call player.a() during setupExoPlayer.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CencPlayer {

    private Context context;
    private Surface surface;
    private h_2 player;
    private String licenseUrl;
    private String portalKey;
    private TextView[] subtitleViews;
    private PlayerControl.ErrorListener playerCallback;
    private PlayerComponents eventListeners;

    private final String userAgent;

    public CencPlayer(Context context,
                      Surface surface,
                      String licenseUrl,
                      String portalKey,
                      TextView[] subtitleViews,
                      PlayerControl.ErrorListener playerCallback, PlayerComponents eventListeners) {

        this.context = context;
        this.surface = surface;
        this.licenseUrl = licenseUrl;
        this.portalKey = portalKey;
        this.subtitleViews = subtitleViews;
        this.playerCallback = playerCallback;

        // A default PlayerComponents replaces null, so the getters called while building renderers
        // always have an object.
        if(eventListeners != null) {
            Logger.debug("CencPlayer", "Additional ExoPlayer event listeners were found. " +
                    "Adding event listeners to ExoPlayer events.");
            this.eventListeners = eventListeners;
        } else {
            Logger.debug("CencPlayer", "No additional ExoPlayer event listeners were found. " +
                    "Using default event listeners.");
            this.eventListeners = new PlayerComponents();
        }

        userAgent = CencUtils.getUserAgent(context, "ObletraMediaPlayer");
        player = h_2.b_2.a(3, 1000, 5000);
    }

    public h_2 getPlayer() {
        return player;
    }

    public void setupExoPlayer(com.a.a.a.c.a.d mpd) throws com.a.a.a.d.j {
        Logger.debug("CencPlayer", "setupExoPlayer() called");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Playback is not supported on API levels below 18.
            playerCallback.onStreamError("Only Android version 4.3+ is supported", false, false);
            return;
        }

        // One load control, over one allocator, is shared by the sample sources.
        f_2 loadControl = new f_2(new com.a.a.a.g.i(65536));

        // Handler(Callback) binds to the calling thread's Looper, so setupExoPlayer must run on a
        // thread that has one. Returning true consumes the message; returning false leaves it to
        // the Handler's own handleMessage.
        Handler mainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Logger.info("CencPlayer", String.format("handleMessage: %s", msg.toString()));

                // Only message 4 carrying a g_2 is treated as a stream error. It is reported
                // first, then player.c() is called; every other message falls through.
                if(msg.what == 4 && msg.obj instanceof g_2) {
                    playerCallback.onStreamError(((g_2)msg.obj).getMessage(), false, true);
                    player.c();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Build the video and audio renderers.
        com.a.a.a.d.i<com.a.a.a.d.e> drmSessionManager = createDrmSessionManager(mpd, mainHandler);
        // drmSessionManager is null for unprotected content, which makes both builders use their
        // non-DRM constructors.
        q videoRenderer = buildVideoRenderer(mpd, loadControl, mainHandler, drmSessionManager);
        com.a.a.a.m audioRenderer = buildAudioRenderer(mpd, loadControl, mainHandler, drmSessionManager);
        com.a.a.a.f.g textRenderer = TextTrackUtils.buildSubtitleRenderer(mpd, subtitleViews, loadControl, mainHandler, userAgent, context, eventListeners);

        // Build the player with the renderers.
        player.a(new z[] {videoRenderer, audioRenderer, textRenderer});

        // Hand the surface to the video renderer.
        player.a(videoRenderer, 1, surface);
        TextTrackUtils.disableTrack(player, 2);

        // Start playback automatically
        player.a(true);
    }

    /**
     * Returns null when no adaptation set is protected. Session events go to
     * eventListeners.getDrmSessionListener(), which may be null.
     */
    private com.a.a.a.d.i<com.a.a.a.d.e> createDrmSessionManager(com.a.a.a.c.a.d mpd, Handler mainHandler) throws com.a.a.a.d.j {
        if (!CencUtils.hasContentProtection(mpd)) {
            // Unprotected content needs no DRM session manager.
            return null;
        }

        WidevineDrmCallback drmCallback = new WidevineDrmCallback(licenseUrl, portalKey, mainHandler);
        DrmSessionEventForwarder sessionEventForwarder =
                new DrmSessionEventForwarder(eventListeners.getDrmSessionListener());

        return com.a.a.a.d.i.a(player.a(), drmCallback, null, mainHandler, sessionEventForwarder);
    }

    /**
     * VideoTrackListener is attached only on the DRM path. Clear content gets the four-argument
     * constructor, and getVideoTrackListener() receives no video events.
     */
    private q buildVideoRenderer(com.a.a.a.c.a.d mpd, com.a.a.a.k loadControl, Handler mainHandler, com.a.a.a.d.i<com.a.a.a.d.e> drmManager) {
        com.a.a.a.g.j bandwidthMeter = new com.a.a.a.g.j(mainHandler,
                new BandwidthMeterForwarder(eventListeners.getBandwidthMeterListener()));
        com.a.a.a.g.k videoDataSource = new com.a.a.a.g.k(userAgent, null, bandwidthMeter);
        com.a.a.a.c.e trackSelector = com.a.a.a.c.e.a(context, false, false);
        com.a.a.a.b.j.a_2 videoFormatEvaluator = new com.a.a.a.b.j.a_2(bandwidthMeter, 800000, 10000,
                25000, 25000, 0.75F);
        com.a.a.a.c.a_2 videoChunkSource = new com.a.a.a.c.a_2(mpd, trackSelector, videoDataSource, videoFormatEvaluator);
        com.a.a.a.b.f videoSampleSource = new com.a.a.a.b.f(videoChunkSource, loadControl, 13107200,
                mainHandler, new ChunkSourceForwarder(eventListeners.getChunkSourceListener()), 0);

        if (drmManager != null)  {
            // The level is only logged and does not change how the renderer is built.
            int widevineLevel = CencUtils.getWidevineLevel(drmManager);

            Logger.info("CencPlayer", String.format(Locale.US, "Detected Widevine level %d", widevineLevel));

            return new q(context, videoSampleSource, com.a.a.a.n.a, 1,
                    5000L, drmManager, true, mainHandler,
                    new VideoTrackListener(eventListeners.getVideoTrackListener()), 50);
        } else {
            return new q(context, videoSampleSource, com.a.a.a.n.a, 1);
        }
    }

    private com.a.a.a.m buildAudioRenderer(com.a.a.a.c.a.d mpd, com.a.a.a.k loadControl, Handler mainHandler, com.a.a.a.d.i<com.a.a.a.d.e> drmManager) {
        com.a.a.a.g.k audioDataSource = new com.a.a.a.g.k(userAgent, null);
        com.a.a.a.c.e trackSelector = com.a.a.a.c.e.a();
        com.a.a.a.b.j.c_2 audioFormatEvaluator = new com.a.a.a.b.j.c_2();
        com.a.a.a.c.a_2 audioChunkSource = new com.a.a.a.c.a_2(mpd, trackSelector, audioDataSource, audioFormatEvaluator);
        com.a.a.a.b.f audioSampleSource = new com.a.a.a.b.f(audioChunkSource, loadControl, 3932160, mainHandler,
                new ChunkSourceForwarder(eventListeners.getChunkSourceListener()), 1);

        // As with video, AudioTrackEventForwarder is attached only when a DRM manager exists.
        // getAudioTrackListener() gets nothing for clear content.
        if (drmManager != null) {
            AudioTrackEventForwarder eventForwarder = new AudioTrackEventForwarder(eventListeners.getAudioTrackListener());
            return new com.a.a.a.m(audioSampleSource, com.a.a.a.n.a, drmManager,
                    true, mainHandler, eventForwarder);

        } else {
            return new com.a.a.a.m(audioSampleSource, com.a.a.a.n.a);
        }
    }

}
