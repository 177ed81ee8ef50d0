package com.application.aware.safetylink.utils;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.data.models.Profile;
import com.application.aware.safetylink.service.SafetyLinkService;

import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;
import com.orm.util.Crypto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;

/**
 * Small static helpers shared by the screens.
 */
public final class Utils {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private Utils() {
    }

    /** Cancels a call still in flight; returns true when it was cancelled or had already ended. */
    public static boolean cancelCall(Call<?> call) {
        if (call == null) {
            return false;
        }
        if (!call.isCanceled()) {
            call.cancel();
        }
        return true;
    }

    /** Stores the password encrypted under {@link UserOptions#USER_PASSWORD}. */
    public static void savePassword(String password, SharedPreferences sharedPreferences, Crypto crypto) {
        sharedPreferences.edit().putString(UserOptions.USER_PASSWORD, crypto.encrypt(password)).apply();
    }

    /** Groups the text in blocks of {@code groupLength} characters separated by spaces. */
    public static String getSplitString(String text, int groupLength) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i += groupLength) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(text, i, Math.min(text.length(), i + groupLength));
        }
        return builder.toString();
    }

    /** Cancels the dialog, if there is one. */
    public static void cancelDialogs(DialogInterface dialog) {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /** True when some activity can handle the intent. */
    public static boolean isActionAvailable(Context context, Intent intent) {
        return context != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Dismisses each dialog there is. */
    public static void dismissDialogs(DialogInterface... dialogs) {
        for (DialogInterface dialog : dialogs) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Converts a monitoring-center time, given in UTC as {@code yyyy-MM-dd HH:mm:ss}, to the same
     * pattern in the phone's time zone. Text that does not parse is returned unchanged.
     */
    public static String getLocalDate(String utcDate) {
        SimpleDateFormat utc = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(utc.parse(utcDate));
        } catch (ParseException e) {
            return utcDate;
        }
    }

    /**
     * Starts (or sends a request to) SafetyLinkService as a foreground service, so that it may be
     * started while the app is in the background; the service puts up its notification at once.
     */
    public static void startService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    /** Stops SafetyLinkService, which closes the monitoring-center link. */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, SafetyLinkService.class));
    }

    /**
     * The action's name as the screens show it, e.g. "Sign On" or, with ten codes, "10-41".
     * Cancels read "Cancel Assist" and the like.
     */
    public static String getAloneActionTypeText(CalAMP_Constants.ALONE_ACTION_TYPE action, boolean tenCodes) {
        Context context = MyApp.getAppContext();
        String cancelTemplate = context.getString(R.string.action_cancel_template);
        switch (action) {
            case MONITORING_ON:
                return tenCodes ? MONITOR_CENTER_STATE.ON.code10Text : context.getString(R.string.sign_on);
            case MONITORING_OFF:
                return tenCodes ? MONITOR_CENTER_STATE.OFF.code10Text : context.getString(R.string.signOff_button);
            case ASSIST:
                return MONITOR_CENTER_STATE.ASSIST.toString(tenCodes);
            case ASSIST_CANCEL:
                return String.format(cancelTemplate, MONITOR_CENTER_STATE.ASSIST.toString(tenCodes));
            case HAZARD:
                return MONITOR_CENTER_STATE.HAZARD.toString(tenCodes);
            case HAZARD_CANCEL:
                return String.format(cancelTemplate, MONITOR_CENTER_STATE.HAZARD.toString(tenCodes));
            case EMERGENCY:
                return MONITOR_CENTER_STATE.EMERGENCY.toString(tenCodes);
            case EMERGENCY_CANCEL:
                return String.format(cancelTemplate, MONITOR_CENTER_STATE.EMERGENCY.toString(tenCodes));
            case SAFETY_ENABLE_DISABLE:
                return MONITOR_CENTER_STATE.SAFETY_TIMER.toString(tenCodes);
            default:
                return action.name();
        }
    }

    /**
     * The sign-on/off form's address with the user's details added as query parameters (login,
     * title, phoneExtension, address, addressTwo, city, region, country, postalCode, latitude,
     * longitude); empty or unknown values are left out.
     */
    public static String getUrlFormattedWithParameters(String login, String url, Profile profile,
                                                       Double latitude, Double longitude) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String[][] parameters = {
                {"login", login},
                {"title", profile.getTitle()},
                {"phoneExtension", profile.getPhoneExtension()},
                {"address", profile.getAddress()},
                {"addressTwo", profile.getAddressTwo()},
                {"city", profile.getCity()},
                {"region", profile.getRegion()},
                {"country", profile.getCountry()},
                {"postalCode", profile.getPostalCode()},
                {"latitude", latitude != null ? String.valueOf(latitude) : null},
                {"longitude", longitude != null ? String.valueOf(longitude) : null}};
        for (String[] parameter : parameters) {
            if (parameter[1] != null && !parameter[1].isEmpty()) {
                builder.appendQueryParameter(parameter[0], parameter[1]);
            }
        }
        return builder.build().toString();
    }
}
