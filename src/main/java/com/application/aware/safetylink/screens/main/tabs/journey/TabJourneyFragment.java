/*
 * Shows a list of journey links and, in the same layout, a web view that replaces the list when
 * one is opened. Tapping an item stores it and passes its URL and description to the presenter.
 * makeWebViewVisible and updateAdapter implement TabJourneyView, through which the bound presenter
 * can fill the list and switch between the list and the web view. A progress bar follows page
 * start and finish, and when the web view loads one fixed completion address, the presenter's
 * current journey URL is marked completed in the adapter. The presenter is bound in onCreate,
 * asked to init on every onResume and unbound in onDestroy, while the binding exists only between
 * onCreateView and onDestroyView.
 */
package com.application.aware.safetylink.screens.main.tabs.journey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.models.JourneyUrl;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.application.aware.safetylink.widgets.DividerItemDecoration;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.TabFragmentJourneyBinding;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class TabJourneyFragment extends BaseFragment implements TabJourneyView {

    private TabFragmentJourneyBinding mBinding;
    private JourneyUrlsAdapter adapter;

    @Inject
    TabJourneyPresenter presenter;
    @Inject
    ProfileRepository profileRepository;
    @Inject
    ConfigurationRepository configRepo;

    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    JourneyUrl currentUrl;
    boolean loadingFinished = true;
    boolean redirect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication())
                .getInjector()
                .getActivityComponent(this)
                .inject(this);

        presenter.bind(this);

        // A fragment recreated from saved state is committed hidden, so it stays out of view until
        // its parent fragment manager shows it again.
        if (savedInstanceState != null) {
            getParentFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = TabFragmentJourneyBinding.inflate(inflater, container, false);
        // Fixed size tells the RecyclerView that its own dimensions do not depend on how many
        // journey links the adapter holds, so content changes do not relayout the list itself.
        mBinding.urlsList.setHasFixedSize(true);
        mBinding.urlsList.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(requireActivity(), R.drawable.divider_dark)));
        adapter = new JourneyUrlsAdapter(listener);
        mBinding.urlsList.setAdapter(adapter);
        mBinding.journeyUrlWebView.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white_background));
        configureWebViewSettings(mBinding.journeyUrlWebView);

        mBinding.journeyUrlWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // onLoadResource fires for every resource a page pulls in, not just the top page,
                // so the completion address is caught even when it is loaded as a sub-request.
                if (isCompleteParameterHandled(url)) {
                    onPageComplete();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
                mBinding.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // With redirect false, the page counts as finished and the bar hides; with
                // redirect true, the else branch only clears the flag, and the bar stays visible
                // until a later onPageFinished finds redirect false.
                if (!redirect) {
                    loadingFinished = true;
                }
                if (loadingFinished && !redirect) {
                    mBinding.progressBar.setVisibility(View.GONE);
                } else {
                    redirect = false;
                }
            }
        });

        setupListeners();

        return mBinding.getRoot();
    }

    private void setupListeners() {
        // Passing a null URL hides the web view and shows the list again without loading a page or
        // changing the description.
        mBinding.backArrowIcon.setOnClickListener(view -> makeWebViewVisible(false, null, null));
        mBinding.refreshIcon.setOnClickListener(view -> mBinding.journeyUrlWebView.reload());
    }

    private void configureWebViewSettings(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);

        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // Forced dark rendering is applied only when the WebView supports it and the device is
            // in night mode; otherwise pages keep their own colours.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unbind();
    }

    JourneyUrlsAdapter.JourneyUrlClickListener listener = new JourneyUrlsAdapter.JourneyUrlClickListener() {
        @Override
        public void onItemClicked(JourneyUrl dto) {
            // currentUrl records the tapped item, but completion marking reads the presenter's
            // current URL instead.
            currentUrl = dto;
            presenter.configureWebUrl(dto.getUrl(), dto.getJourneyDescription());
        }
    };

    @Override
    public void updateAdapter(List<JourneyUrl> journeyUrls) {
        // A null or empty list shows the empty view; the adapter still receives the list as given,
        // null included.
        if (journeyUrls == null || journeyUrls.isEmpty()) {
            mBinding.urlsList.setVisibility(View.GONE);
            mBinding.empty.setVisibility(View.VISIBLE);
        } else {
            mBinding.urlsList.setVisibility(View.VISIBLE);
            mBinding.empty.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.setJourneyUrls(journeyUrls);
        }
    }

    @Override
    public void makeWebViewVisible(boolean visible, String url, String description) {
        mBinding.navigationLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mBinding.journeyUrlWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mBinding.urlsList.setVisibility(visible ? View.GONE : View.VISIBLE);

        if (!visible) { // hiding webview, show the empty state when there are no items
            // The empty state is decided from the adapter's item count, so it reflects the last
            // list passed to updateAdapter.
            mBinding.empty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
        // With a null URL only the visibility changes; an empty URL is still handed to loadUrl and
        // then reported with the alert.
        if (url != null) {
            mBinding.descriptionTextview.setText(description);
            mBinding.journeyUrlWebView.loadUrl(url);

            if (url.isEmpty()) {
                showAlert(getContext());
            }
        }
    }

    private void showAlert(Context context) {
        // A null context, as when the fragment is detached, means no alert is shown.
        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                    .setMessage(R.string.error_empty_url)
                    .setCancelable(false)
                    .setPositiveButton(R.string.select_dialog_ok, (dialog, id) -> dialog.dismiss())
                    .create();
            alertDialog.show();

            // The message view is looked up after show(), because the dialog's views exist only
            // once it has been shown, and then gets the app font.
            final TextView textView = alertDialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTypeface(ResourcesCompat.getFont(alertDialog.getContext(), R.font.hn_for_telus));
            }
        }
    }

    private boolean isCompleteParameterHandled(String url) {
        // This is an exact string comparison, so the same page with a query string, a fragment or
        // different letter case does not count as completion.
        return url != null && url.equals("https://www.cognitoforms.com/ExampleOrg/Thanks");
    }


    public void onPageComplete() {
        // Marks the presenter's current journey URL as completed in the adapter so the list can
        // show it.
        adapter.setUrlCompleted(presenter.getCurrentJourneyUrl(), true);
    }
}
