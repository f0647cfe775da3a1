/*
 * A mutable holder for one stream's URL, MIME type and pixel size, filled through setters after
 * the no-argument constructor.
 */
package com.Obletra.VideoPlayer.language;

public class StreamInfo {
    private String url;
    private String mimeType;
    /**
     * Width and height stay 0, and url and mimeType stay null, until their setters are called; no
     * setter checks its value.
     */
    private int width;
    private int height;

    public StreamInfo() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
