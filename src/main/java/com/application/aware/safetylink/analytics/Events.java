package com.application.aware.safetylink.analytics;

import android.content.Context;
import android.net.ConnectivityManager;

import com.application.aware.safetylink.core.common.NetworkConnectionMonitor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: a name and its parameters, in the order added. The static methods build
 * the events the screens report.
 */
public final class Events {

    public final String name;
    public final Map<String, String> params;

    private Events(String name, Map<String, String> params) {
        this.name = name;
        this.params = Collections.unmodifiableMap(params);
    }

    private static Events of(String name, String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new Events(name, params);
    }

    /**
     * An event with no parameters.
     */
    public static Events just(String name) {
        return of(name);
    }

    public static Events buttonClicked(String buttonName) {
        return of("Button_Clicked", "button", buttonName);
    }

    public static Events trackScreen(String screenName, String screenClass) {
        return of("Screen_View", "screen", screenName, "class", screenClass);
    }

    /**
     * state is the monitor state the check-in button was pressed in.
     */
    public static Events checkInButtonClicked(String state) {
        return of("Check_In_Button_Clicked", "state", state);
    }

    public static Events checkInAttempt(Context context) {
        return of("Check_In_Attempt", "online", isOnline(context));
    }

    public static Events checkInSuccess(Context context) {
        return of("Check_In_Success", "online", isOnline(context));
    }

    /**
     * answer is the dialog's answer (0 = yes), token the prompt it answered.
     */
    public static Events enableSafetyTimerDialog(int answer, int token) {
        return of("Safety_Timer_Dialog", "answer", String.valueOf(answer), "token", String.valueOf(token));
    }

    public static Events startHazardButtonClicked(int minutes) {
        return of("Hazard_Start_Button_Clicked", "minutes", String.valueOf(minutes));
    }

    public static Events hazardCanceledDialog(boolean canceled) {
        return of("Hazard_Cancel_Dialog", "canceled", String.valueOf(canceled));
    }

    public static Events assistCanceledDialog(boolean canceled) {
        return of("Assist_Cancel_Dialog", "canceled", String.valueOf(canceled));
    }

    public static Events emergencyCanceledDialog(boolean canceled) {
        return of("Emergency_Cancel_Dialog", "canceled", String.valueOf(canceled));
    }

    private static String isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return String.valueOf(new NetworkConnectionMonitor(context).checkConnection(connectivityManager));
    }
}
