/*
 * Checks the player's audio-focus listener through Robolectric's AudioManager shadow. Playback has
 * to start first, because the listener is taken from the focus request the player registered. The
 * volume set after that is the level that regaining focus must bring back.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import org.junit.Test;

/** A duckable transient focus loss drops music to 20 %; regaining focus restores it. */
public class VolumeDuckingJobTest extends JobTestSupport {

    @Test
    public void duckToTwentyPercentAndRestore() {
        play("movie.mp4");
        awaitPlaying(feature());
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A plain transient loss must not change the volume.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("a loss that cannot duck leaves the volume", 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // The ducked level is 20 % of the stream maximum, truncated, not 20 % of the current 10: a
        // maximum of 15 would give 3.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.2), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
