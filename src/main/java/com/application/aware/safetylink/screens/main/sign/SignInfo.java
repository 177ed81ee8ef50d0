package com.application.aware.safetylink.screens.main.sign;

import com.application.aware.safetylink.screens.main.timer.SafetyTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells the screens when the user's sign-on data (sign-off time, manual location) was saved, and
 * when the user signed on or off. One instance is shared by the sign and main-screen presenters.
 */
@Singleton
public class SignInfo {

    /**
     * Told, on the caller's thread, that the stored sign-on data changed.
     */
    public interface UIUpdatesListener {
        void onUserDataChanged();
    }

    private final SafetyTimer mSafetyTimer;
    /**
     * Held weakly, like SafetyTimer's listeners, so a forgotten screen is not kept alive.
     */
    private final Set<UIUpdatesListener> mUIUpdatesListeners = Collections.newSetFromMap(new WeakHashMap<>());

    @Inject
    public SignInfo(SafetyTimer safetyTimer) {
        mSafetyTimer = safetyTimer;
    }

    public void addUIUpdatesListener(UIUpdatesListener listener) {
        mUIUpdatesListeners.add(listener);
    }

    public void removeUIUpdatesListener(UIUpdatesListener listener) {
        mUIUpdatesListeners.remove(listener);
    }

    /**
     * Called after the sign-on data was written to the user preferences.
     */
    public void updateUserData() {
        for (UIUpdatesListener listener : new ArrayList<>(mUIUpdatesListeners)) {
            listener.onUserDataChanged();
        }
    }

    /**
     * Called once the monitoring center confirmed a sign-on or sign-off. The safety timer's
     * listeners start or stop their timers, and its monitor-status listeners refresh.
     */
    public void updateSignedState(boolean isSignedOn) {
        mSafetyTimer.updateSignedState(isSignedOn);
        mSafetyTimer.onSignOnStatusChanged();
    }
}
