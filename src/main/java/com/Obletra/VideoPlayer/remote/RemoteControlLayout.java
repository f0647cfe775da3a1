/*
 * Drives an on-screen playback bar for D-pad and remote input over a MediaPlayerWrapper. Key
 * events, including those forwarded from focused children by KeyForwarder, reach dispatchKeyEvent,
 * which shows the bar and changes playSpeed or playing through togglePlayPause, fastForward and
 * rewind; each change ends in refreshPlayback. One PlaySpeedUpdater loop on progressHandler
 * redraws the speed label and seek bar every 100 ms while the bar is visible and, at any speed
 * other than 1, emulates trick play by seeking. hideHandler holds at most one pending hide, and
 * both handlers are cleared on detach.
 */
package com.Obletra.VideoPlayer.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.MediaPlayerWrapper;
import com.Obletra.VideoPlayer.ResourceIds;
import com.Obletra.VideoPlayer.ObletraPlayerFragment;
import com.Obletra.VideoPlayer.Utils;

import java.util.concurrent.TimeUnit;

// todo can we remove support for playSpeed?
public class RemoteControlLayout extends FrameLayout {

    /**
     * Speed step: 1 is normal play, 2 to 4 fast-forward and negative values rewind; fastForward
     * and rewind move it through fixed cycles, and play, a user seek or the centre key reset it to
     * 1.
     */
    private int playSpeed = 1;
    /**
     * Records whether the last command asked for playback; togglePlayPause reads it to choose
     * between pause and start.
     */
    private boolean playing = true;

    /**
     * Both handlers bind to the looper of the thread that builds the view, so construction has to
     * happen on a looper thread; progressHandler carries the progress loop and hideHandler the
     * delayed hide.
     */
    private Handler progressHandler = new Handler();
    private Handler hideHandler = new Handler();

    private final Context context;
    private final ViewGroup rootView;
    private final MediaPlayerWrapper player;

    private final RelativeLayout controlsLayout;
    private final SeekBar progressBar;
    private final ImageButton closedCaptionButton;
    private final ImageButton audioLanguageButton;
    private final ImageButton volumeButton;

    private boolean showVolumeControl;
    private Runnable progressUpdater;

    public RemoteControlLayout(Context context, View rootView, MediaPlayerWrapper player, boolean showVolumeControl) {
        super(context);
        this.context = context;
        this.rootView = (ViewGroup) rootView;
        this.player = player;
        this.showVolumeControl = showVolumeControl;
        this.controlsLayout = (RelativeLayout) rootView.findViewById(ResourceIds.Id.remoteControlControls);
        this.progressBar = (SeekBar) this.rootView.findViewById(ResourceIds.Id.progressBar);
        this.closedCaptionButton = (ImageButton) this.rootView.findViewById(ResourceIds.Id.closed_caption);
        this.audioLanguageButton = (ImageButton) this.rootView.findViewById(ResourceIds.Id.audio_language);
        this.volumeButton = (ImageButton) this.rootView.findViewById(ResourceIds.Id.volume_control);
        // The updater has to exist before setupViews and before any key press, since showControls
        // and refreshPlayback run it directly.
        this.progressUpdater = new PlaySpeedUpdater();
        setupViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stop pending handler callbacks
        progressHandler.removeCallbacksAndMessages(null);
        // Clearing both queues ends the 100 ms progress loop, which would otherwise keep seeking
        // the player and touching views after the layout leaves the window.
        hideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.info("RemoteControls", String.format("Remote Controls dispatchKeyEvent called with action %s and keycode %s", event.getAction(), event.getKeyCode()));

        int keyCode = event.getKeyCode();
        // Every key press first cancels a pending hide and shows the bar, so even keys passed on
        // to super keep the controls on screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
			hideHandler.removeCallbacksAndMessages(null);
			showControls();
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_PROG_RED:
                    Logger.info("RemoteControls", "Remote Controls - Home");
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Relies on ObletraPlayerFragment.instance being set. The launcher is started
                    // before the player closes.
                    ObletraPlayerFragment.instance.startActivity(startMain);
                    ObletraPlayerFragment.instance.close();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    Logger.info("RemoteControls", String.format("Is Android TV: %s", Utils.isTelevision(context)));
                    // Centre and Enter drop any trick-play speed back to 1 and then break, so the
                    // event still goes on to super.dispatchKeyEvent and reaches the focused child.
                    if (playSpeed != 1) {
                        playSpeed = 1;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Logger.info("RemoteControls", "Remote Controls - Media next");
                    fastForward();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Logger.info("RemoteControls", "Remote Controls - Media previous");
                    rewind();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Logger.info("RemoteControls", "Remote Controls - Pause Play");
                    togglePlayPause();
                    return true;
            }
        }
        // Back is consumed on both down and up so it never leaves the player; only the up event
        // hides the bar, after the down event has just shown it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Logger.info("RemoteControls", "Remote Controls - Back");
                hideControls();
            }
            return true;
        }
        Logger.info("RemoteControls", String.format("Remote Controls super.dispatchKeyEvent called with action %s and keycode %s", event.getAction(), event.getKeyCode()));
        return super.dispatchKeyEvent(event);
    }

    public int getPlaySpeed() {
        return playSpeed;
    }

    /**
     * A press while playing at normal speed pauses; any other state, paused or trick play, starts
     * playback at speed 1. E.g. at speed 3 it resumes normal play rather than pausing.
     */
    public void togglePlayPause() {
        showControls();
        if (playing && playSpeed == 1) {
            player.pause();
            player.pause(); // todo why is player being paused twice?
            playing = false;
        } else {
            player.start();
            playing = true;
            playSpeed = 1;
        }
        refreshPlayback();
    }

    public void showControls() {
        // Acts only when the bar is not visible, so the progress loop is started once per showing;
        // the loop stops itself once the bar is no longer visible.
        if (controlsLayout.getVisibility() != View.VISIBLE) {
            Animation fadeInAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            controlsLayout.setAnimation(fadeInAnim);
            controlsLayout.setVisibility(View.VISIBLE);
            // Focus goes to the seek bar, whose key listener forwards D-pad keys back to
            // dispatchKeyEvent.
            progressBar.requestFocus();
			progressUpdater.run();
        }
    }

    public void hideControls() {
        hideControlsAfter(0);
    }

    /**
     * Only the latest hide request stays queued; a delay of 0 still runs later through the
     * handler, not inside this call.
     */
    public void hideControlsAfter(int delaySeconds) {
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (controlsLayout.getVisibility() != GONE) {
                    Animation fadeOutAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                    controlsLayout.setAnimation(fadeOutAnim);
                    controlsLayout.setVisibility(View.GONE);
                    controlsLayout.clearFocus();
                }
            }
        }, TimeUnit.SECONDS.toMillis(delaySeconds));
    }

    /**
     * Cycles 1 to 2 to 3 to 4 and back to 2; from 0 or any rewind speed it returns to 1 first. The
     * pending hide is cancelled so the bar stays up, and the updater schedules a new hide only at
     * speed 1.
     */
    public void fastForward() {
        playing = true;
        hideHandler.removeCallbacksAndMessages(null);
        if (playSpeed >= 4) {
            playSpeed = 2;
        } else if (playSpeed < 4 && playSpeed > 0) {
            playSpeed++;
        } else if (playSpeed <= 0) {
            playSpeed = 1;
        }
        refreshPlayback();
    }

    /**
     * Cycles -2 to -3 to -4 and back to -2; 0 or any forward speed above 1 goes back to 1 first,
     * and 1 jumps straight to -2. E.g. speed 3 gives 1, and a second press gives -2.
     */
    public void rewind() {
        playing = true;
        hideHandler.removeCallbacksAndMessages(null);
        if (playSpeed > -4 && playSpeed < 0) {
            playSpeed--;
        } else if (playSpeed >= 0 && playSpeed != 1) {
            playSpeed = 1;
        } else {
            playSpeed = -2;
        }
        refreshPlayback();
    }

    private void setupViews() {
        // The bar starts hidden; showControls fades it in on the first key press.
        controlsLayout.setVisibility(View.GONE);
        setupControlsKeyListener();
        setupSeekBar();
        setupClosedCaptionButton();
        setupAudioLanguageButton();
        setupVolumeButton();
    }

    private void setupControlsKeyListener() {
        controlsLayout.setOnKeyListener(new KeyForwarder());
    }

    private void setupSeekBar() {
        progressBar.setOnKeyListener(new KeyForwarder());
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Calls to setProgress from updateProgress arrive with fromUser false and are
                // ignored, so the 100 ms refresh never triggers a seek.
                if (!fromUser) {
                    return;
                }
                Logger.info("RemoteControls", String.format("seek bar progress %d", progress));
                // Progress is in milliseconds because updateProgress sets the bar's max to the
                // duration; the seek also restarts normal playback.
                player.seekTo(progress);
                player.start();
                playSpeed = 1;
                playing = true;
                refreshPlayback();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pause the video while the scrubber is dragged.
                if (player != null) {
                    player.pause();
                    playing = false;
                }
                // Stopping both loops keeps the updater from overwriting the dragged position and
                // the bar from hiding mid-drag; the next user progress change restarts the loop
                // through refreshPlayback.
                progressHandler.removeCallbacksAndMessages(null);
                hideHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        progressBar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Logger.info("RemoteControls", String.format("seek bar focus %s", hasFocus));
            }
        });
    }

    private void setupClosedCaptionButton() {
        // With no subtitle tracks the button is made invisible and shrunk to zero width and
        // margin, so it keeps its place in the layout but takes no space; its layout params must
        // be MarginLayoutParams for the cast.
        if (ControlsVisibilityUtils.hasNoSubtitleTracks(player)) {
            closedCaptionButton.setVisibility(View.INVISIBLE);
            closedCaptionButton.getLayoutParams().width = 0;
            ((MarginLayoutParams)closedCaptionButton.getLayoutParams()).leftMargin = 0;
            return;
        }
        if (player.getSubtitleIcon() != null) {
            closedCaptionButton.setImageDrawable(player.getSubtitleIcon());
        }
        closedCaptionButton.setOnKeyListener(new KeyForwarder());
        closedCaptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("RemoteControls", "Remote Controls closed caption OnClick called");
                player.showSubtitleDialog();
                // Sets playing to true, so the next play/pause press pauses when the speed is 1.
                playing = true;
            }
        });
    }

    private void setupAudioLanguageButton() {
        if (ControlsVisibilityUtils.hasNoAudioOrVideoTracks(player)) {
            audioLanguageButton.setVisibility(View.INVISIBLE);
            audioLanguageButton.getLayoutParams().width = 0;
            ((MarginLayoutParams)audioLanguageButton.getLayoutParams()).leftMargin = 0;
            return;
        }
        if (player.getLanguageIcon() != null) {
            audioLanguageButton.setImageDrawable(player.getLanguageIcon());
        }
        audioLanguageButton.setOnKeyListener(new KeyForwarder());
        audioLanguageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("RemoteControls", "Remote Controls audio language OnClick called");
                player.showVideoStreamDialog();
                playing = true;
            }
        });
    }

    private void setupVolumeButton() {
        // The cast runs even when the volume button ends up hidden, so the context must always be
        // an Activity.
        final Activity activity = (Activity) context;
        if (showVolumeControl && Utils.isNonTouchDevice(this)) {
            if (player != null && player.getVolumeThumbnail() != null) {
                volumeButton.setImageDrawable(player.getVolumeThumbnail());
            }
            volumeButton.setOnKeyListener(new KeyForwarder());
            volumeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.info("RemoteControls", "Remote Controls volume OnClick called");
                    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    // ADJUST_SAME with FLAG_SHOW_UI brings up the system volume panel for the
                    // music stream without changing the level.
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                }
            });
        }
        else {
            volumeButton.setVisibility(View.INVISIBLE);
            volumeButton.getLayoutParams().width = 0;
            ((MarginLayoutParams)volumeButton.getLayoutParams()).leftMargin = 0;
        }
    }

    private void refreshPlayback() {
        // Clearing queued ticks before running one keeps a single progress loop alive no matter
        // how often this is called.
        progressHandler.removeCallbacksAndMessages(null);
        progressUpdater.run();
    }

    private void updateProgress(int currentPosition, int duration, SeekBar seekBar, TextView progress) {
        progress.setText(String.format("%s / %s", formatTime(currentPosition), formatTime(duration)));
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);
    }

    /**
     * E.g. 3,725,000 ms gives 1:02:05, while 65,000 ms has no hour part and gives 01:05.
     */
    private String formatTime(int timeMs) {
        final int periodMs = 1000;
        final int periodsPerMin = 60;
        final int minsPerHour = 60;
        int seconds = (timeMs / periodMs) % periodsPerMin;
        int minutes = (timeMs / (periodMs * periodsPerMin)) % minsPerHour;
        int hours = timeMs / (periodMs * periodsPerMin * minsPerHour);
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Trick play is a jump per tick: 24000 / updatePeriodMs is computed first, then multiplied by
     * the factor. With 100 ms ticks that is 240 ms times 20, 60 or 160 for speeds 2, 3 and 4, e.g.
     * +4,800 ms per tick at speed 2 and -38,400 ms at -4, while -1 steps back 240 ms.
     */
    private int computeSeekPosition(int currentPosition, int updatePeriodMs, int playSpeed) {
        int factor = 1;
        if (playSpeed == -1) {
            factor = -1;
        } else if (Math.abs(playSpeed) == 2) {
            factor = playSpeed*10;
        } else if (Math.abs(playSpeed) == 3) {
            factor = playSpeed*20;
        } else if (Math.abs(playSpeed) == 4) {
            factor = playSpeed*40;
        }
        return currentPosition + (24000/updatePeriodMs*factor);
    }

    /**
     * Child views route their key events through the layout's dispatchKeyEvent, so keys pressed
     * while a button or the seek bar has focus get the same handling.
     */
    private class KeyForwarder implements OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return dispatchKeyEvent(event);
        }
    }

    /**
     * Each run redraws once and reposts itself every 100 ms while the bar is visible; at speed 1
     * it only redraws, at other speeds it first seeks by computeSeekPosition.
     */
    private class PlaySpeedUpdater implements Runnable {
        @Override
        public void run() {
            TextView speedView = (TextView) rootView.findViewById(ResourceIds.Id.speed);
            TextView progressView = (TextView) rootView.findViewById(ResourceIds.Id.currentPosition);
            Logger.verbose("RemoteControls", "adjustPlaySpeed run() with playSpeed " + playSpeed);
            if (playSpeed == 1) {
                // The speed label is blank at normal speed and shows a signed multiple otherwise,
                // e.g. -3x while rewinding.
                speedView.setText("");
            } else if (playSpeed > 0) {
                speedView.setText(String.format("%s: %dx", context.getString(ResourceIds.StringRes.fast_forwarding), playSpeed));
            } else if (playSpeed < 0) {
                speedView.setText(String.format("%s: %dx", context.getString(ResourceIds.StringRes.rewinding), playSpeed));
            }
            int currentPosition = player.getCurrentPosition();
            if (playSpeed != 1) {
                int newPosition = computeSeekPosition(currentPosition, 100, playSpeed);
                player.seekTo(newPosition);
                updateProgress(newPosition, player.getDuration(), progressBar, progressView);
            } else {
                updateProgress(currentPosition, player.getDuration(), progressBar, progressView);
                // Runnables posted with postDelayed carry what 0, so this checks whether a hide is
                // already queued; without it each tick would restart the five-second countdown and
                // the bar would never hide.
                if (!hideHandler.hasMessages(0)) {
                    hideControlsAfter(5);
                }
            }
            // Once the bar is hidden the loop ends and trick-play seeking stops with it;
            // showControls or refreshPlayback starts it again.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                progressHandler.postDelayed(this, 100);
            }
        }
    }
}
