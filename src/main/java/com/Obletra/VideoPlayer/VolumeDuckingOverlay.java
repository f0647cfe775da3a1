/*
 * Places an invisible full-size overlay with the player background into a container, and lowers
 * the music stream while another app briefly holds audio focus. Focus is requested in the
 * constructor, and the listener saves the current volume when asked to duck and sets it back when
 * focus returns. attach must run before the overlay exists, because createOverlay adds it to the
 * container that attach stores.
 */
package com.Obletra.VideoPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class VolumeDuckingOverlay extends ViewController {
	private RelativeLayout overlay;
	/**
	 * Volume saved before ducking, and set back when focus is gained again.
	 */
	private int savedVolume;
	private AudioManager audioManager;
	
	public VolumeDuckingOverlay(Context context, MediaPlayerWrapper host) {
		super(context, host);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested as soon as the object is built, so the listener can be called before
		// attach.
		audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	public void attach(RelativeLayout container) {
		this.container = container;
		this.createOverlay();
	}

	OnAudioFocusChangeListener audioFocusListener = new OnAudioFocusChangeListener() {
	    @Override
	    public void onAudioFocusChange(int focusChange) {
	        if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
	        	savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Ducks to a fifth of the maximum, truncated; for example, a maximum of 15 gives
				// (int)(3.0) = 3. Flag 0 means no system volume UI is shown.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.2), 0);
	          
	        } else if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
	        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	        }
	    }
	};
	
	@SuppressLint("NewApi")
	private void createOverlay() {
		this.overlay = new RelativeLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
        // setBackground exists only from Jelly Bean on; older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            this.overlay.setBackground(this.context.getResources().getDrawable(R.drawable.playerbackground));

        } else {
            this.overlay.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.playerbackground));
        }
        
        this.overlay.setVisibility(RelativeLayout.INVISIBLE);

        // Publishes the overlay as the controller's inherited view.
        this.view = overlay;
        
        this.container.addView(this.overlay, layoutParams);
	}
}
