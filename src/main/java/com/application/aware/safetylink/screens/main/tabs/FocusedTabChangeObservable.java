package com.application.aware.safetylink.screens.main.tabs;

/**
 * Implemented by the activity that hosts the main screen's tabs.
 */
public interface FocusedTabChangeObservable {

    void addObserver(FocusedTabChangeObserver observer);

    void removeObserver(FocusedTabChangeObserver observer);
}
