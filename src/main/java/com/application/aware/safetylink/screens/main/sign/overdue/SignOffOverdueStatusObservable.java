package com.application.aware.safetylink.screens.main.sign.overdue;

import android.content.SharedPreferences;

import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.utils.configuration.UserOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Watches the planned sign-off time (UserOptions.SIGN_OFF_TIME) on SafetyTimer's once-a-second
 * sign-off tick and tells its observers whenever the time becomes passed or no longer passed.
 * The sign-off is overdue once a stored sign-off time (non-zero) lies in the past.
 */
@Singleton
public class SignOffOverdueStatusObservable implements SafetyTimer.SignOffStatusUpdatesListener {

    private final SharedPreferences mUserSharedPreferences;
    private final Set<SignOffOverdueStatusObserver> mObservers = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * The status last told; null until the first tick, and again after an observer is added, so
     * that the next tick tells every observer the current status.
     */
    private Boolean mLastStatus;

    @Inject
    public SignOffOverdueStatusObservable(SafetyTimer safetyTimer,
                                          @Named("user_data") SharedPreferences userSharedPreferences) {
        mUserSharedPreferences = userSharedPreferences;
        // SafetyTimer holds its listeners weakly; this shared instance lives as long as the app.
        safetyTimer.addSignOffExpirationListener(this);
    }

    public void addObserver(SignOffOverdueStatusObserver observer) {
        mObservers.add(observer);
        mLastStatus = null;
    }

    public void removeObserver(SignOffOverdueStatusObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void onSignOffStatusUpdate() {
        long signOffTimeMs = mUserSharedPreferences.getLong(UserOptions.SIGN_OFF_TIME, 0L);
        boolean isOverdue = signOffTimeMs != 0L && System.currentTimeMillis() > signOffTimeMs;
        if (mLastStatus == null || mLastStatus != isOverdue) {
            mLastStatus = isOverdue;
            for (SignOffOverdueStatusObserver observer : new ArrayList<>(mObservers)) {
                observer.onSignOffOverdueStatusChanged(isOverdue);
            }
        }
    }
}
