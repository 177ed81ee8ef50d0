package com.application.aware.safetylink.screens.main.timer;

import android.content.SharedPreferences;

/**
 * The state behind SafetyTimer's displays: which timers run and since when. SafetyLinkService
 * creates one and binds SafetyTimer to it while the service runs. Start times are epoch
 * milliseconds, 0 when not known. The safety timer's start is also kept in the "timer"
 * preferences handed in, so a timer still running after a restart keeps its first start.
 */
public class SafetyTimerContext {

    private static final String KEY_START_SAFETY_TIME = "start_safety_time_millis";

    private boolean mSafetyTimerRunning;
    private long mStartSafetyTimeMillis;
    private boolean mHazardTimerRunning;
    private long mHazardStartMillis;
    private boolean mAssistTimerRunning;
    private long mAssistStartMillis;
    private boolean mEmergencyTimerRunning;
    private long mEmergencyStartMillis;
    private boolean mTillEmergencyTimerRunning;
    private long mTillEmergencyEndMillis;

    public boolean isSafetyTimerRunning() {
        return mSafetyTimerRunning;
    }

    public boolean isHazardTimerRunning() {
        return mHazardTimerRunning;
    }

    public boolean isAssistTimerRunning() {
        return mAssistTimerRunning;
    }

    public boolean isEmergencyTimerRunning() {
        return mEmergencyTimerRunning;
    }

    public boolean isTillEmergencyTimerRunning() {
        return mTillEmergencyTimerRunning;
    }

    public long getStartSafetyTimeMillis() {
        return mStartSafetyTimeMillis;
    }

    public long getHazardTimeInMs() {
        return mHazardStartMillis;
    }

    /**
     * Milliseconds since the assist started; -1 when its start is not known.
     */
    public long getAssistTime() {
        return elapsedSince(mAssistStartMillis);
    }

    /**
     * Milliseconds since the emergency started; -1 when its start is not known.
     */
    public long getEmergencyTime() {
        return elapsedSince(mEmergencyStartMillis);
    }

    /**
     * Milliseconds left before the emergency is sent, never below 0.
     */
    public long getTillEmergencyTime() {
        return Math.max(0L, mTillEmergencyEndMillis - System.currentTimeMillis());
    }

    /**
     * Starts the safety timer from the start kept in timerPreferences, or from now when none is.
     */
    public void startSafetyTimer(SharedPreferences timerPreferences) {
        mSafetyTimerRunning = true;
        mStartSafetyTimeMillis = timerPreferences.getLong(KEY_START_SAFETY_TIME, 0L);
        if (mStartSafetyTimeMillis == 0L) {
            setStartSafetyTimeMillisToCurrentTime(timerPreferences);
        }
    }

    public void stopSafetyTimer(SharedPreferences timerPreferences) {
        mSafetyTimerRunning = false;
        mStartSafetyTimeMillis = 0L;
        timerPreferences.edit().remove(KEY_START_SAFETY_TIME).apply();
    }

    public void setStartSafetyTimeMillisToCurrentTime(SharedPreferences timerPreferences) {
        mStartSafetyTimeMillis = System.currentTimeMillis();
        timerPreferences.edit().putLong(KEY_START_SAFETY_TIME, mStartSafetyTimeMillis).apply();
    }

    public boolean startHazardTimer() {
        if (mHazardTimerRunning) {
            return false;
        }
        mHazardTimerRunning = true;
        updateStartHazardTimeMillisToCurrentTime();
        return true;
    }

    public boolean stopHazardTimer() {
        boolean wasRunning = mHazardTimerRunning;
        mHazardTimerRunning = false;
        return wasRunning;
    }

    public void updateStartHazardTimeMillisToCurrentTime() {
        mHazardStartMillis = System.currentTimeMillis();
    }

    /**
     * Keeps the start of an assist already counted, so leaving and re-entering the screen does
     * not reset the time in assist.
     */
    public boolean startAssistTimer() {
        if (mAssistTimerRunning) {
            return false;
        }
        mAssistTimerRunning = true;
        if (mAssistStartMillis == 0L) {
            mAssistStartMillis = System.currentTimeMillis();
        }
        return true;
    }

    public boolean stopAssistTimer() {
        boolean wasRunning = mAssistTimerRunning;
        mAssistTimerRunning = false;
        return wasRunning;
    }

    public void removeStartAssistTimeMillis() {
        mAssistStartMillis = 0L;
    }

    public boolean startEmergencyTimer() {
        if (mEmergencyTimerRunning) {
            return false;
        }
        mEmergencyTimerRunning = true;
        mEmergencyStartMillis = System.currentTimeMillis();
        return true;
    }

    public boolean stopEmergencyTimer() {
        boolean wasRunning = mEmergencyTimerRunning;
        mEmergencyTimerRunning = false;
        mEmergencyStartMillis = 0L;
        return wasRunning;
    }

    /**
     * Counts down estimatedTimeMs from now.
     */
    public boolean startTillEmergencyTimer(long estimatedTimeMs) {
        if (mTillEmergencyTimerRunning) {
            return false;
        }
        mTillEmergencyTimerRunning = true;
        mTillEmergencyEndMillis = System.currentTimeMillis() + estimatedTimeMs;
        return true;
    }

    public boolean stopTillEmergencyTimer() {
        boolean wasRunning = mTillEmergencyTimerRunning;
        mTillEmergencyTimerRunning = false;
        return wasRunning;
    }

    private static long elapsedSince(long startMillis) {
        return startMillis == 0L ? -1L : System.currentTimeMillis() - startMillis;
    }
}
