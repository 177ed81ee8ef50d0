package com.application.aware.safetylink.screens.main.tabs.journey;

import com.application.aware.safetylink.data.models.JourneyUrl;

import java.lang.ref.WeakReference;

/**
 * Presenter of the journey tab. It holds the bound view weakly, so getView() returns null once
 * the view is unbound or gone; callers check for that.
 */
public abstract class TabJourneyPresenter {

    private WeakReference<TabJourneyView> mView = new WeakReference<>(null);

    public void bind(TabJourneyView view) {
        mView = new WeakReference<>(view);
    }

    public void unbind() {
        mView.clear();
    }

    public TabJourneyView getView() {
        return mView.get();
    }

    /**
     * Hands the journey forms to the view.
     */
    public abstract void init();

    /**
     * Opens the form at url, which becomes the current journey.
     */
    public abstract void configureWebUrl(String url, String description);

    /**
     * The journey last opened, or null when none was.
     */
    public abstract JourneyUrl getCurrentJourneyUrl();
}
