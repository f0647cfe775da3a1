/*
 * Logs each chunk-loading event, keyed by sourceId, then forwards it unchanged to an optional
 * delegate. Start and completion events go out at verbose level. Cancellations, upstream discards
 * and format changes go out at debug level, and load errors are logged with their cause. Events
 * that carry a format also log it on a second line through describeFormat. CencPlayer gives the
 * video and the audio sample source a separate instance each, both wrapping
 * getChunkSourceListener().
 */
package com.Obletra.VideoPlayer.cenc;

import com.Obletra.VideoPlayer.Logger;

import java.io.IOException;
import java.util.Locale;

class ChunkSourceForwarder implements com.a.a.a.b.f.a_2 {
    private final com.a.a.a.b.f.a_2 delegate;

    ChunkSourceForwarder(com.a.a.a.b.f.a_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a(int sourceId, long length,
                  int type, int trigger, com.a.a.a.b.i format,
                  long mediaStartTimeMs, long mediaEndTimeMs) {

        Logger.verbose("ChunkSourceListener", String.format(Locale.US,
                "onLoadStarted - sourceId: %d length: %d type: %d trigger: %d mediaStartTimeMs: %d mediaEndTimeMs: %d",
                sourceId, length, type, trigger, mediaStartTimeMs, mediaEndTimeMs));
        Logger.verbose("ChunkSourceListener", describeFormat("onLoadStarted", format));

        // With a null delegate, the event is only logged. Every method here forwards the same
        // arguments in the same order it received them.
        if (delegate != null) {
            delegate.a(sourceId, length, type, trigger,
                    format, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    @Override
    public void a(int sourceId, long bytesLoaded, int type,
                  int trigger, com.a.a.a.b.i format, long mediaStartTimeMs,
                  long mediaEndTimeMs, long elapsedRealtimeMs,
                  long loadDurationMs) {

        // The completion line adds elapsed real time and load duration to the fields that the
        // start line logs.
        Logger.verbose("ChunkSourceListener", String.format(Locale.US,
                        "onLoadCompleted - sourceId: %d bytesLoaded: %d " +
                        "type: %d trigger: %d mediaStartTimeMs: %d mediaEndTimeMs: %d " +
                        "elapsedRealtimeMs: %d loadDurationMs: %d",
                sourceId, bytesLoaded, type, trigger, mediaStartTimeMs, mediaEndTimeMs,
                elapsedRealtimeMs, loadDurationMs));

        Logger.verbose("ChunkSourceListener", describeFormat("onLoadCompleted", format));

        if (delegate != null) {
            delegate.a(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs,
                elapsedRealtimeMs, loadDurationMs);
        }
    }

    @Override
    public void a(int sourceId, long bytesLoaded) {
        Logger.debug("ChunkSourceListener", String.format(Locale.US,
                "onLoadCanceled - sourceId: %d bytesLoaded: %d",
                sourceId, bytesLoaded));

        if (delegate != null) {
            delegate.a(sourceId, bytesLoaded);
        }
    }

    @Override
    public void a(int sourceId, IOException e) {
        // Only sourceId goes into the message text; details of the failure come from e.
        Logger.errorWithCause("ChunkSourceListener", String.format(Locale.US,
                "onLoadError - sourceId: %d", sourceId), e);

        if (delegate != null) {
            delegate.a(sourceId, e);
        }
    }


    @Override
    public void a(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
        // Discards and cancellations are logged at debug rather than verbose, so they appear at a
        // less detailed log setting than start and completion events.
        Logger.debug("ChunkSourceListener", String.format(Locale.US,
                "onUpstreamDiscarded - sourceId: %d mediaStartTimeMs: %d mediaEndTimeMs: %d",
                sourceId, mediaStartTimeMs, mediaEndTimeMs));

        if (delegate != null) {
            delegate.a(sourceId, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    @Override
    public void a(int sourceId, com.a.a.a.b.i format,
                  int trigger, long mediaTimeMs) {

        Logger.debug("ChunkSourceListener", String.format(Locale.US,
                "onDownstreamFormatChanged - sourceId: %d trigger: %d mediaTimeMs: %d",
                sourceId, trigger, mediaTimeMs));

        Logger.debug("ChunkSourceListener", describeFormat("onDownstreamFormatChanged", format));

        if (delegate != null) {
            delegate.a(sourceId, format, trigger, mediaTimeMs);
        }
    }

    /**
     * Builds one line prefixed by label, such as onLoadStarted:format - mimeType: …. frameRate
     * uses %s, so f prints whatever its type is. bitrate, width and height use %d, which only
     * accepts integral values.
     */
    private String describeFormat(String label, com.a.a.a.b.i format) {
        return String.format(Locale.US, "%s:format - mimeType: %s language: %s bitrate: %d width: %d height: %d frameRate: %s",
                label, format.b, format.j, format.c, format.d, format.e, format.f);
    }
}
