package com.application.aware.safetylink.data.rest;

import android.app.Application;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps OkHttp's cookies in the WebView cookie store, so the session that "user.login" opens is
 * also the session of the platform pages shown in WebViews, and clearing the WebView cookies ends
 * both.
 */
public class WebViewSyncedCookieManager implements CookieJar {

    private final CookieManager webViewCookies;

    public WebViewSyncedCookieManager(Application context) {
        webViewCookies = CookieManager.getInstance();
        webViewCookies.setAcceptCookie(true);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            webViewCookies.setCookie(url.toString(), cookie.toString());
        }
        webViewCookies.flush();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String header = webViewCookies.getCookie(url.toString());
        if (header != null) {
            for (String pair : header.split(";")) {
                Cookie cookie = Cookie.parse(url, pair.trim());
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
