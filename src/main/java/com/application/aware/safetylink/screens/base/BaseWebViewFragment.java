/*
 * Abstract fragment hosting a WebView. Subclasses give the start URL through getUrl; onCreateView
 * applies settings, loads that URL and installs a client that sends errors to overridable hooks
 * and calls onPageComplete when a loaded resource has result=save in its query. Clicked links load
 * inside the same WebView, except tel: links, which are passed to another app. The loadingFinished
 * and redirect flags decide when the progress bar hides. An optional refresh icon in the host
 * activity reloads a help page; it is visible only while the fragment is resumed and is unhooked
 * when the view is destroyed.
 */
package com.application.aware.safetylink.screens.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.widgets.ColoredProgressBar;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class BaseWebViewFragment extends BaseFragment {

    private static final String COMPLETE_PARAMETER_KEY = "result";
    private static final String COMPLETE_PARAMETER_VALUE = "save";

    /**
     * Argument key prefixed with the class name so it cannot clash with other keys in the same
     * Bundle.
     */
    private static final String EXTRA_REFRESH_ICON_REQUIRED = BaseWebViewFragment.class.getCanonicalName() + ".EXTRA_REFRESH_ICON_REQUIRED";

    protected WebView webView;

    /**
     * Together with redirect, tracks whether a load started by a link was interrupted by another
     * link before it finished.
     */
    private boolean loadingFinished = true;
    private boolean redirect = false;

    private ImageView refreshIcon;

    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    @Inject
    ConfigurationRepository configRepo;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.web_view);
        final ColoredProgressBar progress = view.findViewById(R.id.progress);
        // Settings go in before the first loadUrl so the initial page uses JavaScript and the
        // dark-mode choices.
        configureWebViewSettings(webView);
        webView.loadUrl(this.getUrl());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                receivedError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                receivedHttpError(request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // tel: links never load in the WebView; both branches return true to tell the
                // WebView the click was handled here.
                if (url.startsWith("tel:")) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No app takes tel: links (a tablet), so the tap does nothing.
                    }
                    return true;
                } else {
                    // A link clicked while a load is still running marks a redirect, so the
                    // interrupted load's onPageFinished keeps the progress bar visible.
                    if (!loadingFinished) {
                        redirect = true;
                    }
                    loadingFinished = false;
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Checked for every resource, not just the main page, so onPageComplete can fire
                // more than once per page.
                if (isCompleteParameterHandled(url)) {
                    onPageComplete();
                }
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Trace: a link clicked mid-load sets redirect; the next onPageFinished leaves
                // loadingFinished false, keeps the bar and resets redirect; the following
                // onPageFinished, with redirect false, sets loadingFinished and hides the bar.
                if (!redirect) {
                    loadingFinished = true;
                }
                if (loadingFinished && !redirect) {
                    progress.setVisibility(View.GONE);
                } else {
                    redirect = false;
                }
            }
        });

        // The icon belongs to the activity layout, not this fragment's view, so the lookup can
        // return null.
        if (isRefreshIconRequired() && getActivity() != null) {
            refreshIcon = getActivity().findViewById(R.id.refresh_web_view);
            if (refreshIcon != null) {
                refreshIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If network is available then load the help url
                        if (ConnectionSelector.isNetworkAvailable(getContext())) {
                            String url = getString(R.string.help_url);
                            webView.loadUrl(url);
                        } else {
                            // here set url for bivy help
                            webView.loadUrl(getString(R.string.bivy_help_url));
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Webview can take a parameter, like this:
     * https://help.example/help?result=save
     *
     * @param url The URL to check for the parameter.
     * @return true If the parameter is there and is correct
     */
    protected boolean isCompleteParameterHandled(String url) {
        final Uri uri = Uri.parse(url);
        // Opaque URIs such as tel: have no query, and getQueryParameter throws on them, so they
        // return false. With ?result=SAVE the check passes, since case is ignored; with no result
        // parameter the value is null and the check fails.
        if (uri.isHierarchical()) {
            final String result = uri.getQueryParameter(COMPLETE_PARAMETER_KEY);
            return COMPLETE_PARAMETER_VALUE.equalsIgnoreCase(result);
        }
        return false;
    }

    public void configureWebViewSettings(WebView webView) {
        // Algorithmic darkening is enabled only when the WebView reports the feature and the
        // device runs Android 10 or later.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), true);
            }
        }
        if (this.getContext() != null) {
            webView.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.white_background));
        }
        webView.getSettings().setJavaScriptEnabled(true);

        // Force dark is switched on only while the current configuration is in night mode; in day
        // mode the setting is left unchanged.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) &&
                ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }
    }

    @SuppressWarnings("unused")
    public abstract String getUrl();

    @SuppressWarnings("unused")
    public String getUrlDefault() {
        // Returns an empty string unless a subclass overrides it.
        return "";
    }

    public void setUrl(String url) { }

    @SuppressWarnings("unused")
    public void onPageComplete() { }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden while paused so the shared icon shows only for the resumed fragment.
        if (refreshIcon != null) refreshIcon.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshIcon != null) refreshIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The icon outlives this view, so its listener, which holds this fragment and its
        // WebView, is dropped here; onCreateView sets it again.
        if (refreshIcon != null) {
            refreshIcon.setOnClickListener(null);
            refreshIcon = null;
        }
    }

    protected void receivedError(WebResourceRequest request) {

    }

    protected void receivedHttpError(WebResourceRequest request, WebResourceResponse response) {

    }

    public void setRefreshIconRequired(boolean required) {
        // Existing arguments are reused so other keys already set stay in place; call this before
        // the fragment is added, because AndroidX refuses setArguments once the state is saved.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putBoolean(EXTRA_REFRESH_ICON_REQUIRED, required);
        setArguments(args);
    }

    private boolean isRefreshIconRequired() {
        // Missing arguments or a missing key both count as required, so the icon is wired unless a
        // caller passed false.
        return getArguments() == null || getArguments().getBoolean(EXTRA_REFRESH_ICON_REQUIRED, true);
    }
}
