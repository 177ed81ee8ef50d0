package com.application.aware.safetylink.screens.main.tabs.emergency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance for the whole app, through which any screen asks the emergency tab to start an
 * emergency. "Should start" asks for the tab with its countdown, and is passed to the UI
 * listeners (the screens that show tabs). "Start immediately" sends at once: it goes to the
 * emergency tab if one is registered, otherwise it waits for the next one to register. Listeners
 * are held weakly, like SafetyTimer's, and are called on the caller's thread (the main thread).
 */
@Singleton
public class EmergencyModeCoordinator {

    private final Set<EmergencyModeUIUpdatesListener> mUIUpdatesListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<EmergencyModeUpdatesListener> mModeUpdatesListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean mShouldStartEmergency;
    private boolean mShouldStartEmergencyImmediately;

    @Inject
    public EmergencyModeCoordinator() {
    }

    public void addEmergencyModeUIUpdatesListener(EmergencyModeUIUpdatesListener listener) {
        mUIUpdatesListeners.add(listener);
    }

    public void removeEmergencyModeUIUpdatesListener(EmergencyModeUIUpdatesListener listener) {
        mUIUpdatesListeners.remove(listener);
    }

    /**
     * A pending immediate start is handed to the first emergency tab that registers.
     */
    public void addEmergencyModeUpdatesListener(EmergencyModeUpdatesListener listener) {
        mModeUpdatesListeners.add(listener);
        if (mShouldStartEmergencyImmediately) {
            startEmergencyNow();
        }
    }

    public void removeEmergencyModeUpdatesListener(EmergencyModeUpdatesListener listener) {
        mModeUpdatesListeners.remove(listener);
    }

    public boolean shouldStartEmergencyImmediately() {
        return mShouldStartEmergencyImmediately;
    }

    public boolean shouldStartEmergency() {
        return mShouldStartEmergency;
    }

    public void setShouldStartEmergency(boolean start) {
        mShouldStartEmergency = start;
        for (EmergencyModeUIUpdatesListener listener : new ArrayList<>(mUIUpdatesListeners)) {
            listener.onShouldStartEmergencyChanged(start);
        }
    }

    public void setShouldStartEmergencyImmediately(boolean start) {
        mShouldStartEmergencyImmediately = start;
        if (start) {
            startEmergencyNow();
        }
    }

    /**
     * Both requests are consumed once an emergency tab is told to start, so it starts only once.
     */
    private void startEmergencyNow() {
        if (mModeUpdatesListeners.isEmpty()) {
            return;
        }
        mShouldStartEmergencyImmediately = false;
        mShouldStartEmergency = false;
        for (EmergencyModeUpdatesListener listener : new ArrayList<>(mModeUpdatesListeners)) {
            listener.onStartEmergencyClicked();
        }
    }

    /**
     * Screens that show the tabs, told when the emergency tab is wanted (true) or no longer (false).
     */
    public interface EmergencyModeUIUpdatesListener {
        void onShouldStartEmergencyChanged(boolean shouldStart);
    }

    /**
     * The emergency tab, told to send an emergency now.
     */
    public interface EmergencyModeUpdatesListener {
        void onStartEmergencyClicked();
    }
}
