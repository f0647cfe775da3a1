/*
 * Fixes the string rules that UrlUtils and Utils apply to links and service addresses: moving a
 * url onto another origin, taking an origin, reading a stream as UTF-8, cutting the query before
 * decoding, and naming DRM schemes.
 */
package com.Obletra.VideoPlayer;

import static org.junit.Assert.*;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlRulesTest {

    @Test
    public void correctBaseUrlKeepsPathAndQueryAndTakesSchemeHostPortFromTheBase() {
        assertEquals("https://svc.example:9443/services/settings?x=1",
                UrlUtils.correctBaseUrl("http://cdn.example:8089/services/settings?x=1", "https://svc.example:9443"));
        // A base without a port gives the scheme's default port.
        assertEquals("https://svc.example/p/q",
                UrlUtils.correctBaseUrl("http://cdn.example:8089/p/q", "https://svc.example/ignored/path"));
        // An unparseable url comes back as it is.
        assertEquals("not a url", UrlUtils.correctBaseUrl("not a url", "https://svc.example"));
    }

    @Test
    public void correctBaseUrlWithoutBaseKeepsTheUrlsOwnOrigin() {
        // The fragment passes the content origin with a null serviceBaseUrl when the link has
        // none; its port must survive, or every service call goes to port 80.
        assertEquals("http://127.0.0.1:8089/services/settings",
                UrlUtils.correctBaseUrl("http://127.0.0.1:8089/services/settings", null));
        // An empty base works like null: the url keeps its own origin.
        assertEquals("http://127.0.0.1:8089/services/settings",
                UrlUtils.correctBaseUrl("http://127.0.0.1:8089/services/settings", ""));
    }

    @Test
    public void originIsEverythingBeforeThePath() {
        // The origin ends at the first slash after the authority, so a slash inside the query
        // cannot cut it short.
        assertEquals("http://127.0.0.1:8089", UrlUtils.getOrigin("http://127.0.0.1:8089/content/movie.mp4?a=b/c"));
        assertEquals("https://cdn.example", UrlUtils.getOrigin("https://cdn.example/a/b.mpd"));
        // Even a two-letter host keeps its scheme; the cut comes after the authority, not at a
        // fixed offset.
        assertEquals("http://ab", UrlUtils.getOrigin("http://ab/x"));
    }

    @Test
    public void streamToStringKeepsACharacterSplitBetweenTwoReads() {
        // 'í' is two bytes, the fourth and fifth: a 4-byte buffer splits it.
        assertEquals("Película", UrlUtils.streamToString(new ByteArrayInputStream("Película".getBytes(StandardCharsets.UTF_8)), 4));
    }

    @Test
    public void decodeUriDropsTheQueryThenDecodes() {
        // Everything from the first literal '?' is dropped, including the nested '?' in next=x?y.
        // Only then is %20 turned into a space.
        assertEquals("obletra://h:8089/content/my movie.mp4",
                Utils.decodeUri(Uri.parse("obletra://h:8089/content/my%20movie.mp4?title=a%20b&next=x?y")));
        // An encoded '?' belongs to the path and is decoded only after the cut.
        assertEquals("obletra://h/a?b.mp4", Utils.decodeUri(Uri.parse("obletra://h/a%3Fb.mp4?x=1")));
    }

    @Test
    public void drmSchemeNamesFallBackToUnknown() {
        // Each scheme maps to an exact string, and null gives Unknown instead of failing.
        assertEquals("WidevineClassic", Utils.drmSchemeName(DrmScheme.WIDEVINE_CLASSIC));
        assertEquals("WidevineModular", Utils.drmSchemeName(DrmScheme.WIDEVINE_MODULAR));
        assertEquals("Marlin", Utils.drmSchemeName(DrmScheme.MARLIN));
        assertEquals("UnencryptedMP4", Utils.drmSchemeName(DrmScheme.UNENCRYPTED_MP4));
        assertEquals("Unknown", Utils.drmSchemeName(null));
    }
}
