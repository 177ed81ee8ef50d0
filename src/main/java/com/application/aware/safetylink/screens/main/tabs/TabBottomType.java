package com.application.aware.safetylink.screens.main.tabs;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.lanneza.android.lanneza.R;

/**
 * The tabs of the main screen's bottom bar. The name of a tab also keys its comment in
 * CommentRepository. A tab that stands for a monitoring state takes its label from that state, so
 * it follows the 10-codes setting; the others have a plain label.
 */
public enum TabBottomType {
    ON(MONITOR_CENTER_STATE.ON, R.string.state_on, "tab_on"),
    ASSIST(MONITOR_CENTER_STATE.ASSIST, R.string.state_assist, "tab_assist"),
    HAZARD(MONITOR_CENTER_STATE.HAZARD, R.string.state_hazard, "tab_hazard"),
    EMERGENCY(MONITOR_CENTER_STATE.EMERGENCY, R.string.state_emergency, "tab_emergency"),
    JOURNEY(null, R.string.tab_journey, "tab_journey"),
    /** A spacer without label or content. */
    EMPTY(null, 0, "tab_empty");

    private final MONITOR_CENTER_STATE mState;
    private final int mLabel;
    private final String mTag;

    TabBottomType(MONITOR_CENTER_STATE state, int label, String tag) {
        mState = state;
        mLabel = label;
        mTag = tag;
    }

    /**
     * The monitoring state this tab stands for, or null for JOURNEY and EMPTY.
     */
    public MONITOR_CENTER_STATE getState() {
        return mState;
    }

    /**
     * Tags the tab's page and its content fragment.
     */
    public String getTag() {
        return mTag;
    }

    /**
     * The label: the state's 10-code when is10Codes and the tab has a state, else the plain text.
     */
    public String toString(boolean is10Codes) {
        if (is10Codes && mState != null) {
            return mState.code10Text;
        }
        return mLabel == 0 ? "" : MyApp.getAppContext().getString(mLabel);
    }
}
