package com.application.aware.safetylink.screens.main.tabs.journey;

import com.application.aware.safetylink.data.models.JourneyUrl;
import com.application.aware.safetylink.screens.base.BaseView;

import java.util.List;

/**
 * View for the journey tab, driven by TabJourneyPresenterImpl.
 */
public interface TabJourneyView extends BaseView {

    /**
     * An empty or null list shows the empty state.
     */
    void updateAdapter(List<JourneyUrl> journeyUrls);

    /**
     * Shows (true) the web view with url loaded and description above it, or hides it (false)
     * back to the list. A null url leaves the page as it is; an empty one raises an alert.
     */
    void makeWebViewVisible(boolean visible, String url, String description);
}
