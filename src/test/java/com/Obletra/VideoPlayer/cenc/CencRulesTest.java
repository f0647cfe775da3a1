/*
 * Tests the CENC helpers used for DASH playback: spotting .mpd links, finding ContentProtection in
 * a parsed manifest, building a Marlin license url, reading a status code from a license reply,
 * listing audio languages, and the Widevine license callback. The callback is run against a
 * MockWebServer. The set and mpd helpers build manifests as strings and pass them to e().a, whose
 * result is the input for CencUtils and AudioTrackUtils.
 */
package com.Obletra.VideoPlayer.cenc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.a.a.a.c.a.d;
import com.a.a.a.c.a.e;
import com.a.a.a.g_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CencRulesTest {
    /**
     * One ContentProtection element with a cenc:pssh child. The checks only ask whether such an
     * element is in an AdaptationSet.
     */
    private static final String PSSH = "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\">"
            + "<cenc:pssh>AAAA</cenc:pssh></ContentProtection>";
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Builds one AdaptationSet. lang is left out when null, protection goes in as it is before the
     * Representations, and every Representation has bandwidth 1000.
     */
    private static String set(String type, String lang, String protection, String... reps) {
        StringBuilder b = new StringBuilder("<AdaptationSet contentType=\"" + type + "\""
                + (lang == null ? "" : " lang=\"" + lang + "\"") + ">" + protection);
        for (String r : reps) b.append("<Representation id=\"").append(r).append("\" bandwidth=\"1000\"/>");
        return b.append("</AdaptationSet>").toString();
    }

    /**
     * Puts each argument in its own Period inside an MPD root that declares the DASH and cenc
     * namespaces, then passes the UTF-8 bytes with a fixed url to e().a.
     */
    private static d mpd(String... periods) throws Exception {
        StringBuilder b = new StringBuilder("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\">");
        for (String p : periods) b.append("<Period>").append(p).append("</Period>");
        return new e().a("http://h/m.mpd", b.append("</MPD>").toString().getBytes(UTF_8));
    }

    @Test
    public void mpdUrlIsJudgedBeforeTheQueryIgnoringCase() {
        assertTrue(CencUtils.isMpdUrl("http://h/path/Video.MPD?x=1"));
        // Only the path's extension counts: .mpd in the query, or followed by .mp4, is not a
        // manifest.
        assertFalse(CencUtils.isMpdUrl("http://h/movie.mp4?manifest=a.mpd"));
        assertFalse(CencUtils.isMpdUrl("http://h/movie.mpd.mp4"));
    }

    @Test
    public void manifestIsProtectedWhenAnyAdaptationSetInAnyPeriodCarriesContentProtection() throws Exception {
        String clearVideo = set("video", null, "", "v");
        // The first period is clear, but protection on one audio set in the second period still
        // marks the whole manifest as protected.
        assertTrue(CencUtils.hasContentProtection(mpd(clearVideo, clearVideo + set("audio", "en", PSSH, "a"))));
        assertFalse(CencUtils.hasContentProtection(mpd(clearVideo + set("audio", "en", "", "a"), "")));
        assertFalse(CencUtils.hasContentProtection(mpd()));
    }

    @Test
    public void marlinLicenseUrlIsLicenseSlashTokenHashEncodedContentOrNull() {
        // The token is added as it is, with +, / and = left raw. Then comes '#' and the content
        // url fully percent-encoded, reserved characters included.
        assertEquals("http://lic/m/TOKEN+/=#http%3A%2F%2Fh%2Fc%2Fd.mpd%3Fe%3D1",
                CencUtils.formatMarlinLicenseUrl("http://lic/m", "TOKEN+/=", "http://h/c/d.mpd?e=1"));
        assertNull(CencUtils.formatMarlinLicenseUrl(null, "t", "c"));
        // A null base, an empty token or a null content url each give null rather than a partial
        // url.
        assertNull(CencUtils.formatMarlinLicenseUrl("l", "", "c"));
        assertNull(CencUtils.formatMarlinLicenseUrl("l", "t", null));
    }

    @Test
    public void licenseStatusCodeIsTheIntegerObletraStatusCodeElseMinusOne() {
        assertEquals(44, new LicenseResponse(false, "{\"ObletraStatusCode\": 44, \"Message\": \"x\"}".getBytes(UTF_8)).getStatusCode());
        assertEquals(-1, new LicenseResponse(false, "{\"Message\": \"x\"}".getBytes(UTF_8)).getStatusCode());
        // A non-integer value, a missing key or a body that is not JSON all give -1.
        assertEquals(-1, new LicenseResponse(false, "{\"ObletraStatusCode\": \"many\"}".getBytes(UTF_8)).getStatusCode());
        assertEquals(-1, new LicenseResponse(false, new byte[] {8, 1, 2}).getStatusCode());
    }

    @Test
    public void marlinAudioTracksAreTheLanguagesOfEveryAudioRepresentationInEveryPeriod() throws Exception {
        // Each audio Representation adds one entry, so fr appears twice for a2 and a3. Video and
        // text sets are skipped, and protection makes no difference.
        d manifest = mpd(set("video", "en", "", "v") + set("audio", "en", "", "a1") + set("audio", "fr", "", "a2", "a3")
                + set("text", "es", "", "t"), set("audio", "de", PSSH, "a4"));
        assertEquals(Arrays.asList("en", "fr", "fr", "de"), AudioTrackUtils.getMarlinAudioTracks(manifest));
        assertEquals(Collections.emptyList(), AudioTrackUtils.getMarlinAudioTracks(mpd(set("video", null, "", "v"))));
        // A manifest with no audio gives an empty list, but a null manifest gives null.
        assertNull(AudioTrackUtils.getMarlinAudioTracks(null));
    }

    private static com.a.a.a.d.d.a_2 keyRequest(byte[] data, String url) throws Exception {
        // The two-argument constructor is not public, so reflection opens it to build a request
        // with chosen data and url.
        Constructor<com.a.a.a.d.d.a_2> c = com.a.a.a.d.d.a_2.class.getDeclaredConstructor(byte[].class, String.class);
        c.setAccessible(true);
        return c.newInstance(data, url);
    }

    /** Returns {reply, messages posted to the handler as "what:text"}. */
    private Object[] license(String callbackUrl, String requestUrl) throws Exception {
        // Each handler message is recorded as its what code and the getMessage of its obj. Idling
        // the main looper after the call delivers anything the callback posted.
        List<String> posted = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> {
            posted.add(m.what + ":" + ((g_2) m.obj).getMessage());
            return true;
        });
        // The callback gets a fallback url and a portal value. The key request's own url overrides
        // the fallback when it is not empty.
        byte[] reply = new WidevineDrmCallback(callbackUrl, "portal-1", handler)
                .a(com.a.a.a.d.i.a, keyRequest(new byte[] {1, 2, 3}, requestUrl));
        shadowOf(Looper.getMainLooper()).idle();
        return new Object[] {reply, posted};
    }

    @Test
    public void refusedLicenseReportsItsObletraStatusCodeOr699() throws Exception {
        server.start();
        String refusal = "{\"ObletraStatusCode\": 403, \"Message\": \"Unknown portal\"}";
        server.enqueue(new MockResponse().setResponseCode(403).setBody(refusal));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("<html>down</html>"));
        server.enqueue(new MockResponse().setResponseCode(500));

        Object[] r = license(server.url("/widevine/license").toString(), null);
        // A refused license posts message 4 with the status code from the body, and the refusal
        // body is still returned as the reply.
        assertEquals(Collections.singletonList("4:Error Starting Video: Error Code 403"), r[1]);
        assertArrayEquals(refusal.getBytes(UTF_8), (byte[]) r[0]);
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST", sent.getMethod());
        assertEquals("/widevine/license", sent.getPath());
        // The portal value goes in a request header, and the key request data is the POST body
        // unchanged.
        assertEquals("portal-1", sent.getHeader("SWANKPORTAL"));
        assertArrayEquals(new byte[] {1, 2, 3}, sent.getBody().readByteArray());

        // A 500 whose body has no status code gives 699. An empty request url falls back to the
        // callback's url.
        assertEquals(Collections.singletonList("4:Error Starting Video: Error Code 699"), license(server.url("/l").toString(), "")[1]);
        // A failure with no body at all is a failure too.
        r = license(server.url("/l").toString(), "");
        assertEquals(Collections.singletonList("4:Error Starting Video: Error Code 699"), r[1]);
        assertEquals(0, ((byte[]) r[0]).length);
    }

    @Test
    public void grantedLicenseIsReturnedWithoutErrorAndTheRequestsOwnUrlWins() throws Exception {
        server.start();
        server.enqueue(new MockResponse().setResponseCode(200).setBody("LICENSE"));
        Object[] r = license(server.url("/fallback").toString(), server.url("/own?k=1").toString());
        assertEquals(Collections.emptyList(), r[1]);
        assertArrayEquals("LICENSE".getBytes(UTF_8), (byte[]) r[0]);
        // The key request's url wins, query included.
        assertEquals("/own?k=1", server.takeRequest().getPath());
    }
}
