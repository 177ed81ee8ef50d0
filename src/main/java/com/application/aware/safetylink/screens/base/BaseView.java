package com.application.aware.safetylink.screens.base;

/**
 * Base of all view contracts. BaseFragment supplies the implementation.
 */
public interface BaseView {
    /**
     * True while the host activity is being recreated for a configuration change, such as a
     * rotation.
     */
    boolean isChangingConfigurations();
}
