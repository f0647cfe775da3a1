// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.f.d;

import com.a.a.a.f.a_2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** WebVTT parser: each "start --> end" line and the text lines up to a blank line make a cue. */
public final class e implements com.a.a.a.h.g.a_2<List<a_2>> {
    private static final Pattern TIMING = Pattern.compile("\\s*((?:\\d+:)?\\d+:\\d+[.,]\\d+)\\s+-->\\s+((?:\\d+:)?\\d+:\\d+[.,]\\d+).*");

    @Override
    public List<a_2> a(String url, byte[] data) {
        List<a_2> cues = new ArrayList<>();
        String[] lines = new String(data, StandardCharsets.UTF_8).split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = TIMING.matcher(lines[i]);
            if (!m.matches()) continue;
            StringBuilder text = new StringBuilder();
            while (++i < lines.length && !lines[i].trim().isEmpty()) {
                if (text.length() > 0) text.append('\n');
                text.append(lines[i].replaceAll("<[^>]*>", ""));
            }
            cues.add(new a_2(text.toString(), ms(m.group(1)), ms(m.group(2))));
        }
        return cues;
    }

    private static long ms(String time) {
        String[] p = time.replace(',', '.').split(":");
        long minutes = 0;
        for (int i = 0; i < p.length - 1; i++) minutes = minutes * 60 + Long.parseLong(p[i]);
        return minutes * 60000 + Math.round(Double.parseDouble(p[p.length - 1]) * 1000);
    }
}
