package com.application.aware.safetylink.screens.preferences;

/**
 * Told which selection dialog a tapped row opens; the listener shows it.
 */
public interface SelectableDialogListener {
    void onItemClick(SelectablePreferenceDialog dialog);
}
