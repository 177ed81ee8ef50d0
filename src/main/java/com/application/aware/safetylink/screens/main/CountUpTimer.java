/*
 * Turns CountDownTimer's remaining-time ticks into elapsed whole seconds; for example, a duration
 * of 5000 with 3000 ms left gives (5000 - 3000) / 1000 = 2.
 */
package com.application.aware.safetylink.screens.main;

import android.os.CountDownTimer;

public abstract class CountUpTimer extends CountDownTimer {
    private static final long INTERVAL_MS = 1000;
    private final long duration;

    protected CountUpTimer(long duration) {
        super(duration, INTERVAL_MS);
        this.duration = duration;
    }

    public abstract void onTick(int second);

    @Override
    public void onTick(long msUntilFinished) {
        onTick((int) ((duration - msUntilFinished) / 1000));
    }

    @Override
    public void onFinish() {
        // Finishing reports the full duration in seconds, e.g. 5 for 5000 ms.
        onTick((int) (duration / 1000));
    }
}
