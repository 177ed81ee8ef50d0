package com.application.aware.safetylink.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.ioc.modules.AppModule;
import com.application.aware.safetylink.utils.configuration.UserOptions;

/**
 * Applies the chosen app theme (a UserOptions.THEME_ENUM display value) as the AppCompat night
 * mode. The system theme and any unknown value follow the system.
 */
public class AppThemeDelegate {

    /**
     * Applies the theme stored under UserOptions.THEME, or the default theme when none is stored.
     */
    public void syncTheme() {
        SharedPreferences preferences = MyApp.getAppContext()
                .getSharedPreferences(AppModule.USER_DATA, Context.MODE_PRIVATE);
        updateTheme(preferences.getString(UserOptions.THEME, UserOptions.THEME_DEFAULT.valueToDisplay));
    }

    public void updateTheme(String theme) {
        int nightMode;
        if (UserOptions.THEME_ENUM.DARK.valueToDisplay.equals(theme)) {
            nightMode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if (UserOptions.THEME_ENUM.LIGHT.valueToDisplay.equals(theme)) {
            nightMode = AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        // AppCompat recreates the started activities only when the mode really changes.
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }
}
