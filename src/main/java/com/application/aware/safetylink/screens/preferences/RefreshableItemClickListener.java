package com.application.aware.safetylink.screens.preferences;

/**
 * Implemented by the settings host: a tap on a row whose value is found by a new search (the
 * companion device) opens that search.
 */
public interface RefreshableItemClickListener {
    void onItemClick();
}
