package com.application.aware.safetylink.analytics;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * Records the user's actions for later reading: each event goes to the app log under the tag
 * "Analytics". Nothing is sent anywhere.
 */
@Singleton
public class Analytics {

    private static final String TAG = "Analytics";

    @Inject
    public Analytics() {
    }

    public void trackEvent(Events event) {
        Timber.tag(TAG).i("%s %s", event.name, event.params);
    }
}
