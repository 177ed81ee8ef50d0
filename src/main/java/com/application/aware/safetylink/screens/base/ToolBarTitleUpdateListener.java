package com.application.aware.safetylink.screens.base;

/**
 * Implemented by host activities whose toolbar title their fragments set.
 */
public interface ToolBarTitleUpdateListener {
    void setToolbarTitle(int resourceId);

    void setToolbarTitle(String title);
}
