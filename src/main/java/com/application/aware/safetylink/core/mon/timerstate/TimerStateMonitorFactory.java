package com.application.aware.safetylink.core.mon.timerstate;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Factory class that is used for assembling specific {@link TimerStateMonitor}
 * implementations for each {@link MONITOR_CENTER_STATE}. Each timer instance
 * is configured with a list of warning times, where each entry in the list
 * is the time before expiry at which a warning is shown to the user,
 * e.g. 5 minutes remaining.
 */
public class TimerStateMonitorFactory {

    private static final String TAG = "TimerStateMonitorFactory";
    private final ConfigurationRepository mConfigurationRepository;
    private final SharedPreferences mSharedPreferences;

    public TimerStateMonitorFactory(ConfigurationRepository configurationRepository,
                                    SharedPreferences sharedPreferences) {
        mConfigurationRepository = configurationRepository;
        mSharedPreferences = sharedPreferences;
    }

    public List<TimerStateMonitor> getTimerStateMonitors() {
        // Empty when no user is stored; a null configuration is handled in parseWarningTimes.
        String userId = mSharedPreferences.getString(UserOptions.USER_LOGIN, "");
        Configuration userConfiguration = mConfigurationRepository.getUserConfig(userId);

        List<TimerStateMonitor> monitors = new ArrayList<>();
        monitors.add(new SignOffTimerStateMonitor(parseWarningTimes(userConfiguration, MONITOR_CENTER_STATE.SIGN_OFF_TIMER)));
        monitors.add(new SafetyTimerStateMonitor(parseWarningTimes(userConfiguration, MONITOR_CENTER_STATE.SAFETY_TIMER)));
        monitors.add(new HazardTimerStateMonitor(parseWarningTimes(userConfiguration, MONITOR_CENTER_STATE.HAZARD_TIMER)));
        monitors.add(new DorsTimerStateMonitor());  //no warnings needed
        // Callers cannot add or remove monitors.
        return Collections.unmodifiableList(monitors);
    }

    /* Parses and sorts multiple warning times from a comma delimited string.
     * Times are assumed to be stored in minutes in the configuration.
     */
    private List<Long> parseWarningTimes(Configuration userConfiguration, MONITOR_CENTER_STATE timerType) {
        List<Long> warningTimes = new ArrayList<>();
        // No configuration means no warning thresholds; the monitors can still report OVERDUE.
        if (userConfiguration == null || userConfiguration.getMonitor() == null) {
            return warningTimes;
        }

        String timesObj = null;
        switch (timerType) {
            case SIGN_OFF_TIMER:
                timesObj = userConfiguration.getMonitor().getSignOffWarn();
                break;
            case SAFETY_TIMER:
                timesObj = userConfiguration.getMonitor().getCheckInWarn();
                break;
            case HAZARD_TIMER:
                timesObj = userConfiguration.getMonitor().getHazardWarn();
                break;
            // Unreached for the three types requested above; it leaves the list empty.
            default:
                Timber.tag(TAG).w("[parseWarningTimes] can't parse warning times for following timerType : %s", timerType.getPlainText());
                break;
        }

        if (timesObj != null && timesObj.length() > 0) {
            // "5,15" yields 300000 and 900000 ms. Empty pieces from ",," are skipped. " 15" throws
            // because parseLong does not trim, so it is logged and dropped.
            String[] times = timesObj.split(",");
            for (String time : times) {
                if (!TextUtils.isEmpty(time)) {
                    try {
                        // Negative minutes parse but are later ignored as thresholds. A number
                        // beyond the long range throws NumberFormatException, and toMillis
                        // saturates at Long.MAX_VALUE.
                        warningTimes.add(TimeUnit.MINUTES.toMillis(Long.parseLong(time)));
                    } catch (NumberFormatException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Timber.tag(TAG).e("[parseWarningTimes] couldn't parse following value : %s",  time);
                    }
                }
            }
        }
        // Ascending order is required because BaseTimerStateMonitor takes the first threshold that
        // applies, so the smallest one wins. Duplicates are kept.
        Collections.sort(warningTimes);
        return warningTimes;
    }
}
