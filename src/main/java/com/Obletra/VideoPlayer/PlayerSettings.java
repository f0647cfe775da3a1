/*
 * Holds the strings that describe one playback session: title, language, referrer, cookie, token
 * and origin, each starting as an empty string. The constructor also reads the device's default
 * web user agent once, so later calls to getUserAgent do no further work. lastError starts as null
 * rather than empty, and retryCount and referrer have getters but no setters in this class.
 */
package com.Obletra.VideoPlayer;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PlayerSettings {
	private String title = "";
	private String language = "";
	private String referrer = "";
	private String cookie = "";
	private String token = "";
	private String origin = "";
	private String userAgent;
	private Context context;
    private int retryCount = 0;
    private String lastError;

	public PlayerSettings(Context context) {
		this.context = context;

        // A WebView is built only to read its default user agent string and is destroyed straight
        // afterwards.
        WebView webView = new WebView(this.context);
		WebSettings webSettings = webView.getSettings();
		this.userAgent = webSettings.getUserAgentString();
		webView.destroy();

	}

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getReferrer() { return referrer; }
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getOrigin() { return origin; }
	public void setOrigin(String origin) { this.origin = origin; }
	public String getUserAgent() { return this.userAgent; }
    public int getRetryCount() { return retryCount; }
    public String getLastError() { return lastError; }
    public void setLastError(String lastError) { this.lastError = lastError; }
}
