/*
 * Starting MainActivity with a content id and a service base URL triggers a film metadata lookup
 * whose title becomes the activity title. The failure case serves both lookups from a
 * MockWebServer that rejects them, waits for both requests and the error log, and then checks that
 * the title is still the default.
 */
package com.Obletra.ObletraMediaPlayer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The film metadata of a content id titles the activity; a failed lookup leaves the title. */
public class FilmMetadataJobTest extends JobTestSupport {

    @Test
    public void metadataTitleBecomesTheActivityTitle() {
        start(new Intent(Intent.ACTION_MAIN).putExtra("contentId", 45).putExtra("serviceBaseUrl", base()));
        // contentEquals is used because getTitle() returns a CharSequence, not necessarily a
        // String.
        await("title", () -> "Movie Playlist".contentEquals(activity.getTitle()));
    }

    @Test
    public void unknownContentLeavesTheTitle() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // The chromecastmetadata request gets a 404 with a JSON status body. Any other
                    // request, which here is the second lookup, gets a bare 503.
                    return request.getPath().contains("chromecastmetadata")
                            ? new MockResponse().setResponseCode(404).setBody("{\"ObletraStatusCode\":404,\"Message\":\"Unknown content: 99\"}")
                            : new MockResponse().setResponseCode(503);
                }
            });
            server.start();
            // The trailing slash is stripped so the base URL has the same form as base(), with no
            // slash at the end.
            start(new Intent(Intent.ACTION_MAIN).putExtra("contentId", 99).putExtra("serviceBaseUrl", server.url("/").toString().replaceAll("/$", "")));
            await("both lookups answered", () -> server.getRequestCount() == 2 && logged("onError: "));
            // Runs the looper a while longer, so a late title update would have landed before the
            // assertion.
            pump(500);
            assertEquals("ObletraMediaPlayer", String.valueOf(activity.getTitle()));
        }
    }
}
