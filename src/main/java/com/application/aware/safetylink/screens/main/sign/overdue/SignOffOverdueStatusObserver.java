package com.application.aware.safetylink.screens.main.sign.overdue;

/**
 * Told, on the main thread, when the planned sign-off time passes or stops being passed.
 */
public interface SignOffOverdueStatusObserver {
    void onSignOffOverdueStatusChanged(boolean isOverdue);
}
