/*
 * Groups five listener objects (a bandwidth-meter, chunk-source, audio-track, video-track and
 * DRM-session listener) in one holder. Each one is exposed only through a getter, so this class
 * gives callers no way to replace them.
 */
package com.Obletra.VideoPlayer.language;

import com.a.a.a.b.f;
import com.a.a.a.d.i;
import com.a.a.a.m;
import com.a.a.a.q;

public class PlayerComponents {

    private com.a.a.a.g.d.a_2 bandwidthMeterListener;
    private f.a_2 chunkSourceListener;
    private m.a_2 audioTrackListener;
    private q.a_2 videoTrackListener;
    private i.a_2 drmSessionListener;

    public com.a.a.a.g.d.a_2 getBandwidthMeterListener() {
        return bandwidthMeterListener;
    }

    public f.a_2 getChunkSourceListener() {
        return chunkSourceListener;
    }

    public m.a_2 getAudioTrackListener() {
        return audioTrackListener;
    }

    public q.a_2 getVideoTrackListener() {
        return videoTrackListener;
    }

    public i.a_2 getDrmSessionListener() {
        return drmSessionListener;
    }
}
