// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.c.a;

import com.a.a.a.b.i;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/** DASH MPD parser. */
public final class e implements com.a.a.a.h.g.a_2<d> {
    /**
     * Parses manifest XML into periods, adaptation sets and representations, resolving each
     * BaseURL against its parent's and letting a representation attribute fall back to its set's.
     * A set's type comes from contentType, else from the first representation's mime type,
     * combined with the last representation's codecs (the set's own when it has none). Protection
     * data found on a set carries over into the search of its representations. Durations read only
     * days, hours, minutes and seconds, so "PT1M30.5S" gives 90500 ms; an absent or unmatched
     * value gives -1.
     */
    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?");

    @Override
    public d a(String url, byte[] data) throws IOException {
        Element mpd;
        try {
            mpd = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(data)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException x) {
            throw new IOException("Unparseable manifest " + url, x);
        }
        String mpdBase = base(url, mpd);
        List<f> periods = new ArrayList<>();
        for (Element p : kids(mpd, "Period")) {
            String periodBase = base(mpdBase, p);
            List<a_2> sets = new ArrayList<>();
            for (Element a : kids(p, "AdaptationSet")) {
                String setBase = base(periodBase, a);
                byte[] protection = protection(a, null);
                String codecs = a.getAttribute("codecs");
                List<h> reps = new ArrayList<>();
                for (Element r : kids(a, "Representation")) {
                    protection = protection(r, protection);
                    codecs = attr(r, a, "codecs");
                    String lang = attr(r, a, "lang");
                    reps.add(new h(new i(attr(r, a, "mimeType"), num(r.getAttribute("bandwidth")),
                            num(attr(r, a, "width")), num(attr(r, a, "height")),
                            rate(attr(r, a, "frameRate")), lang.isEmpty() ? null : lang), base(setBase, r)));
                }
                String kind = a.getAttribute("contentType");
                if (kind.isEmpty()) kind = reps.isEmpty() ? a.getAttribute("mimeType") : reps.get(0).c.b;
                kind = (kind + " " + codecs).toLowerCase(Locale.US);
                int type = kind.contains("video") ? 0 : kind.contains("audio") ? 1
                        : kind.matches(".*(text|ttml|vtt|stpp).*") ? 2 : -1;
                sets.add(new a_2(type, reps, protection));
            }
            periods.add(new f(sets));
        }
        return new d(duration(mpd.getAttribute("mediaPresentationDuration")), periods);
    }

    private static List<Element> kids(Node parent, String name) {
        List<Element> r = new ArrayList<>();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            String n = c.getNodeName();
            if (c instanceof Element && name.equals(n.substring(n.indexOf(':') + 1))) r.add((Element) c);
        }
        return r;
    }

    private static String attr(Element rep, Element set, String name) {
        String v = rep.getAttribute(name);
        return v.isEmpty() ? set.getAttribute(name) : v;
    }

    private static String base(String base, Element e) throws IOException {
        List<Element> b = kids(e, "BaseURL");
        return b.isEmpty() ? base : new URL(new URL(base), b.get(0).getTextContent().trim()).toString();
    }

    // A ContentProtection's text (its cenc:pssh) or else its attributes; the Widevine one wins.
    private static byte[] protection(Element e, byte[] found) {
        for (Element cp : kids(e, "ContentProtection")) {
            String s = cp.getTextContent().trim();
            if (s.isEmpty()) {
                NamedNodeMap m = cp.getAttributes();
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < m.getLength(); i++) {
                    b.append(m.item(i).getNodeName()).append("=\"").append(m.item(i).getNodeValue()).append("\" ");
                }
                s = b.toString().trim();
            }
            if (found == null || cp.getAttribute("schemeIdUri").toLowerCase(Locale.US).contains("edef8ba9")) {
                found = s.getBytes(StandardCharsets.UTF_8);
            }
        }
        return found;
    }

    private static int num(String s) {
        return s.isEmpty() ? -1 : Integer.parseInt(s.trim());
    }

    private static float rate(String s) {
        if (s.isEmpty()) return -1;
        String[] p = s.split("/");
        return Float.parseFloat(p[0]) / (p.length > 1 ? Float.parseFloat(p[1]) : 1);
    }

    private static long duration(String s) {
        Matcher m = DURATION.matcher(s.trim());
        if (s.isEmpty() || !m.matches()) return -1;
        double sec = 0;
        for (int g = 1; g <= 4; g++) {
            if (m.group(g) != null) sec += Double.parseDouble(m.group(g)) * new int[] {86400, 3600, 60, 1}[g - 1];
        }
        return Math.round(sec * 1000);
    }
}
