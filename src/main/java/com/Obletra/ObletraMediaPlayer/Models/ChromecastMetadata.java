/*
 * Holds a film's metadata reply; only the title is read back, and toString gives the fields as
 * JSON under their Java names.
 */
package com.Obletra.ObletraMediaPlayer.Models;

import com.google.gson.Gson;

/**
 * A film's metadata for a content id. Gson fills these fields from the reply keys ContentId,
 * Title, Description and ImageUrl, so renaming a field breaks its mapping.
 */
public class ChromecastMetadata
{
    private int contentId;
    private String title;
    private String description;
    private String imageUrl;

    public ChromecastMetadata(){}

    @Override
    public String toString(){
        // Plain Gson keeps field names as written.
        return new Gson().toJson(this);
    }

    /**
     * Null when the reply had no Title, in which case MainActivity keeps its current title.
     */
    public String getTitle() {
        return title;
    }
}
