package com.Obletra.VideoPlayer.language;

import com.a.a.a.b.f;
import com.a.a.a.d.i;
import com.a.a.a.m;
import com.a.a.a.q;

/**
 * Nothing in this class assigns these fields, so each getter returns whatever the field holds,
 * which is null by default.
 */
public class PlayerComponents {

    private com.a.a.a.g.d.a_2 dataSource;
    private f.a_2 mediaSource;
    private m.a_2 loadControl;
    private q.a_2 trackSelector;
    private i.a_2 renderer;

    public com.a.a.a.g.d.a_2 getDataSource() {
        return dataSource;
    }

    public f.a_2 getMediaSource() {
        return mediaSource;
    }

    public m.a_2 getLoadControl() {
        return loadControl;
    }

    public q.a_2 getTrackSelector() {
        return trackSelector;
    }

    public i.a_2 getRenderer() {
        return renderer;
    }
}
