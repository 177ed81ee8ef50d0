package com.application.aware.safetylink.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.application.aware.safetylink.service.SafetyLinkService;

import com.application.aware.safetylink.utils.configuration.UserOptions;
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

    /** Cancels the dialog when it is showing. */
    public static void cancelDialogs(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /** Dismisses each dialog that is showing. */
    public static void dismissDialogs(Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Converts a monitoring-center time, given in UTC as {@code yyyy-MM-dd HH:mm:ss}, to the same
     * pattern in the phone's time zone. Text that does not parse is returned unchanged.
     */
    public static String getIndianDate(String utcDate) {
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
}
