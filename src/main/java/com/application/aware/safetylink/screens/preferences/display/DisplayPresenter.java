/*
 * Builds the display settings rows from user_data and the logged-in user's configuration. Each row
 * carries a SelectablePreferenceDialog listing every enum display value, with the current one
 * preselected. When a dialog is confirmed, the callback saves the value and rebuilds every row on
 * the bound view; for the theme it also asks the view to apply it. bind must come before a change
 * can refresh anything; after unbind a confirmed value is still saved but not shown.
 */
package com.application.aware.safetylink.screens.preferences.display;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.preferences.ComplexPreferenceViewModel;
import com.application.aware.safetylink.screens.preferences.SelectablePreferenceDialog;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Display settings: the app theme and, when the configuration offers 10-codes, how monitor states
 * are worded. Both are kept in the user_data preferences (UserOptions.THEME,
 * UserOptions.TEXT_PRESENTATION) as the display values of their enums.
 */
public class DisplayPresenter {

    private final SharedPreferences mUserSharedPreferences;
    private final ConfigurationRepository mConfigurationRepository;
    /** The wording when the screen opened, to tell whether the notification needs refreshing. */
    private final UserOptions.TEXT_PRESENTATION_ENUM mInitTextPresentationFormat;
    private DisplayView mView;

    @Inject
    public DisplayPresenter(@Named("user_data") SharedPreferences userSharedPreferences,
                            ConfigurationRepository configurationRepository) {
        mUserSharedPreferences = userSharedPreferences;
        mConfigurationRepository = configurationRepository;
        // Read once here, so it keeps the wording the screen opened with even after later changes.
        mInitTextPresentationFormat = getTextPresentationFormat();
    }

    /**
     * Shows the rows on the view at once.
     */
    public void bind(DisplayView view) {
        mView = view;
        view.setData(buildContent());
    }

    public void unbind() {
        mView = null;
    }

    public UserOptions.TEXT_PRESENTATION_ENUM getInitTextPresentationFormat() {
        return mInitTextPresentationFormat;
    }

    /**
     * The stored wording; the default for a value that is missing or unknown.
     */
    public UserOptions.TEXT_PRESENTATION_ENUM getTextPresentationFormat() {
        // Example: a stored value that matches no constant's valueToDisplay falls through the loop
        // to TEXT_PRESENTATION_DEFAULT; a missing value reaches the same result through the
        // getString default.
        final String stored = mUserSharedPreferences.getString(UserOptions.TEXT_PRESENTATION,
                UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay);
        for (UserOptions.TEXT_PRESENTATION_ENUM format : UserOptions.TEXT_PRESENTATION_ENUM.values()) {
            if (format.valueToDisplay.equals(stored)) {
                return format;
            }
        }
        return UserOptions.TEXT_PRESENTATION_DEFAULT;
    }

    private List<ComplexPreferenceViewModel> buildContent() {
        final List<ComplexPreferenceViewModel> content = new ArrayList<>();

        final List<String> themes = new ArrayList<>();
        for (UserOptions.THEME_ENUM theme : UserOptions.THEME_ENUM.values()) {
            themes.add(theme.valueToDisplay);
        }
        // The stored theme string becomes the row value and the preselection as it is, without
        // being matched against THEME_ENUM.
        final String theme = mUserSharedPreferences.getString(UserOptions.THEME, UserOptions.THEME_DEFAULT.valueToDisplay);
        content.add(new ComplexPreferenceViewModel(R.string.display_theme, theme,
                SelectablePreferenceDialog.newInstance(themes, theme, this::onThemeChanged)));

        // The login drops the stored wording when 10-codes are not offered (LoginPresenterImpl).
        final Configuration configuration = mConfigurationRepository.getUserConfig(
                mUserSharedPreferences.getString(UserOptions.USER_LOGIN, ""));
        // The wording row is added only when the configuration exists, has options and enables
        // 10-codes; otherwise the list holds the theme row alone.
        if (configuration != null && configuration.getOptions() != null && configuration.getOptions().getShow10Codes()) {
            final List<String> formats = new ArrayList<>();
            for (UserOptions.TEXT_PRESENTATION_ENUM format : UserOptions.TEXT_PRESENTATION_ENUM.values()) {
                formats.add(format.valueToDisplay);
            }
            final String format = getTextPresentationFormat().valueToDisplay;
            content.add(new ComplexPreferenceViewModel(R.string.display_text_presentation, format,
                    SelectablePreferenceDialog.newInstance(formats, format, this::onTextPresentationChanged)));
        }
        return content;
    }

    private void onThemeChanged(String theme) {
        // A null confirmed value leaves the stored theme unchanged.
        if (theme == null) {
            return;
        }
        mUserSharedPreferences.edit().putString(UserOptions.THEME, theme).apply();
        if (mView != null) {
            // Rebuilding makes the theme row show the new value, and its new dialog preselect it.
            mView.setData(buildContent());
            mView.updateTheme(theme);
        }
    }

    private void onTextPresentationChanged(String format) {
        if (format == null) {
            return;
        }
        // Only stored and shown here; comparing with getInitTextPresentationFormat tells whether
        // the wording now differs from the one the screen opened with.
        mUserSharedPreferences.edit().putString(UserOptions.TEXT_PRESENTATION, format).apply();
        if (mView != null) {
            mView.setData(buildContent());
        }
    }
}
