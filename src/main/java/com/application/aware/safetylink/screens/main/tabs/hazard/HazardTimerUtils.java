package com.application.aware.safetylink.screens.main.tabs.hazard;

import android.content.SharedPreferences;

import com.application.aware.safetylink.utils.configuration.UserOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hazard lengths a user can choose, as spinner labels such as "30 min", and the way back from
 * a label to its minutes.
 */
public final class HazardTimerUtils {

    private static final int[] HAZARD_MINUTES = {15, 30, 45, 60, 90, 120, 180, 240, 360, 480};
    private static final String LABEL_FORMAT = "%d min";
    private static final Pattern MINUTES = Pattern.compile("\\d+");

    private HazardTimerUtils() {
    }

    /**
     * The lengths that end by the planned sign-off (UserOptions.SIGN_OFF_TIME), shortest first.
     * With no sign-off time stored, or when not even the shortest fits, every length is offered.
     */
    public static List<String> generateHazardTimeItems(SharedPreferences userSharedPreferences) {
        long signOffTimeMs = userSharedPreferences.getLong(UserOptions.SIGN_OFF_TIME, 0L);
        long now = System.currentTimeMillis();
        List<String> all = new ArrayList<>();
        List<String> fitting = new ArrayList<>();
        for (int minutes : HAZARD_MINUTES) {
            String label = String.format(Locale.US, LABEL_FORMAT, minutes);
            all.add(label);
            if (signOffTimeMs == 0L || now + TimeUnit.MINUTES.toMillis(minutes) <= signOffTimeMs) {
                fitting.add(label);
            }
        }
        return fitting.isEmpty() ? all : fitting;
    }

    /**
     * The minutes of a label made by generateHazardTimeItems, e.g. "30" for "30 min"; "" when the
     * label holds no number.
     */
    public static String getValueFromHazardTime(String hazardTimeLabel) {
        Matcher matcher = MINUTES.matcher(hazardTimeLabel);
        return matcher.find() ? matcher.group() : "";
    }
}
