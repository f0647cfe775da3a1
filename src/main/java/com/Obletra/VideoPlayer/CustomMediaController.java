package com.Obletra.VideoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.Obletra.VideoPlayer.cenc.CencUtils;
import com.a.a.a.h_2;

import java.util.List;

import org.w3c.dom.NodeList;

/**
 * MediaController that adds subtitle, audio/video stream and volume buttons when it is anchored.
 */
class CustomMediaController extends MediaController
{
    // Subtitle icon, to open subtitle picker
    private Drawable subtitleIcon;
    // Icon to open volume
    private Drawable volumeIcon;
    // Icon to open audio/ video language picker
    private Drawable audioIcon;
    // MediaPlayerWrapper from which subtitle/ video stream dialog will be open
    private MediaPlayerWrapper host;
    // Custom controller timeout
    private final int timeoutMs         = 5000;
    // Context to be used for controller
    private Context context;
    // Video streams (/ languages) which can be displayed
    private NodeList videoStreams;
    /**
     * A list with one or more entries is enough to show the subtitle button.
     */
    private NodeList subtitleStreams;
    // Audio languages, to display
    private List<String> audioLanguages;
    private Resources resources;

    private h_2 exoPlayer;

    public CustomMediaController(Context context)
    {
        super(context);

        this.context    = context;
        resources       = this.context.getResources();
    }

    public void setContext(Context context)
    {
        this.context    = context;
    }

    /**
     * The icons, streams, ExoPlayer and host must be set before this runs, because the buttons
     * are decided only here.
     */
    @Override
    public void setAnchorView(View view)
    {
        // Initialize super with anchor view
        super.setAnchorView(view);

        // Create custom layout for subtitle language and volume
        LinearLayout frame = new LinearLayout(context);

        // Buttons added in controller are anchored at right, and this method is useful in removing free space in expanded navigation.
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.RIGHT;

        // Pads the right and bottom edges by the navigation bar size from the two helpers below.
        // Both helpers return 0 when the device has no bar.
        setPadding(0, 0, getNavigationBarWidth(), getNavigationBarHeight());

        // Add custom layout in controller
        addView(frame, fp);

        // Add subtitle & audio picker
        if(subtitleIcon != null)
        {
            // The audio button is added only in this branch, so it needs subtitleIcon set as well
            // as its own tracks.
            addSubtitleButton();
            addAudioButton();
        }

        // The volume button needs an icon and a fragment instance whose controls are enabled.
        if( volumeIcon != null && (ObletraPlayerFragment.instance != null && ObletraPlayerFragment.instance.isControlsEnabled()) )
            addVolumeButton();
    }

    /**
     * This method programatically creates imageview for subtitle picker and add it to media controller
     */
    public void addSubtitleButton()
    {
        // If no subtitle tracks are available
        if(!hasSubtitleTracks())
            return;

        Logger.info("CustomControls", "CustomControls createSubtitlePicker called");

        // Specify layout parameters, making button anchored at left
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.LEFT;

        // 12 dp will act as padding and left margin as 16 dp
        int padding = Utils.dpToPx(12, context);
        fp.leftMargin = Utils.dpToPx(16, context);
        fp.topMargin = Utils.dpToPx(4, context);

        // Create imageview programatically
        ImageView subtitlePicker = new ImageView(context);

        subtitlePicker.setImageDrawable(subtitleIcon);
        subtitlePicker.setPadding(padding, padding, padding, padding);
        subtitlePicker.setFocusable(true);

        // Add button in parent layout
        addView(subtitlePicker, fp);

        // Add click listener for the subtitle button
        subtitlePicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.info("CustomControls", "CustomControls imgBtn OnClick called");

                // The host must be set through setHost before a click, or this call throws.
                CustomMediaController.this.host.showSubtitleDialog();
            }
        });

    }

    /**
     * This method programatically creates imageview for volume picker and add it to media controller
     */
    public void addVolumeButton()
    {
        // The context must be an Activity, or this cast throws. setContext can replace it after
        // construction.
        final Activity activity = (Activity)context;

        Logger.info("CustomControls", "CustomControls createVolumeSlider called");

        // Specify layout parameters, making button anchored at right
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.RIGHT;

        // 12 dp will act as padding and right margin as 16 dp
        int padding = Utils.dpToPx(12, context);
        fp.rightMargin = Utils.dpToPx(16, context);
        fp.topMargin = Utils.dpToPx(4, context);

        // Create imageview programatically
        ImageView volumePicker = new ImageView(context);

        volumePicker.setImageDrawable(volumeIcon);
        volumePicker.setPadding(padding, padding, padding, padding);
        volumePicker.setFocusable(true);

        // Add button in parent layout
        addView(volumePicker, fp);

        // Add click listener for the volume button
        volumePicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.info("CustomControls", "CustomControls imgBtn OnClick called");

                // Get system audio manager
                final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

                // Show volume dialog
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
        });

    }

    /**
     * This method programatically creates imageview for audio or video language picker and add it to media controller
     */
    public void addAudioButton()
    {
        // If no audio or video tracks are available
        if(!hasAudioOrVideoTracks())
            return;

        Logger.info("CustomControls", "CustomControls createVideoStreamOrAudioLanguagePicker called");

        // Specify layout parameters, making button anchored at left
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.LEFT;

        // 12 dp will act as padding
        int padding = Utils.dpToPx(12, context);

        // With a subtitle button present at 16 dp, 64 dp places this button after it instead of on
        // top of it.
        if(hasSubtitleTracks())
            fp.leftMargin = Utils.dpToPx(64, context);
        else
            fp.leftMargin = Utils.dpToPx(16, context);

        fp.topMargin = Utils.dpToPx(4, context);

        // Create imageview programatically
        ImageView audioPicker = new ImageView(context);

        audioPicker.setImageDrawable(audioIcon);
        audioPicker.setPadding(padding, padding, padding, padding);
        audioPicker.setFocusable(true);

        // Add button in parent layout
        addView(audioPicker, fp);

        // Add click listener for the audio/ video button
        audioPicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.info("CustomControls", "CustomControls imgBtn OnClick called");

                CustomMediaController.this.host.showVideoStreamDialog();
            }
        });
    }

    /**
     * Each condition needs more than one option, since a single track gives nothing to choose
     * between.
     */
    private boolean hasAudioOrVideoTracks()
    {
        return  videoStreams != null && videoStreams.getLength() > 1 ||     // Multiple video tracks
                CencUtils.hasMultipleAudioTracks(exoPlayer) ||              // Multiple audio tracks
                audioLanguages != null && audioLanguages.size() > 1;        // Multiple audio languages
    }

    /**
     * A single entry or inline subtitles is enough here, unlike the check above.
     */
    private boolean hasSubtitleTracks()
    {
        return  subtitleStreams != null && subtitleStreams.getLength() > 0 || // Separate subtitle files
                CencUtils.hasSubtitles(exoPlayer);                              // Inline subtitles
    }

    public void setVolumeIcon(Drawable volumeIcon)
    {
        this.volumeIcon     = volumeIcon;
    }

    public void setSubtitleIcon(Drawable subtitleIcon)
    {
        this.subtitleIcon   = subtitleIcon;
    }

    public void setHost(MediaPlayerWrapper host)
    {
        this.host   = host;
    }

    public void setVideoStreams(NodeList videoStreams)
    {
        this.videoStreams = videoStreams;
    }

    public void setSubtitleStreams(NodeList subtitleStreams)
    {
        this.subtitleStreams = subtitleStreams;
    }

    public void setAudioLanguages(List<String> audioLanguages)
    {
        this.audioLanguages = audioLanguages;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        Logger.info("CustomControls", "dispatchKeyEvent called");

        int keyCode     = event.getKeyCode();

        // Back hides the controller and consumes both key down and key up, so the activity never
        // sees Back while this has focus.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            hide();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);

        // host must be non-null by the time the window goes GONE.
        if(visibility == View.GONE)
        {
            host.hideSystemUI();
        }
    }

    public void setAudioIcon(Drawable audioIcon)
    {
        this.audioIcon = audioIcon;
    }

    public void setExoPlayer(h_2 exoPlayer)
    {
        this.exoPlayer  = exoPlayer;
    }

    public boolean hasNavigationBar()
    {
        // Looks up a framework resource by name. An id of 0 means it is absent, which is treated
        // as no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");

            return id > 0 && resources.getBoolean(id);
    }

    @SuppressLint("NewApi")
    public int getNavigationBarHeight()
    {
        if(!hasNavigationBar())
        {
            return 0;
        }

        int currentOrientation  = resources.getConfiguration().orientation;
        // A smallest width under 600 dp counts as a phone. Phones get 0 height and the bar width;
        // larger screens get 0 width and a bottom height.
        boolean isSmartPhone    = resources.getConfiguration().smallestScreenWidthDp < 600;

        if (isSmartPhone)
        {
            return 0;
        }
        else
        {
            // The resource name depends on orientation. A missing resource yields 0.
            int id = resources.getIdentifier(currentOrientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            return id > 0 ? resources.getDimensionPixelSize(id) : 0;
        }
    }

    @SuppressLint("NewApi")
    public int getNavigationBarWidth()
    {
        if(!hasNavigationBar())
        {
            return 0;
        }

        int currentOrientation  = resources.getConfiguration().orientation;
        boolean isSmartPhone    = resources.getConfiguration().smallestScreenWidthDp < 600;

        if (isSmartPhone)
        {
            int id   =  resources.getIdentifier("navigation_bar_width", "dimen", "android");
            return id > 0 ? resources.getDimensionPixelSize(id) : 0;
        }
        else
        {
            return 0;
        }
    }
}
