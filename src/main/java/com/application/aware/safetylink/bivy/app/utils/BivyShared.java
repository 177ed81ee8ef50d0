/*
 * Persists Bivy flags, timestamps, actions and the registered IMEI in Android SharedPreferences so
 * they outlast the process. Instance methods use the private "bivy" file opened once in the
 * constructor. The static helpers open their own files ("theme", "safetyTimerState", "bivy_datas")
 * from whatever Context they are given. Each getter returns a fixed default when its key was never
 * written: false, 0, "empty", an empty string, null or NONE's name. isBivyLoginInProcess combines
 * the stored IMEI with the current network check.
 */
package com.application.aware.safetylink.bivy.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.utils.configuration.UserOptions;

public class BivyShared {
    /**
     * Backing file for every instance method; static methods never touch it.
     */
    private SharedPreferences pref;
    private Context context;

    public BivyShared(Context context) {
        super();
        this.context = context;
        pref = context.getSharedPreferences("bivy", Context.MODE_PRIVATE);
    }

    /**
     * Written with commit, so the value is on disk when this returns;
     * getThemeInfoForBivyConnection reads it back, or "empty" when nothing was stored.
     */
    public static void setThemeInfoForBivyConnection(Context appContext, String themeInfo) {
        SharedPreferences themePref = appContext.getSharedPreferences("theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = themePref.edit();
        editor.putString("appTheme", themeInfo);
        editor.commit();
    }

    public static String getThemeInfoForBivyConnection(Context appContext) {
        SharedPreferences themePref = appContext.getSharedPreferences("theme", Context.MODE_PRIVATE);
        return themePref.getString("appTheme", "empty");
    }

    /**
     * Stores the enum's toString form, so getCurrentState hands back a String that callers compare
     * against BIVY_ACTION names rather than an enum value.
     */
    public void setCurrentState(BivyService.BIVY_ACTION action) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("bivyCurrentAction", action.toString());
        editor.apply();
        editor.commit();
    }

    public String getCurrentState() {
        return pref.getString("bivyCurrentAction", BivyService.BIVY_ACTION.NONE.toString());
    }

    public void setBivySignInProgress(boolean isInProgress) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isSignInProgress", isInProgress);
        editor.apply();
        editor.commit();
    }

    public boolean isBivySignInProgress() {
        return pref.getBoolean("isSignInProgress", false);
    }

    public void saveIsSignIn(boolean isSignIn) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isSignIn", isSignIn);
        editor.apply();
        editor.commit();
    }

    public boolean getIsSignIn() {
        return pref.getBoolean("isSignIn", false);
    }

    /**
     * Time and date are kept under separate keys, signOnTime and signOnDate, and each reads back
     * as 0 until saved.
     */
    public void saveBivySignOnTime(long time) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("signOnTime", time);
        editor.apply();
        editor.commit();
    }

    public long getBivySignOnTime() {
        return pref.getLong("signOnTime", 0);
    }

    public void saveBivySignOnDate(long time) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("signOnDate", time);
        editor.apply();
        editor.commit();
    }

    /**
     * Same pattern as the theme helpers but in the "safetyTimerState" file, with "empty" returned
     * when nothing is stored.
     */
    public static void setEnableOrDisableSafetyTimerState(Context appContext, String stateInfo) {
        SharedPreferences safetyStatePref = appContext.getSharedPreferences("safetyTimerState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = safetyStatePref.edit();
        editor.putString("appSafetyTimerState", stateInfo);
        editor.commit();
    }

    public static String getEnableOrDisableSafetyTimerState(Context appContext) {
        SharedPreferences safetyStatePref = appContext.getSharedPreferences("safetyTimerState", Context.MODE_PRIVATE);
        return safetyStatePref.getString("appSafetyTimerState", "empty");
    }

    /**
     * Registration means any string, even an empty one, is stored under the IMEI key in
     * "bivy_datas"; only a missing key counts as unregistered.
     */
    public static boolean isBivyRegister(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences("bivy_datas", Context.MODE_PRIVATE);
        if (pref.getString(UserOptions.BIVY_IMEI, null) != null) {
            return true;
        }

        return false;
    }

    public static String getRegisteredBivyImei(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences("bivy_datas", Context.MODE_PRIVATE);
        return pref.getString(UserOptions.BIVY_IMEI, null);
    }

    /**
     * Saved with apply, so the in-memory value is visible to isBivyRegister at once while the disk
     * write finishes in the background; passing null removes the key and makes the device
     * unregistered.
     */
    public static void setRegisterBivyImei(Context mContext, String sIMEI) {
        SharedPreferences pref = mContext.getSharedPreferences("bivy_datas", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(UserOptions.BIVY_IMEI, sIMEI);
        editor.apply();
    }

    /**
     * Uses the application context so no caller context is needed; for example, registered and
     * offline gives true, while registered and online gives false.
     */
    public static boolean isBivyLoginInProcess() {
        Context mContext = MyApp.getAppContext();
        boolean isBivyRegister = BivyShared.isBivyRegister(mContext);

        return isBivyRegister && !ConnectionSelector.isNetworkAvailable(mContext);
    }

    public long getBivySignOnDate() {
        return pref.getLong("signOnDate", 0);
    }

    /**
     * Independent of setCurrentState: this uses the key "bivyAction", and getCurrentAction
     * defaults to an empty string instead of NONE's name.
     */
    public void setCurrentAction(BivyService.BIVY_ACTION action) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("bivyAction", action.toString());
        editor.apply();
        editor.commit();
    }

    public String getCurrentAction() {
        return pref.getString("bivyAction", "");
    }

    public void setHazardTime(long time) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("hazardTime", time);
        editor.apply();
        editor.commit();
    }

    public long getHazardTime() {
        return pref.getLong("hazardTime", 0);
    }

    /**
     * Kept under the key "bivyTimer" and read back as false until first set.
     */
    public void setBivyStarted(boolean isStarted) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("bivyTimer", isStarted);
        editor.apply();
    }

    public boolean getBivyStarted() {
        return pref.getBoolean("bivyTimer", false);
    }


}
