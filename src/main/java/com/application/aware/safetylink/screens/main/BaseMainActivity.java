package com.application.aware.safetylink.screens.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.analytics.Events;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.IndicatorStatus;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.common.IndicatorsController;
import com.application.aware.safetylink.screens.auth.LoginActivity;
import com.application.aware.safetylink.screens.base.ToolBarActivity;
import com.application.aware.safetylink.screens.main.sign.SignOffFragment;
import com.application.aware.safetylink.screens.main.sign.SignOnFragment;
import com.application.aware.safetylink.screens.main.tabs.FocusedTabChangeObservable;
import com.application.aware.safetylink.screens.main.tabs.FocusedTabChangeObserver;
import com.application.aware.safetylink.screens.main.tabs.TabBottomType;
import com.application.aware.safetylink.screens.main.tabs.TabPage;
import com.application.aware.safetylink.screens.main.tabs.TabPageFactory;
import com.application.aware.safetylink.screens.preferences.PreferencesActivity;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.widgets.ColoredProgressDialog;
import com.google.android.material.tabs.TabLayout;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.LayoutIndicatorsBinding;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.inject.Inject;

/**
 * Host of the main screen: the state indicator and the link indicators under the toolbar, the timer
 * panel, the selected tab's content and the comment panel, and the bottom tabs. The subclass sets
 * the activity_main layout before this onCreate runs. The dispatcher state is the monitoring
 * center's state as last shown here; a tab that stands for a state is selected when the center
 * enters that state.
 */
public abstract class BaseMainActivity extends ToolBarActivity implements MainView, FocusedTabChangeObservable,
        IndicatorsController.OnActionRequiredClickListener {

    private static final String EXTRA_CURRENT_TAB = "current_tab";
    private static final float DISABLED_TAB_ALPHA = 0.4f;

    @Inject
    TabPageFactory mTabPageFactory;

    /**
     * The tabs of the bottom bar, in their order.
     */
    @Inject
    List<TabBottomType> mTabBottomTypes;

    @Inject
    MainPresenter mPresenter;

    @Inject
    Analytics mAnalytics;

    /**
     * Its background is an AnimationDrawable; it runs while an assist waits for the operator.
     */
    ImageView lanneZaStateWait;
    ImageView lanneZaStateIndicatorIcon;
    TextView lanneZaStateIndicator;
    private TextView mStateAccept;

    private TabLayout mTabLayout;
    private View mPanels;
    private View mFullContent;
    private IndicatorsController mIndicatorsController;
    private ColoredProgressDialog mSignProgress;

    private final Map<TabBottomType, TabPage> mTabPages = new EnumMap<>(TabBottomType.class);
    private final Set<FocusedTabChangeObserver> mObservers = new CopyOnWriteArraySet<>();
    private TabBottomType mCurrentTab = TabBottomType.ON;
    private MONITOR_CENTER_STATE mDispatcherState = MONITOR_CENTER_STATE.INVALID;
    /** The monitoring center's state as the presenter last reported it. */
    private MONITOR_CENTER_STATE mCenterState = MONITOR_CENTER_STATE.INVALID;
    /** The state the operator accepted, while the center stays in it. */
    private MONITOR_CENTER_STATE mAcceptedState;
    private boolean mSignOnDisabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity injects through the BaseActivity type only; this fills this class's fields
        // and MainActivity's own.
        ((MyApp) getApplication()).getInjector().getActivityComponent(this).inject((MainActivity) this);

        final LayoutIndicatorsBinding indicators = LayoutIndicatorsBinding.bind(findViewById(R.id.main_indicators));
        lanneZaStateWait = indicators.lannezaStateWait;
        lanneZaStateIndicatorIcon = indicators.lannezaStateIcon;
        lanneZaStateIndicator = indicators.lannezaState;
        mStateAccept = indicators.lannezaStateAccept;
        mIndicatorsController = new IndicatorsController(indicators.indicatorsContainer, this);
        mPanels = findViewById(R.id.main_panels);
        mFullContent = findViewById(R.id.main_full_content);
        mTabLayout = findViewById(R.id.main_tabs);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        setToolbarTitle(R.string.app_name);

        if (savedInstanceState != null) {
            mCurrentTab = (TabBottomType) savedInstanceState.getSerializable(EXTRA_CURRENT_TAB);
        }
        if (init()) {
            mPresenter.bind(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The panels have their views from here on, so they can take the focused tab.
        notifyFocusedTabChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ToolBarActivity resets the status bar on resume.
        applyStateColours(mDispatcherState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CURRENT_TAB, mCurrentTab);
    }

    @Override
    protected void onDestroy() {
        mPresenter.unbind();
        Utils.dismissDialogs(mSignProgress);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean signedOn = isSignedOn();
        menu.findItem(R.id.action_sign_on).setVisible(!signedOn).setEnabled(!mSignOnDisabled);
        menu.findItem(R.id.action_sign_off).setVisible(signedOn);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_sign_on) {
            startActivity(NavigationControllerActivity.getIntentToShowFragment(this, SignOnFragment.class, null));
        } else if (id == R.id.action_sign_off) {
            startActivity(NavigationControllerActivity.getIntentToShowFragment(this, SignOffFragment.class, null));
        } else if (id == R.id.action_preferences) {
            startActivity(new Intent(this, PreferencesActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // ---- Tabs

    /**
     * Position of the selected tab in the bottom bar, or -1 when none is selected.
     */
    public int getTabPosition() {
        return mTabLayout.getSelectedTabPosition();
    }

    /**
     * The center entered dispatcherState: its tab is enabled and selected.
     */
    public void moveToCurrentTab(TabBottomType type, MONITOR_CENTER_STATE dispatcherState) {
        setTabEnabled(type, true);
        setCurrentTab(type, dispatcherState);
    }

    public void setCurrentTab(TabBottomType type, MONITOR_CENTER_STATE dispatcherState) {
        mDispatcherState = dispatcherState;
        applyStateColours(dispatcherState);
        setCurrentTab(type);
    }

    /**
     * Selects the tab; the observers hear of it even when it was selected already.
     */
    public void setCurrentTab(TabBottomType type) {
        final TabLayout.Tab tab = findTab(type);
        if (tab == null) {
            return;
        }
        if (tab.isSelected()) {
            onTabFocused(type);
        } else {
            tab.select();
        }
    }

    public void onTabHazardDisabled() {
        setTabEnabled(TabBottomType.HAZARD, false);
    }

    public void onTabHazardEnabled() {
        setTabEnabled(TabBottomType.HAZARD, true);
    }

    public void onTabAssistDisabled() {
        setTabEnabled(TabBottomType.ASSIST, false);
    }

    public void onTabAssistEnabled() {
        setTabEnabled(TabBottomType.ASSIST, true);
    }

    /**
     * A disabled tab cannot be tapped; if it was selected, the normal tab is selected instead.
     */
    private void setTabEnabled(TabBottomType type, boolean enabled) {
        final TabLayout.Tab tab = findTab(type);
        if (tab == null) {
            return;
        }
        tab.view.setEnabled(enabled);
        tab.view.setAlpha(enabled ? 1f : DISABLED_TAB_ALPHA);
        if (!enabled && tab.isSelected()) {
            setCurrentTab(TabBottomType.ON);
        }
    }

    private TabLayout.Tab findTab(TabBottomType type) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null && tab.getTag() == type) {
                return tab;
            }
        }
        return null;
    }

    private void buildTabs() {
        for (TabBottomType type : mTabBottomTypes) {
            final TabPage page = mTabPageFactory.buildTabPage(type, null);
            mTabPages.put(type, page);
            final TabLayout.Tab tab = mTabLayout.newTab().setCustomView(page.getTabView()).setTag(type);
            mTabLayout.addTab(tab, false);
            if (type == TabBottomType.EMPTY) {
                tab.view.setEnabled(false);
            }
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final TabBottomType type = (TabBottomType) tab.getTag();
                if (!tab.view.isEnabled()) {
                    // Only a direct performClick reaches a disabled tab: the previous one returns.
                    setCurrentTab(mCurrentTab);
                    return;
                }
                mAnalytics.trackEvent(Events.just("Main_Tab_" + type.name() + "_Selected"));
                onTabFocused(type);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The newly selected tab hides the content of this one.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Nothing changes.
            }
        });
    }

    private void onTabFocused(TabBottomType type) {
        mCurrentTab = type;
        showTabContent(mTabPages.get(type));
        notifyFocusedTabChanged();
    }

    /**
     * Shows the page's content fragment, made on first use and kept hidden while another tab is
     * selected, so each tab keeps its state. A full-screen page takes the place of the panels.
     */
    private void showTabContent(TabPage page) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        for (TabPage other : mTabPages.values()) {
            final Fragment fragment = fm.findFragmentByTag(other.getTag());
            if (other != page && fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        Fragment content = fm.findFragmentByTag(page.getTag());
        if (content == null) {
            content = page.createFragment();
            if (content != null) {
                transaction.add(page.isFullScreen() ? R.id.main_full_content : R.id.main_tab_content, content,
                        page.getTag());
            }
        } else if (content.isHidden()) {
            transaction.show(content);
        }
        // Now, so that a second selection right after finds the fragment; state loss only concerns
        // what is shown, which the next selection sets again.
        transaction.commitNowAllowingStateLoss();
        mPanels.setVisibility(page.isFullScreen() ? View.GONE : View.VISIBLE);
        mFullContent.setVisibility(page.isFullScreen() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addObserver(FocusedTabChangeObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void removeObserver(FocusedTabChangeObserver observer) {
        mObservers.remove(observer);
    }

    private void notifyFocusedTabChanged() {
        for (FocusedTabChangeObserver observer : mObservers) {
            observer.onFocusedTabChanged(mCurrentTab, mDispatcherState);
        }
    }

    /**
     * The tab in the bar that stands for the state, or null.
     */
    private TabBottomType tabOf(MONITOR_CENTER_STATE state) {
        for (TabBottomType type : mTabBottomTypes) {
            if (type.getState() == state) {
                return type;
            }
        }
        return null;
    }

    // ---- State shown

    /**
     * Applies a state the Bivy Stick confirmed (the monitoring center's own states come through
     * the presenter): the state indicator, the colours and which tabs may be used.
     */
    public void updateUI(BivyService.BIVY_ACTION action) {
        final MONITOR_CENTER_STATE state;
        switch (action) {
            case ASSIST:
                state = MONITOR_CENTER_STATE.ASSIST;
                break;
            case HAZARD:
                state = MONITOR_CENTER_STATE.HAZARD;
                break;
            case EMERGENCY:
                state = MONITOR_CENTER_STATE.EMERGENCY;
                break;
            case SIGNOFF:
                state = MONITOR_CENTER_STATE.OFF;
                break;
            case SIGNON:
            case ASSIST_CANCEL:
            case HAZARD_CANCEL:
            case EMERGENCY_CANCEL:
                state = MONITOR_CENTER_STATE.ON;
                break;
            default:
                return;
        }
        updateMonitorStatus(state.toString(mPresenter.is10CodesAvailable()), state, false);
        mDispatcherState = state;
        applyStateColours(state);
        configureTabsForSignedState();
        notifyFocusedTabChanged();
        invalidateOptionsMenu();
    }

    private void applyStateColours(MONITOR_CENTER_STATE state) {
        if (getToolbar() != null) {
            getToolbar().setBackgroundColor(ContextCompat.getColor(this, state.colorId));
        }
        configureStatusBarColor(state.statusBarColorId);
    }

    private void showWaiting(boolean waiting) {
        final AnimationDrawable animation = (AnimationDrawable) lanneZaStateWait.getBackground();
        lanneZaStateWait.setVisibility(waiting ? View.VISIBLE : View.GONE);
        if (waiting) {
            animation.start();
        } else {
            animation.stop();
        }
    }

    /**
     * Signed on with the monitoring center, or through a Bivy sign-in.
     */
    private boolean isSignedOn() {
        final BivyShared bivyShared = new BivyShared(this);
        return mPresenter.isSignedOn() || (bivyShared.isBivySignInProgress() && bivyShared.getIsSignIn());
    }

    // ---- MainView

    /**
     * Builds the tabs and puts the panels in place. Without a stored login there is no session to
     * show: the user is logged out and false is returned.
     */
    @Override
    public boolean init() {
        if (!mPresenter.isLoginStored()) {
            logout();
            return false;
        }
        buildTabs();
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.main_timer_panel) == null) {
            fm.beginTransaction()
                    .add(R.id.main_timer_panel, new MainContentFragment())
                    .add(R.id.main_comment_panel, new CommentContentFragment())
                    .commit();
        }
        setCurrentTab(findTab(mCurrentTab) != null ? mCurrentTab : TabBottomType.ON);
        configureTabsForSignedState();
        return true;
    }

    @Override
    public void callToMonitoringCenter(String phoneNumber) {
        final Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        if (dial.resolveActivity(getPackageManager()) != null) {
            startActivity(dial);
        }
    }

    @Override
    public void handleSignOn(boolean isSignOn) {
        if (isSignOn) {
            mSignOnDisabled = false;
        }
        configureTabsForSignedState();
        invalidateOptionsMenu();
    }

    @Override
    public void sendToBivy(byte[] payload, BivyService.BIVY_ACTION action) {
        final Intent intent = new Intent(this, BivyService.class);
        intent.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.SEND_DATA.toString());
        intent.putExtra("bivy_data", payload);
        intent.putExtra("bivy_action", action.toString());
        startService(intent);
    }

    /**
     * Shown under the title.
     */
    @Override
    public void setLocationAddress(String location) {
        if (getToolbar() != null) {
            getToolbar().setSubtitle(location);
        }
    }

    @Override
    public void setTitle(String title) {
        setToolbarTitle(title);
    }

    @Override
    public void initAfterSignOn() {
        cancelSignLoading();
        setCurrentTab(TabBottomType.ON);
        configureTabsForSignedState();
        invalidateOptionsMenu();
    }

    @Override
    public void initAfterSignOnFailed() {
        cancelSignLoading();
        configureTabsForSignedState();
        invalidateOptionsMenu();
    }

    /**
     * The center's state or the link's indicators changed. The indicators are redrawn; a new state
     * that has a tab selects it, and leaving such a state for one without a tab returns to the
     * normal tab.
     */
    @Override
    public void updateMONState(MONITOR_CENTER_STATE state) {
        final IndicatorStatus status = mPresenter.getIndicatorStatus();
        if (status != null) {
            mIndicatorsController.updateIndicators(status);
        }
        // Indicator refreshes repeat the center's last state; only a new one moves the tabs, so a
        // state the Bivy Stick confirmed meanwhile stays until the center reports another.
        if (state == mCenterState) {
            return;
        }
        mCenterState = state;
        final TabBottomType tab = tabOf(state);
        if (tab != null && mTabPageFactory.isModeAllowed(state)) {
            moveToCurrentTab(tab, state);
        } else if (tabOf(mDispatcherState) != null) {
            setCurrentTab(TabBottomType.ON, state);
        } else {
            mDispatcherState = state;
            applyStateColours(state);
            notifyFocusedTabChanged();
        }
        configureTabsForSignedState();
    }

    @Override
    public void setAccepted(boolean accepted, MONITOR_CENTER_STATE state) {
        mAcceptedState = accepted ? state : null;
        mStateAccept.setVisibility(accepted ? View.VISIBLE : View.GONE);
        showWaiting(!accepted && state == MONITOR_CENTER_STATE.ASSIST);
    }

    @Override
    public void onSignCompleted(String state) {
        cancelSignLoading();
        showSnackBar(state);
        invalidateOptionsMenu();
    }

    /**
     * Assist and hazard need a signed-on user and exclude each other; emergency is always open.
     */
    @Override
    public void configureTabsForSignedState() {
        final boolean signedOn = isSignedOn();
        setTabEnabled(TabBottomType.ASSIST, signedOn && mDispatcherState != MONITOR_CENTER_STATE.HAZARD);
        setTabEnabled(TabBottomType.HAZARD, signedOn && mDispatcherState != MONITOR_CENTER_STATE.ASSIST);
    }

    @Override
    public void promptUserForRetry(String type) {
        showSnackBar(getString(R.string.send_retry_prompt, type));
    }

    @Override
    public void disableSignOn() {
        mSignOnDisabled = true;
        invalidateOptionsMenu();
    }

    @Override
    public void showSignLoading() {
        if (mSignProgress == null) {
            mSignProgress = new ColoredProgressDialog(this);
            mSignProgress.setMessage(getString(R.string.sign_loading));
            mSignProgress.setCancelable(false);
        }
        mSignProgress.show();
    }

    @Override
    public void cancelSignLoading() {
        Utils.cancelDialogs(mSignProgress);
    }

    @Override
    public void showSnackBar(String errorMessage) {
        tryToDisplaySnackBar(errorMessage, getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    /**
     * Ends the session here and opens the login screen in a new task.
     */
    @Override
    public void logout() {
        mPresenter.logout();
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * With neither a GPS fix nor a manual location, the user is told to set one and true is
     * returned.
     */
    @Override
    public boolean actionsOnEmptyManualLocationNeeded() {
        if (!mPresenter.isLocationMissing()) {
            return false;
        }
        showSnackBar(getString(R.string.manual_location_required));
        return true;
    }

    /**
     * Shows the center's state in the state indicator. While an assist waits for the operator the
     * waiting mark runs; once accepted, "accepted" shows until the state changes.
     */
    @Override
    public void updateMonitorStatus(String state, MONITOR_CENTER_STATE dispatcherState, boolean isLocationClicked) {
        lanneZaStateIndicator.setText(state);
        lanneZaStateIndicatorIcon.setImageResource(dispatcherState.iconId);
        final boolean accepted = dispatcherState == mAcceptedState;
        if (!accepted) {
            mAcceptedState = null;
        }
        mStateAccept.setVisibility(accepted ? View.VISIBLE : View.GONE);
        showWaiting(!accepted && dispatcherState == MONITOR_CENTER_STATE.ASSIST);
    }

    // ---- Indicators

    /**
     * GPS needing action: the location permission is asked for, or, when granted, the location
     * settings are opened.
     */
    @Override
    public void onActionRequiredClicked(IndicatorType indicatorType) {
        if (indicatorType != IndicatorType.GPS) {
            return;
        }
        if (!isAllPermissionsGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            final Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (settings.resolveActivity(getPackageManager()) != null) {
                startActivity(settings);
            }
        }
    }
}
