package com.application.aware.safetylink.utils;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Carries app-wide state from the monitoring link to the screens: whether the monitoring center
 * has disabled this user's asset.
 */
public class AppBridge {

    private final BehaviorSubject<Boolean> disabledAsset = BehaviorSubject.createDefault(false);

    /** Emits the current value on subscription, then every change. */
    public Flowable<Boolean> getDisabledAssetFlowable() {
        return disabledAsset.toFlowable(BackpressureStrategy.LATEST);
    }

    /** Set from each monitoring-center state; only a change is emitted. */
    public void setAssetDisabled(boolean disabled) {
        if (!Boolean.valueOf(disabled).equals(disabledAsset.getValue())) {
            disabledAsset.onNext(disabled);
        }
    }
}
