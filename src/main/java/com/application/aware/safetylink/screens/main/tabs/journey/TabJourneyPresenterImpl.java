package com.application.aware.safetylink.screens.main.tabs.journey;

import android.content.Context;
import android.content.res.Resources;

import com.application.aware.safetylink.data.models.JourneyUrl;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The journey forms are the organisation's, listed in the journey_form_urls and
 * journey_form_descriptions resources (same order). They are read once, so the completed marks
 * last as long as this presenter.
 */
public class TabJourneyPresenterImpl extends TabJourneyPresenter {

    private final Context mContext;
    private List<JourneyUrl> mJourneyUrls;
    private JourneyUrl mCurrentJourneyUrl;

    @Inject
    public TabJourneyPresenterImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void init() {
        if (getView() != null) {
            getView().updateAdapter(getJourneyUrls());
        }
    }

    private List<JourneyUrl> getJourneyUrls() {
        if (mJourneyUrls == null) {
            Resources resources = mContext.getResources();
            String[] urls = resources.getStringArray(R.array.journey_form_urls);
            String[] descriptions = resources.getStringArray(R.array.journey_form_descriptions);
            mJourneyUrls = new ArrayList<>();
            for (int i = 0; i < urls.length; i++) {
                // A form without a description is listed by its address.
                mJourneyUrls.add(new JourneyUrl(urls[i], i < descriptions.length ? descriptions[i] : urls[i]));
            }
        }
        return mJourneyUrls;
    }

    @Override
    public void configureWebUrl(String url, String description) {
        mCurrentJourneyUrl = null;
        for (JourneyUrl journeyUrl : getJourneyUrls()) {
            if (journeyUrl.getUrl().equals(url)) {
                mCurrentJourneyUrl = journeyUrl;
                break;
            }
        }
        // A missing address is shown as an empty one, which the view reports to the user.
        if (getView() != null) {
            getView().makeWebViewVisible(true, url != null ? url : "", description);
        }
    }

    @Override
    public JourneyUrl getCurrentJourneyUrl() {
        return mCurrentJourneyUrl;
    }
}
