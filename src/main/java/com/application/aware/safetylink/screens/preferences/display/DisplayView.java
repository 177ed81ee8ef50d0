package com.application.aware.safetylink.screens.preferences.display;

import com.application.aware.safetylink.screens.preferences.ComplexPreferenceViewModel;

import java.util.List;

/**
 * The display settings screen as its presenter sees it.
 */
public interface DisplayView {
    /**
     * Shows these setting rows in place of the ones shown before.
     */
    void setData(List<ComplexPreferenceViewModel> items);

    /**
     * Applies the chosen theme (a UserOptions.THEME_ENUM display value) to the app.
     */
    void updateTheme(String theme);
}
