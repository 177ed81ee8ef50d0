/*
 * Enumerates the monitoring states, tying each to a numeric value, a display string resource, a
 * code text, theme and status bar color resources and an icon. getEnum maps a number back to its
 * constant. isOn, isIsc and isUseAllowed group the constants into sets for checks. Display text is
 * looked up through the application context only when requested, so getPlainText and
 * toString(false) need that context to exist.
 */
package com.application.aware.safetylink.core.calamp;

import com.application.aware.safetylink.MyApp;
import com.lanneza.android.lanneza.R;

public enum MONITOR_CENTER_STATE {
    /**
     * INVALID doubles as getEnum's fallback for any number no constant declares.
     */
    INVALID(-1, R.string.state_invalid, "Acquiring", R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_none),
    DISABLED(0, R.string.state_disabled, "Disabled", R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_none),
    NOT_REGISTERED(1, R.string.state_not_registered, "Not Registered", R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_none),
    /**
     * Code text is shared between constants, such as OFF and SIGN_OFF_TIMER, so it cannot be
     * mapped back to a single state.
     */
    OFF(2, R.string.state_off, "10-35", R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_none),
    ON(3, R.string.state_on, MonitorStateConstants.ON_CODE, R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_tick),
    OVER_DUE(4, R.string.state_overdue, MonitorStateConstants.OVERDUE_CODE, R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_none),
    ASSIST(5, R.string.state_assist, MonitorStateConstants.ASSIST_CODE, R.color.tab_assist_selected, R.color.indicator_yellow, R.drawable.ic_mode_assist),
    EMERGENCY(6, R.string.state_emergency, "10-33", R.color.tab_emergency_selected, R.color.indicator_red, R.drawable.ic_mode_emergency),
    HAZARD(7, R.string.state_hazard, MonitorStateConstants.HAZARD_CODE, R.color.tab_hazard_selected, R.color.indicator_orange, R.drawable.ic_mode_hazard),
    /**
     * The timer constants use negative values -10 to -13, which keeps them clear of the 0 to 17
     * range while getEnum still finds them.
     */
    SIGN_OFF_TIMER(-10, R.string.state_sign_off_timer, "10-35", R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_none),
    SAFETY_TIMER(-11, R.string.state_safety_timer, "10-70", R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_none),
    HAZARD_TIMER(-12, R.string.state_hazard_timer, MonitorStateConstants.HAZARD_CODE, R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_none),
    DORS_TIMER(-13, R.string.state_dors_timer, "to-do", R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_mode_none),
    MAN_DOWN(8, R.string.state_mandown, "10-33", R.color.tab_emergency_selected, R.color.indicator_red, R.drawable.ic_mode_none),
    HIGH_GAS_EXPOSURE(9, R.string.state_highgasexposure, "10-13", R.color.tab_emergency_selected, R.color.indicator_red, R.drawable.ic_mode_none),
    LOW_GAS_EXPOSURE(10, R.string.state_lowgasexposure, "10-13", R.color.tab_emergency_selected, R.color.indicator_red, R.drawable.ic_mode_none),
    SHORT_TERM_GAS_EXPOSURE(11, R.string.state_shorttermgasexposure_set, "10-13", R.color.tab_assist_selected, R.color.indicator_yellow, R.drawable.ic_mode_none),
    TWA_GAS_EXPOSURE(12, R.string.state_twagasexposure_set, "10-13", R.color.tab_assist_selected, R.color.indicator_yellow, R.drawable.ic_mode_none),
    PROXIMITY(13, R.string.state_proximity_set, "10-23", R.color.tab_assist_selected, R.color.indicator_yellow, R.drawable.ic_mode_none),
    PANIC(14, R.string.state_panic, "10-33", R.color.tab_emergency_selected, R.color.indicator_red, R.drawable.ic_mode_none),
    DORS_CONSUMPTION_SOS(15, R.string.state_dors_consumption_sos, "to-do", R.color.indicator_red, R.color.indicator_red, R.drawable.ic_mode_none),
    DORS_CONSUMPTION(16, R.string.state_dors_consumption, "to-do", R.color.hit_pink, R.color.hit_pink, R.drawable.ic_mode_none),
    DORS_CONSUMPTION_OVERDUE(17, R.string.state_dors_consumption_overdue, "to-do", R.color.indicator_red, R.color.indicator_red, R.drawable.ic_mode_none);

    /**
     * Every constant has a distinct value, so getEnum's first match is the only match.
     */
    public int value;
    /**
     * Held as an ID and resolved on each getPlainText call rather than stored as text.
     */
    private int plainText;          //表示用テキストのResourceID
    public String code10Text;
    public int colorId;             // 現状のステータスを表すテーマカラー
    public int statusBarColorId; // ステータスバーの色
    public int iconId;              // ステータスアイコン

    MONITOR_CENTER_STATE(int monitorState, int showText, String rcode10Text, int rcolorId, int rstatusBarColorId, int riconId) {
        value = monitorState;
        plainText = showText;
        code10Text = rcode10Text;
        colorId = rcolorId;
        statusBarColorId = rstatusBarColorId;
        iconId = riconId;
    }

    public String getPlainText() {
        return MyApp.getAppContext().getString(plainText);
    }

    /**
     * true returns the fixed code text whatever the locale, for example ON gives
     * MonitorStateConstants.ON_CODE; false returns the resolved resource string.
     */
    public String toString(boolean englishText) {
        if (englishText) {
            return code10Text;
        } else {
            return getPlainText();
        }
    }

    /**
     * A linear scan over values() that never returns null: getEnum(3) gives ON, getEnum(-12) gives
     * HAZARD_TIMER and getEnum(99) gives INVALID.
     */
    public static MONITOR_CENTER_STATE getEnum(int monitorState) {
        for (MONITOR_CENTER_STATE val : MONITOR_CENTER_STATE.values()) {
            if (val.value == monitorState) return val;
        }
        return INVALID;
    }

    /**
     * OFF, the timer states, the disabled and unregistered states, and the isIsc alarm states all
     * give false; a null argument throws NullPointerException because a switch on an enum
     * dereferences it.
     */
    public static boolean isOn(MONITOR_CENTER_STATE state) {
        switch (state) {
            case ON:
            case ASSIST:
            case EMERGENCY:
            case HAZARD:
            case OVER_DUE:
            case DORS_CONSUMPTION_OVERDUE:
            case DORS_CONSUMPTION:
            case DORS_CONSUMPTION_SOS:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Covers the seven alarm constants valued 8 to 14, from MAN_DOWN to PANIC, and shares no
     * constant with isOn.
     */
    public static boolean isIsc(MONITOR_CENTER_STATE state) {
        switch (state) {
            case MAN_DOWN:
            case HIGH_GAS_EXPOSURE:
            case LOW_GAS_EXPOSURE:
            case SHORT_TERM_GAS_EXPOSURE:
            case TWA_GAS_EXPOSURE:
            case PROXIMITY:
            case PANIC:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Equals the isOn set plus the isIsc set plus OFF; INVALID, DISABLED, NOT_REGISTERED and the
     * four timer states return false.
     */
    public static boolean isUseAllowed(MONITOR_CENTER_STATE state) {
        switch (state) {
            case ON:
            case ASSIST:
            case EMERGENCY:
            case HAZARD:
            case OVER_DUE:
            case DORS_CONSUMPTION:
            case DORS_CONSUMPTION_SOS:
            case DORS_CONSUMPTION_OVERDUE:
            case MAN_DOWN:
            case HIGH_GAS_EXPOSURE:
            case LOW_GAS_EXPOSURE:
            case SHORT_TERM_GAS_EXPOSURE:
            case TWA_GAS_EXPOSURE:
            case PROXIMITY:
            case PANIC:
            case OFF:
                return true;
            default:
                break;
        }
        return false;
    }
}
