package com.application.aware.safetylink.screens.main.tabs;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.MonitorCenterState;

/**
 * Builds the pages of the main screen's bottom bar and decides which monitoring modes the screen
 * follows.
 */
public interface TabPageFactory {

    /**
     * The mode to keep for a state just parsed from the monitoring center.
     */
    MONITOR_CENTER_STATE getModeAllowed(MonitorCenterState state);

    /**
     * Whether the main screen moves to the tab of this mode when the monitoring center enters it.
     */
    boolean isModeAllowed(MONITOR_CENTER_STATE mode);

    /**
     * @param iconUrl the icon to load into the tab, or null to show the built-in one
     */
    TabPage buildTabPage(TabBottomType bottomType, String iconUrl);
}
