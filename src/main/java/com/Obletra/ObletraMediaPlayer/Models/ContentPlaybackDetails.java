/*
 * Carries the playback URL, DRM type and product number that PlaybackDetailsService parses from
 * the server's reply, and toString renders them as JSON.
 */
package com.Obletra.ObletraMediaPlayer.Models;

import com.google.gson.Gson;

public class ContentPlaybackDetails
{
    private String contentUrl;
    private String drmType;
    private String productNumber;

    public ContentPlaybackDetails(){}

    @Override
    public String toString(){
        // Plain Gson keeps the declared field names, so the output uses contentUrl rather than the
        // ContentUrl keys the service parses from.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getDrmType() {
        return drmType;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }
}
