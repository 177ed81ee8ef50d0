/*
 * Shows a help page in a WebView, choosing its address in onCreate from the network state and
 * falling back once to a bundled default page when loading fails. onCreate fills url, the error
 * callbacks may swap it for urlDefault through setUrl, and getUrl is read both to match the
 * failing request and to load the replacement.
 */
package com.application.aware.safetylink.screens.preferences.help;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.base.BaseWebViewFragment;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;
import javax.inject.Named;

public class HelpFragment extends BaseWebViewFragment {
    public static final String USE_DEFAULT = "use_default";

    private String url;
    private String urlDefault;
    /**
     * Cleared on the first fallback, so a failing default page cannot set off another reload and
     * loop.
     */
    private boolean shouldReloadOnError = true;

    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    @Inject
    ConfigurationRepository configRepo;

    private String bivyHelpUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bivyHelpUrl = getString(R.string.bivy_help_url);
        // The page bundled with the app, shown when the online page fails to load.
        urlDefault = getString(R.string.help_default_url);

        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);

        // With no network the page at bivy_help_url is loaded instead of help_url.
        if (!ConnectionSelector.isNetworkAvailable(MyApp.getAppContext())) {
            url = bivyHelpUrl;
        } else {
            url = getString(R.string.help_url);
        }
    }

    @Override
    protected void receivedError(WebResourceRequest request) {
        // Only an error for the main page being loaded counts; a failing image or script has a
        // different URL and is ignored. WebResourceRequest.getUrl needs API 21, so older devices
        // never fall back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && shouldReloadOnError && request.getUrl().toString().equals(getUrl())) {
            shouldReloadOnError = false;
            setUrl(getUrlDefault());
            webView.loadUrl(getUrl());
        }
    }

    @Override
    protected void receivedHttpError(WebResourceRequest request, WebResourceResponse errorResponse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && shouldReloadOnError && request.getUrl().toString().equals(getUrl())) {
            // Only a 404 switches to the default page; any other HTTP error leaves the online page
            // as it is.
            if (errorResponse.getStatusCode() == 404) {
                shouldReloadOnError = false;
                setUrl(getUrlDefault());
                webView.loadUrl(getUrl());
            }
        }
    }

    @Override
    public void configureWebViewSettings(WebView webView) {
        super.configureWebViewSettings(webView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Every load goes to the network rather than the cache, so changes to the online page
        // appear on the next load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public String getUrlDefault() {
        return urlDefault;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }
}
