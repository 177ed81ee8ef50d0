package com.application.aware.safetylink.screens.main.tabs;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;

/**
 * Follows the tab the user has in front of him on the main screen.
 */
public interface FocusedTabChangeObserver {

    /**
     * @param dispatcherState the monitoring center's state at that moment
     */
    void onFocusedTabChanged(TabBottomType focusedTab, MONITOR_CENTER_STATE dispatcherState);
}
