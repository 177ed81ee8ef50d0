/*
 * Builds the bottom-bar tab pages. Callers first register one Definition per TabBottomType with
 * addDefinition. buildTabPage then looks up that definition, stores the icon URL on it, and picks
 * the label wording from the text-presentation preference. It inflates and themes a tab view, and
 * getTabPage wraps that view in the TabPage class that matches the type. The definitions are
 * shared mutable state, because each build overwrites the icon URL of the definition it uses.
 * getModeAllowed passes the monitor state straight through, and isModeAllowed accepts every mode.
 */
package com.application.aware.safetylink.screens.main.tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.screens.main.tabs.assist.AssistTabPage;
import com.application.aware.safetylink.screens.main.tabs.empty.EmptyTabPage;
import com.application.aware.safetylink.screens.main.tabs.journey.JourneyTabPage;
import com.application.aware.safetylink.screens.main.tabs.normal.NormalTabPage;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanneza.android.lanneza.R;

import java.util.HashMap;
import java.util.Map;

public class DefaultTabPageFactory implements TabPageFactory {

    private final Context mContext;
    private final SharedPreferences userSharedPreferences;

    /**
     * Holds one definition per tab type; registering the same type again replaces the earlier
     * definition, because HashMap.put overwrites.
     */
    private final Map<TabBottomType, Definition> mDefinitions = new HashMap<>();

    public DefaultTabPageFactory(final Context context, final SharedPreferences userSharedPreferences) {
        mContext = context;
        this.userSharedPreferences = userSharedPreferences;
    }

    public void addDefinition(final TabBottomType type, final Definition definition) {
        mDefinitions.put(type, definition);
    }

    @Override
    public MONITOR_CENTER_STATE getModeAllowed(final MonitorCenterState state) {
        // Hands back the state's own monitor mode unchanged, with no filtering.
        return state.monitorState;
    }

    @Override
    public boolean isModeAllowed(final MONITOR_CENTER_STATE mode) {
        // Every mode is accepted, whatever its value.
        return true;
    }

    @Override
    public TabPage buildTabPage(final TabBottomType bottomType, final String iconUrl) {
        final Definition definition = mDefinitions.get(bottomType);

        // A type that was never passed to addDefinition fails here with IllegalArgumentException
        // instead of producing a tab.
        if (definition == null) {
            throw new IllegalArgumentException("No definition found for type: " + bottomType);
        }

        // The URL must be written before createTabView runs, because that method reads it back
        // through getIconUrl; a later build for the same type replaces it.
        definition.setIconUrl(iconUrl);

        // Ten-codes wording is used only when the stored preference equals the TEN_CODES display
        // value; a missing preference falls back to the default's display value.
        final boolean is10CodesAvailable = UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay
                .equals(userSharedPreferences.getString(UserOptions.TEXT_PRESENTATION, UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay));

        return getTabPage(bottomType, createTabView(mContext, bottomType.toString(is10CodesAvailable), definition));
    }

    /**
     * Each listed type gets its own page class with the type's tag; any other type yields null,
     * which buildTabPage returns as is.
     */
    protected TabPage getTabPage(final TabBottomType type, final View view) {
        switch (type) {
            case ON:
                return new NormalTabPage(view, type.getTag());
            case ASSIST:
                return new AssistTabPage(view, type.getTag());
            case HAZARD:
                return new HazardTabPage(view, type.getTag());
            case EMERGENCY:
                return new EmergencyTabPage(view, type.getTag());
            case JOURNEY:
                return new JourneyTabPage(view, type.getTag());
            case EMPTY:
                return new EmptyTabPage(view, type.getTag());
            default:
                return null;
        }
    }

    private View createTabView(final Context context, final String tabName, final Definition definition) {
        // An EmptyDefinition gets a bare View with no image, text or theming, so its zero resource
        // ids are never used.
        if (definition instanceof Definition.EmptyDefinition) {
            return new View(context);
        } else {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View tab = layoutInflater.inflate(R.layout.tabs_bg, null);
            final ImageView tabImage = tab.findViewById(R.id.tab_image);
            final TextView textView = tab.findViewById(R.id.tab_text);
            tabImage.setBackgroundResource(definition.getBackgroundResource());
            // Disk and memory caching are both turned off, so the icon URL is fetched again on
            // every build; the definition's image resource is shown as the placeholder.
            Glide.with(context)
                    .load(definition.getIconUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(definition.getImageResource()).into(tabImage);

            textView.setText(tabName);
            final String theme = userSharedPreferences.getString(UserOptions.THEME, UserOptions.THEME_DEFAULT.valueToDisplay);
            // Masking uiMode keeps only the night bits, so the result can be compared directly
            // with UI_MODE_NIGHT_YES.
            final int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Theme names must match these strings exactly. Any other value keeps the layout's own
            // text color and applies no color filter. System Theme on a dark system takes the dark
            // colors.
            switch (theme.equals("System Theme") && currentNightMode == Configuration.UI_MODE_NIGHT_YES ? "Dark Theme" : theme) {
                case "Dark Theme":
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white_item));
                    tabImage.setColorFilter(ContextCompat.getColor(context, R.color.white_item), PorterDuff.Mode.SRC_IN);
                    break;
                case "Light Theme":
                case "System Theme":
                    textView.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_button));
                    tabImage.setColorFilter(ContextCompat.getColor(context, R.color.blue_gray_button), PorterDuff.Mode.SRC_IN);
                    break;
            }
            return tab;
        }
    }

    /**
     * Holds two resource ids that are fixed when the definition is built, plus an icon URL that
     * buildTabPage overwrites on each build. The accessors are private, so only the enclosing
     * factory reads or sets them.
     */
    public static class Definition {

        private final int mImageResource;
        private final int mBackgroundResource;
        private String iconUrl;


        public Definition(final int imageResource, final int backgroundResource) {
            mImageResource = imageResource;
            mBackgroundResource = backgroundResource;
        }

        private int getImageResource() {
            return mImageResource;
        }

        private int getBackgroundResource() {
            return mBackgroundResource;
        }

        private String getIconUrl() {
            return iconUrl;
        }

        private void setIconUrl(final String iconUrl) {
            this.iconUrl = iconUrl;
        }

        /**
         * Both resource ids are 0; createTabView recognises this subclass by its type and skips
         * inflation.
         */
        public static class EmptyDefinition extends Definition {
            public EmptyDefinition() {
                super(0, 0);
            }
        }
    }
}
