package com.application.aware.safetylink.utils.configuration;

import com.lanneza.android.lanneza.R;

/**
 * Keys of the user's stored settings (the {@code user_data} preferences and the Bivy data file),
 * with the choices of the display settings.
 */
public final class UserOptions {

    public static final String USER_LOGIN = "user_login";
    /** The password, stored encrypted with {@code Crypto}; only email logins store one. */
    public static final String USER_PASSWORD = "user_password";
    public static final String IS_CALL_SIGN = "is_call_sign";
    public static final String REMEMBER_ME = "remember_me";
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String IS_LOGGED_OUT = "is_logged_out";
    public static final String IS_DEVICE_ACTIVATED = "is_device_activated";
    public static final String IS_ESCALATIONS_REQUIRED = "is_escalations_required";
    /** Epoch milliseconds of the planned sign-off; 0 when signed off. */
    public static final String SIGN_OFF_TIME = "sign_off_time";
    public static final String SIGN_ON_TIME = "sign_on_time";
    public static final String SHIFT_DURATION = "shift_duration";
    public static final String MANUAL_LOCATION = "manual_location";
    public static final String MANUAL_LOCATION_COORDS = "manual_location_coords";
    public static final String COMMENTS = "comments";
    public static final String TEXT_PRESENTATION = "text_presentation";
    public static final String THEME = "theme";
    public static final String BIVY_IMEI = "bivy_imei";

    public static final TEXT_PRESENTATION_ENUM TEXT_PRESENTATION_DEFAULT = TEXT_PRESENTATION_ENUM.PLAIN_TEXT;
    public static final THEME_ENUM THEME_DEFAULT = THEME_ENUM.SYSTEM;

    private UserOptions() {
    }

    /** How monitor states are worded: plain text or radio 10-codes. */
    public enum TEXT_PRESENTATION_ENUM {
        PLAIN_TEXT("Plain Text"),
        TEN_CODES("10-Codes");

        public final String valueToDisplay;

        TEXT_PRESENTATION_ENUM(String valueToDisplay) {
            this.valueToDisplay = valueToDisplay;
        }
    }

    /** The app themes; the display values are the stored values. */
    public enum THEME_ENUM {
        LIGHT("Light Theme"),
        DARK("Dark Theme"),
        SYSTEM("System Theme");

        public final String valueToDisplay;

        THEME_ENUM(String valueToDisplay) {
            this.valueToDisplay = valueToDisplay;
        }
    }

    /** How often an event sound repeats, with the sound played for it. */
    public enum SOUND_REPEAT_ENUM {
        ONCE("1", R.raw.event_notification_1);

        public final String value;
        public final int resId;

        SOUND_REPEAT_ENUM(String value, int resId) {
            this.value = value;
            this.resId = resId;
        }

        public static SOUND_REPEAT_ENUM getByValue(String value) {
            for (SOUND_REPEAT_ENUM item : values()) {
                if (item.value.equals(value)) {
                    return item;
                }
            }
            return null;
        }
    }
}
