// Device stand-in: the media decoder behind android.media.MediaPlayer. Extends Robolectric's
// ShadowMediaPlayer so that each data source is probed like a real player would: the source is
// fetched over http (widevine:// maps to http://) and the MP4's mvhd gives the duration, its first
// video tkhd the size. An unreachable source makes prepareAsync report
// onError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO), an unparsable one MEDIA_ERROR_MALFORMED.
package com.Obletra.stubs.device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.EnumSet;

@Implements(MediaPlayer.class)
public class ShadowMediaDecoder extends ShadowMediaPlayer {
    private static final EnumSet<State> SIZED = EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED, State.STOPPED);
    private int width, height, failure;

    @Override
    public void setDataSource(DataSource source) throws IOException {
        width = height = failure = 0;
        String url = ReflectionHelpers.getField(source, "dataSource");
        MediaInfo info;
        try {
            int[] probe = probe(url);
            info = new MediaInfo(probe[0], 0);
            width = probe[1];
            height = probe[2];
        } catch (IOException e) {
            System.out.println("[device] MediaPlayer cannot read " + url + ": " + e);
            failure = e instanceof MalformedException ? MediaPlayer.MEDIA_ERROR_MALFORMED : MediaPlayer.MEDIA_ERROR_IO;
            info = new MediaInfo(0, -1); // never prepares; prepareAsync reports the error
        }
        addMediaInfo(source, info);
        super.setDataSource(source);
    }

    @Implementation
    @Override
    protected void prepareAsync() {
        super.prepareAsync();
        int extra = failure;
        if (extra != 0) getHandler().post(() -> {
            if (getState() == State.PREPARING) invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, extra);
        });
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        return SIZED.contains(getState()) ? width : super.getVideoWidth();
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return SIZED.contains(getState()) ? height : super.getVideoHeight();
    }

    static class MalformedException extends IOException {
        MalformedException(String message) { super(message); }
    }

    /** {duration ms, width, height} of the MP4 at url. */
    static int[] probe(String url) throws IOException {
        if (url.startsWith("widevine://")) url = "http://" + url.substring(11);
        if (!url.startsWith("http://")) throw new MalformedException("unsupported source");
        HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
        try (DataInputStream in = new DataInputStream(c.getInputStream())) {
            return parse(in);
        }
    }

    /** Walks the boxes, entering moov and trak, until mvhd and a sized tkhd are read. */
    static int[] parse(DataInputStream in) throws IOException {
        long duration = -1, read = 0;
        int width = 0, height = 0;
        try {
            while (read < (16 << 20) && (duration < 0 || width == 0)) {
                long size = in.readInt() & 0xffffffffL;
                int header = 8;
                String type = new String(in.readNBytes(4), java.nio.charset.StandardCharsets.ISO_8859_1);
                if (size < header) throw new MalformedException("bad box size");
                read += header;
                if (type.equals("moov") || type.equals("trak")) continue;
                long body = size - header;
                if (type.equals("mvhd")) {
                    // mvhd and tkhd are always read with the version 0 layout, so a version 1 box
                    // with 64-bit times is misread here, whereas a device's player reads both
                    // versions.
                    in.skipNBytes(12); // version 0: version and flags, creation and modification times
                    long scale = in.readInt() & 0xffffffffL;
                    long units = in.readInt() & 0xffffffffL;
                    if (scale == 0) throw new MalformedException("mvhd timescale 0");
                    duration = units * 1000 / scale;
                    body -= 20;
                } else if (type.equals("tkhd")) {
                    in.skipNBytes(24 + 52); // version 0: up to the width
                    int w = in.readInt() >>> 16, h = in.readInt() >>> 16;
                    if (width == 0 && w > 0) { width = w; height = h; }
                    body -= 24 + 60;
                }
                in.skipNBytes(body);
                read += size - header;
            }
        } catch (EOFException e) {
            // end of the content
        }
        if (duration < 0) throw new MalformedException("no mvhd box");
        return new int[] {(int) Math.min(duration, Integer.MAX_VALUE), width, height};
    }
}
