/*
 * Checks two string rules of MediaSource on its public url field: which extensions mark a
 * manifest, and how the app's link scheme is rewritten in place.
 */
package com.Obletra.VideoPlayer.language;

import static org.junit.Assert.*;

import org.junit.Test;

public class MediaSourceRulesTest {
    private static MediaSource source(String url) {
        MediaSource s = new MediaSource();
        s.url = url;
        return s;
    }

    @Test
    public void manifestIsJudgedByTheExtensionBeforeTheQueryIgnoringCase() {
        assertTrue(source("http://h/a.XML?x=1").isManifest());
        assertTrue(source("http://h/list.smil").isManifest());
        assertTrue(source("http://h/movie.wvm?token=abc").isManifest());
        assertFalse(source("http://h/movie.mp4").isManifest());
        assertFalse(source("http://h/movie.mpd").isManifest());
        // .mpd and .mp4 are not manifests here. Only the extension before the query counts, so
        // a.xml in the query is ignored.
        assertFalse(source("http://h/movie.mp4?list=a.xml").isManifest());
    }

    @Test
    public void replaceSchemeSwapsTheObletraSchemeDefaultingToHttp() {
        // Every occurrence of the scheme is replaced, including the one inside the query.
        MediaSource s = source("obletra://h:8089/content/movie.mp4?a=obletra://x");
        s.replaceScheme("https");
        assertEquals("https://h:8089/content/movie.mp4?a=https://x", s.url);

        // The single-slash form is rewritten too, and a null scheme gives http.
        s = source("obletra:/h/content/movie.mp4");
        s.replaceScheme(null);
        assertEquals("http://h/content/movie.mp4", s.url);

        s = source("http://h/content/movie.mp4");
        s.replaceScheme("https");
        // A url that does not use the app scheme is left alone.
        assertEquals("http://h/content/movie.mp4", s.url);

        s = source(null);
        s.replaceScheme("https");
        assertNull(s.url);
    }
}
