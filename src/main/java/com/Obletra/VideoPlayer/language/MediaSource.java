package com.Obletra.VideoPlayer.language;

import java.util.Locale;

/**
 * Contains the information about a media source to construct the player.
 */
public class MediaSource {
    public String url;
    public int startTime;
    public String title;
    public Boolean bumper;

    public void replaceScheme(String scheme) {
        if(url == null)
            return;

        if(scheme == null)
            scheme = "http";

        if(url.contains("obletra://"))
            url = url.replace("obletra://", String.format("%s://", scheme));
        else
            url = url.replace("obletra:/", String.format("%s://", scheme));
    }

    /**
     * Determines if the url points to a manifest or container file or not based on file extension.
     */
    public boolean isManifest() {
        // Only text before the first '?' is checked, without regard to case. For example,
        // "a.XML?x=1" counts as a manifest. A null url throws here.
        String[] noQuery = url.split("\\?");
        String cleaned = noQuery[0].toLowerCase(Locale.US);
        return cleaned.endsWith("xml") || cleaned.endsWith("smil") || cleaned.endsWith("wvm");
    }
}
