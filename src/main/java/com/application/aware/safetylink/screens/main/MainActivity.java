/*
 * Main screen that mirrors the state of a paired Bivy device and relays its confirmations to the
 * user. A LocalBroadcastManager receiver listens for "bivy" intents and branches on their "action"
 * extra. Depending on the action it redraws the battery and signal bars, switches or locks
 * monitoring tabs, updates the state indicator, stores the new state through BivyShared and shows
 * a BivyConfirmationDialog. A waiting icon appears on SHOW_WAITING_ICON and records which action
 * it waits for; it is hidden again by the matching confirmation, by a disconnect, or when
 * NetworkConnectionMonitor reports connectivity, and tapping it toggles an information popup.
 * onCreate binds the views and registers the receiver, onDestroy unregisters it, onStart and
 * onStop flip a static activity flag, and onResume and onPause pair the network callback
 * registration through the shared Variables.isRegistered flag.
 */
package com.application.aware.safetylink.screens.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.bivy.app.BivyConfirmationDialog;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.bivy.app.utils.BivyDataSending;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.common.NetworkConnectionMonitor;
import com.application.aware.safetylink.core.common.Variables;
import com.application.aware.safetylink.screens.main.tabs.TabBottomType;
import com.application.aware.safetylink.screens.preferences.PreferencesPresenter;
import com.application.aware.safetylink.screens.preferences.PreferencesView;
import com.application.aware.safetylink.utils.PreferencesActivityParentProvider;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;

/**
 * The tab helpers (getTabPosition, moveToCurrentTab, setCurrentTab, the onTabHazard and
 * onTabAssist toggles, updateUI) and the lanneZaState views are not declared here, so they come
 * from the superclass chain; this class only decides when to call them in reaction to Bivy events
 * and lifecycle changes.
 */
public class MainActivity extends BaseMainActivity implements PreferencesView {

    /**
     * True from onStart until onStop, and shared by every instance because it is static; the
     * CONNECTED and DISCONNECTED branches only pop a dialog while it is true, so no dialog is
     * raised for a screen the user cannot see.
     */
    static boolean active = false;
    private static final String TAG = "MainActivity";
    /**
     * Registered in onCreate for the local "bivy" action and unregistered in onDestroy. Each
     * branch compares the "action" extra case-insensitively against a BIVY_ACTION name, and the
     * first match wins. An action that matches no branch is ignored.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.BATTERY.toString())) {
                // A missing "battery" extra reads as 0, which shows "0%" and leaves the five level
                // bars as they were, because only the values 1 through 5 have a branch below.
                int batteryLevel = intent.getIntExtra("battery", 0);

                batteryPercentageTx.setVisibility(View.VISIBLE);
                // The level is scaled by 20 to give a percentage: level 3 gives (3*2)*10 = 60, so
                // "60%" is shown, and level 5 gives 100.
                batteryPercentageTx.setText(((batteryLevel * 2) * 10) + "%");

                batteryLayout.setVisibility(View.VISIBLE);
                bivyIndicator.setVisibility(View.VISIBLE);
                bivyIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bivy_active, null));

                // Exactly the first batteryLevel bars are made visible and the rest are made
                // INVISIBLE, so the layout keeps its width. Level 2, for example, shows level1 and
                // level2 and hides level3 to level5.
                if (batteryLevel == 1) {
                    level1.setVisibility(View.VISIBLE);
                    level2.setVisibility(View.INVISIBLE);
                    level3.setVisibility(View.INVISIBLE);
                    level4.setVisibility(View.INVISIBLE);
                    level5.setVisibility(View.INVISIBLE);
                } else if (batteryLevel == 2) {
                    level1.setVisibility(View.VISIBLE);
                    level2.setVisibility(View.VISIBLE);
                    level3.setVisibility(View.INVISIBLE);
                    level4.setVisibility(View.INVISIBLE);
                    level5.setVisibility(View.INVISIBLE);
                } else if (batteryLevel == 3) {
                    level1.setVisibility(View.VISIBLE);
                    level2.setVisibility(View.VISIBLE);
                    level3.setVisibility(View.VISIBLE);
                    level4.setVisibility(View.INVISIBLE);
                    level5.setVisibility(View.INVISIBLE);
                } else if (batteryLevel == 4) {
                    level1.setVisibility(View.VISIBLE);
                    level2.setVisibility(View.VISIBLE);
                    level3.setVisibility(View.VISIBLE);
                    level4.setVisibility(View.VISIBLE);
                    level5.setVisibility(View.INVISIBLE);
                } else if (batteryLevel == 5) {
                    level1.setVisibility(View.VISIBLE);
                    level2.setVisibility(View.VISIBLE);
                    level3.setVisibility(View.VISIBLE);
                    level4.setVisibility(View.VISIBLE);
                    level5.setVisibility(View.VISIBLE);

                }


            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SIGNAL.toString())) {
                // Signal bars use GONE rather than INVISIBLE, so unused bars take no space.
                // Strength n from 1 to 5 shows bars range1 to range n in white_background. A
                // strength outside 0 to 5 matches no case and leaves the bars unchanged.
                bivyRangeLayout.setVisibility(View.VISIBLE);
                int strength = intent.getIntExtra("strength", 0);
                switch (strength) {
                    case 0:
                        // Strength 0 still shows one bar, but in pale_white to mark no signal.
                        // Every higher case repaints range1 white_background, so this colour does
                        // not linger after the signal comes back.
                        range1.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.pale_white));
                        range1.setVisibility(View.VISIBLE);
                        range2.setVisibility(View.GONE);
                        range3.setVisibility(View.GONE);
                        range4.setVisibility(View.GONE);
                        range5.setVisibility(View.GONE);
                        break;
                    case 1:
                        range1.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range1.setVisibility(View.VISIBLE);
                        range2.setVisibility(View.GONE);
                        range3.setVisibility(View.GONE);
                        range4.setVisibility(View.GONE);
                        range5.setVisibility(View.GONE);
                        break;
                    case 2:

                        range1.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range2.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range1.setVisibility(View.VISIBLE);
                        range2.setVisibility(View.VISIBLE);
                        range3.setVisibility(View.GONE);
                        range4.setVisibility(View.GONE);
                        range5.setVisibility(View.GONE);
                        break;
                    case 3:

                        range1.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range2.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range3.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range1.setVisibility(View.VISIBLE);
                        range2.setVisibility(View.VISIBLE);
                        range3.setVisibility(View.VISIBLE);
                        range4.setVisibility(View.GONE);
                        range5.setVisibility(View.GONE);
                        break;
                    case 4:

                        range1.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range2.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range3.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range4.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range1.setVisibility(View.VISIBLE);
                        range2.setVisibility(View.VISIBLE);
                        range3.setVisibility(View.VISIBLE);
                        range4.setVisibility(View.VISIBLE);
                        range5.setVisibility(View.GONE);
                        break;
                    case 5:
                        range1.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range2.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range3.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range4.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range5.setBackgroundColor(ContextCompat.getColor(MainActivity.getInstanceMainActivity(), R.color.white_background));
                        range1.setVisibility(View.VISIBLE);
                        range2.setVisibility(View.VISIBLE);
                        range3.setVisibility(View.VISIBLE);
                        range4.setVisibility(View.VISIBLE);
                        range5.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST.toString())) {
                // The ASSIST state is stored before the UI changes, so the stored state is already
                // updated when later code, or a fresh onResume, reads it back through BivyShared.
                new BivyShared(getApplicationContext()).setCurrentState(BivyService.BIVY_ACTION.ASSIST);
                // Position 0 is treated as the assist tab: the tab is only moved when the user is
                // elsewhere, which avoids reselecting the current tab. HAZARD and EMERGENCY below
                // use positions 1 and 2 in the same way.
                if (getTabPosition() != 0) {
                    moveToCurrentTab(TabBottomType.ASSIST, MONITOR_CENTER_STATE.ASSIST);
                }

                // The waiting icon is hidden only if the last action recorded by
                // showWaitingBivyMsgIcon is ASSIST; a confirmation for a different action leaves
                // it showing.
                hideBivyMsgIcon(BivyService.BIVY_ACTION.ASSIST.toString());

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Assist Confirmed");
                bivyConfirmationDialog.show();
                // The background of lanneZaStateWait must be an AnimationDrawable, or this cast
                // throws. It is started here and stopped again on ASSIST_CANCEL.
                acceptWaitingIndicator = (AnimationDrawable) lanneZaStateWait.getBackground();
                acceptWaitingIndicator.start();
                lanneZaStateWait.setVisibility(View.VISIBLE);
                lanneZaStateIndicatorIcon.setImageResource(R.drawable.ic_mode_assist);
                // While assist is active the hazard tab is locked. The HAZARD branch does the
                // reverse by locking the assist tab, so the two modes cannot be entered together
                // from the tabs.
                onTabHazardDisabled();
                setCurrentTab(TabBottomType.ASSIST);
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST_CANCEL.toString())) {
                new BivyShared(getApplicationContext()).setCurrentState(BivyService.BIVY_ACTION.ASSIST_CANCEL);

                hideBivyMsgIcon(BivyService.BIVY_ACTION.ASSIST_CANCEL.toString());

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Assist Cancel Confirmed");
                bivyConfirmationDialog.show();


                // When a sign-in is in progress, the screen only returns to the normal ON state if
                // the user is signed in. Otherwise only the hazard tab is locked: the wait
                // animation keeps running and the tab is not switched. With no sign-in in progress
                // the screen always returns to normal.
                if (new BivyShared(getApplicationContext()).isBivySignInProgress()) {
                    if (new BivyShared(MainActivity.getInstanceMainActivity()).getIsSignIn()) {
                        onTabHazardEnabled();
                        setCurrentTab(TabBottomType.ON, MONITOR_CENTER_STATE.ON);
                        lanneZaStateIndicator.setText("Normal");
                        lanneZaStateWait.setVisibility(View.GONE);
                        lanneZaStateIndicatorIcon.setImageResource(R.drawable.ic_mode_normal);
                        acceptWaitingIndicator = (AnimationDrawable) lanneZaStateWait.getBackground();
                        acceptWaitingIndicator.stop();
                    } else {
                        onTabHazardDisabled();
                    }

                } else {
                    onTabHazardEnabled();
                    setCurrentTab(TabBottomType.ON, MONITOR_CENTER_STATE.ON);
                    lanneZaStateIndicator.setText("Normal");
                    lanneZaStateWait.setVisibility(View.GONE);
                    lanneZaStateIndicatorIcon.setImageResource(R.drawable.ic_mode_normal);
                    acceptWaitingIndicator = (AnimationDrawable) lanneZaStateWait.getBackground();
                    acceptWaitingIndicator.stop();
                }

                // The options menu is rebuilt in every ASSIST_CANCEL path, since the sign-in and
                // tab state it may depend on can have changed.
                invalidateOptionsMenu();
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD.toString())) {
                new BivyShared(getApplicationContext()).setCurrentState(BivyService.BIVY_ACTION.HAZARD);
                if (getTabPosition() != 1) {
                    moveToCurrentTab(TabBottomType.HAZARD, MONITOR_CENTER_STATE.HAZARD);
                }

                hideBivyMsgIcon(BivyService.BIVY_ACTION.HAZARD.toString());

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Hazard Confirmed");
                bivyConfirmationDialog.show();
                lanneZaStateIndicator.setText("Hazard");
                lanneZaStateIndicatorIcon.setImageResource(R.drawable.ic_mode_hazard);

                onTabAssistDisabled();

            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD_CANCEL.toString())) {
                new BivyShared(getApplicationContext()).setCurrentState(BivyService.BIVY_ACTION.HAZARD_CANCEL);
                // Unlike ASSIST, a hazard cancel switches straight back to the ON tab without
                // checking sign-in, and it unlocks the assist tab that HAZARD locked.
                setCurrentTab(TabBottomType.ON, MONITOR_CENTER_STATE.ON);

                hideBivyMsgIcon(BivyService.BIVY_ACTION.HAZARD_CANCEL.toString());

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Hazard Cancel Confirmed");
                bivyConfirmationDialog.show();
                lanneZaStateIndicator.setText("Normal");
                lanneZaStateIndicatorIcon.setImageResource(R.drawable.ic_mode_normal);
                onTabAssistEnabled();
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY.toString())) {
                new BivyShared(getApplicationContext()).setCurrentState(BivyService.BIVY_ACTION.EMERGENCY);

                // Emergency neither locks nor unlocks any tab, so after an EMERGENCY_CANCEL the
                // tab locks are whatever the earlier events left them.
                if (getTabPosition() != 2) {
                    moveToCurrentTab(TabBottomType.EMERGENCY, MONITOR_CENTER_STATE.EMERGENCY);
                }

                hideBivyMsgIcon(BivyService.BIVY_ACTION.EMERGENCY.toString());

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Emergency Confirmed");
                bivyConfirmationDialog.show();
                lanneZaStateIndicator.setText("Emergency");
                lanneZaStateIndicatorIcon.setImageResource(R.drawable.ic_mode_emergency);
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY_CANCEL.toString())) {
                new BivyShared(getApplicationContext()).setCurrentState(BivyService.BIVY_ACTION.EMERGENCY_CANCEL);
                setCurrentTab(TabBottomType.ON, MONITOR_CENTER_STATE.ON);

                hideBivyMsgIcon(BivyService.BIVY_ACTION.EMERGENCY_CANCEL.toString());

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Emergency Cancel Confirmed");
                bivyConfirmationDialog.show();
                lanneZaStateIndicator.setText("Normal");
                lanneZaStateIndicatorIcon.setImageResource(R.drawable.ic_mode_normal);
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.OPERATOR_ACCEPTED.toString())) {
                // OPERATOR_ACCEPTED only informs the user: no state is stored and the waiting icon
                // is not touched.
                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Operator Accepted");
                bivyConfirmationDialog.show();
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.BROADCAST_MESSAGE.toString())) {
                // A missing "message" extra reaches showBroadcastMessage as null, and string
                // concatenation then shows the text "null".
                String data = intent.getStringExtra("message");
                showBroadcastMessage(data);
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.CHECK_IN.toString())) {
                // A check-in or a safety-timer change is no monitoring state, so the stored state
                // (e.g. HAZARD, read by the check-in button) is kept.
                // CHECK_IN, SIGNON and ENABLE_SAFETY_TIMER all store "ENABLED", and
                // DISABLE_SAFETY_TIMER stores "DISABLED". SIGNOFF leaves the stored timer state as
                // it is.
                BivyShared.setEnableOrDisableSafetyTimerState(getApplicationContext(), "ENABLED");

                hideBivyMsgIcon(BivyService.BIVY_ACTION.CHECK_IN.toString());

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Check In Confirmed");
                bivyConfirmationDialog.show();
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SIGNON.toString())) {
                new BivyShared(getApplicationContext()).setCurrentState(BivyService.BIVY_ACTION.SIGNON);
                BivyShared.setEnableOrDisableSafetyTimerState(getApplicationContext(), "ENABLED");

                hideBivyMsgIcon(BivyService.BIVY_ACTION.SIGNON.toString());
                // After the other receivers of this broadcast: the timer panel's stores the signed-on state.
                lanneZaStateIndicator.post(() -> updateUI(BivyService.BIVY_ACTION.SIGNON));

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Sign On Confirmed");
                bivyConfirmationDialog.show();
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SIGNOFF.toString())) {
                new BivyShared(getApplicationContext()).setCurrentState(BivyService.BIVY_ACTION.SIGNOFF);

                hideBivyMsgIcon(BivyService.BIVY_ACTION.SIGNOFF.toString());
                // As with SIGNON, updateUI is posted to the view's message queue instead of being
                // run inside this callback.
                lanneZaStateIndicator.post(() -> updateUI(BivyService.BIVY_ACTION.SIGNOFF));

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Sign Off Confirmed");
                bivyConfirmationDialog.show();
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER.toString())) {
                BivyShared.setEnableOrDisableSafetyTimerState(getApplicationContext(), "ENABLED");

                hideBivyMsgIcon(BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER.toString());

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Safety Timer was Enabled");
                bivyConfirmationDialog.show();
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER.toString())) {
                BivyShared.setEnableOrDisableSafetyTimerState(getApplicationContext(), "DISABLED");

                hideBivyMsgIcon(BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER.toString());

                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Safety Timer was Disabled");
                bivyConfirmationDialog.show();
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.CONNECTED.toString())) {
                // The indicator is only switched to the active drawable here. Battery and signal
                // bars reappear once the next BATTERY or SIGNAL broadcast arrives.
                bivyIndicator.setVisibility(View.VISIBLE);
                bivyIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bivy_active, null));

                // The static instance is checked for isFinishing so a dialog is not attached to a
                // closing window.
                if (MainActivity.active && !MainActivity.getInstanceMainActivity().isFinishing()) {
                    showConfirmationDialog("Bivy Connected", "IMEI: " + BivyConnection.getObject().getBivyIMEI());
                }
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.DISCONNECTED.toString())) {
                // On disconnect the indicator stays visible but switches to the inactive drawable,
                // and the bars are hidden with INVISIBLE so they keep their place. BIVY_UNREGISTER
                // below also hides the indicator itself.
                bivyIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bivy_deactive, null));
                batteryLayout.setVisibility(View.INVISIBLE);
                bivyRangeLayout.setVisibility(View.INVISIBLE);

                // A pending wait cannot finish once the device is gone, so the waiting icon and
                // its popup are cleared whatever action they were waiting for.
                if (waitingBivyMsgIcon != null && waitingBivyMsgIcon.getVisibility() == View.VISIBLE) {
                    waitingBivyMsgIcon.setVisibility(View.INVISIBLE);
                    dismissBivyWaitingPopup();
                }

                if (MainActivity.active && !MainActivity.getInstanceMainActivity().isFinishing()) {
                    showConfirmationDialog("Bivy Status", "Bivy Disconnected!\n\nBriefly press the Bivy Power Button to reconnect.");
                }
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SHOW_WAITING_ICON.toString())) {
                // The name recorded here is the one hideBivyMsgIcon later compares against. A
                // broadcast without it is ignored, so the icon is never shown without a recorded
                // action.
                String actionTypeName = intent.getStringExtra("actionTypeName");
                if (actionTypeName != null) {
                    showWaitingBivyMsgIcon(actionTypeName);
                }
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.TESTING.toString())) {
                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
                bivyConfirmationDialog.setData("Bivy", "Testing");
                bivyConfirmationDialog.show();
            } else if (action.equalsIgnoreCase("BIVY_UNREGISTER")) {
                bivyIndicator.setVisibility(View.INVISIBLE);
                batteryLayout.setVisibility(View.INVISIBLE);
                bivyRangeLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * These four PreferencesView callbacks are deliberately empty on this screen; a presenter that
     * calls them gets no effect here.
     */
    @Override
    public void finishLogout() {

    }

    @Override
    public void makeLogout() {

    }

    @Override
    public void showArchivingLoading() {

    }

    @Override
    public void cancelArchivingLoading() {

    }

    /**
     * Returns the instance most recently set in onCreate, or null before any onCreate has run.
     * This class never resets it, and the receiver uses it as the context for its dialogs and
     * colours.
     */
    public static MainActivity getInstanceMainActivity() {
        return referenceForMainActivity;
    }

    protected void onCreate(Bundle savedInstanceState) {

        // The layout is inflated before the superclass onCreate runs, so whatever that method does
        // runs against views that already exist.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        referenceForMainActivity = this;
        // Registered before the view fields below are bound; the matching unregister is in
        // onDestroy, so the receiver lives for the whole life of the activity, including while it
        // is stopped.
        LocalBroadcastManager.getInstance(MainActivity.getInstanceMainActivity()).registerReceiver(listener,
                new IntentFilter("bivy"));
        bivyIndicator = findViewById(R.id.bivy_indicator);
        bivyIndicator.setVisibility(View.INVISIBLE);
        range1 = findViewById(R.id.range1);
        range2 = findViewById(R.id.range2);
        range3 = findViewById(R.id.range3);
        range4 = findViewById(R.id.range4);
        range5 = findViewById(R.id.range5);
        bivyRangeLayout = findViewById(R.id.rangeLayout);

        level1 = findViewById(R.id.level1);
        level2 = findViewById(R.id.level2);
        level3 = findViewById(R.id.level3);
        level4 = findViewById(R.id.level4);
        level5 = findViewById(R.id.level5);
        bivyBatteryView = findViewById(R.id.bivy_battery);
        batteryLayout = findViewById(R.id.batteryLayout);
        batteryPercentageTx = findViewById(R.id.batteryPercentage);
        waitingBivyMsgIcon = findViewById(R.id.waiting_bivy_msg_icon);

        // The Bivy SDK is initialised on every onCreate, so a recreated activity, after a rotation
        // for example, calls it again.
        BivyConnection.getObject().initializeBivySDK();

        // Must run after the layout is set, since it looks up the waiting icon and the root
        // content view.
        showDefinitionOfBivyWaitBehavior();

        // Only creates and observes the monitor. Its network callback is registered in onResume,
        // and only while a Bivy is connected.
        checkInternetStatusForBivyWaitingIcon();
    }

    /**
     * Static, so it outlives a single instance. Both the receiver and getInstanceMainActivity read
     * it.
     */
    private static MainActivity referenceForMainActivity;

    @Inject
    PreferencesPresenter mPresenter;

    @Inject
    protected PreferencesActivityParentProvider mPreferencesActivityParentProvider;
    /**
     * View fields bound in onCreate and updated by the receiver. range1 to range5 are the signal
     * bars, level1 to level5 the battery bars.
     */
    FrameLayout batteryLayout;
    TextView batteryPercentageTx;
    View range1, range2, range3, range4, range5, level1, level2, level3, level4, level5;
    ImageView bivyIndicator, bivyBatteryView;
    LinearLayout bivyRangeLayout;
    ImageView  waitingBivyMsgIcon;
    /**
     * Re-read from lanneZaStateWait's background each time it is started or stopped, so the field
     * only holds the drawable from the last time it was used.
     */
    AnimationDrawable acceptWaitingIndicator;

    /**
     * Replaced by a new PopupWindow on each showPopup, so this only ever refers to the most recent
     * popup.
     */
    private PopupWindow bivyWaitingPopupWindow;
    /**
     * Toggle flag for the popup: the icon click reads it to choose between show and dismiss, and
     * the root touch listener reads it to decide whether to consume a touch.
     */
    private boolean isBivyWaitingPopupVisible = false;
    /**
     * Created once in onCreate. onResume registers its default-network callback and onPause
     * unregisters it, and Variables.isRegistered records whether a registration is outstanding.
     */
    private NetworkConnectionMonitor connectionMonitor;

    private void hideBivyMsgIcon(String actionTypeName) {
        // The comparison ignores case, so a recorded "assist" matches the ASSIST confirmation.
        // When the names match but the icon is already hidden, only a warning is logged.
        if (BivyDataSending.getLastActionTypeName().equalsIgnoreCase(actionTypeName)) {
            if (waitingBivyMsgIcon != null && waitingBivyMsgIcon.getVisibility() == View.VISIBLE) {
                waitingBivyMsgIcon.setVisibility(View.INVISIBLE);
                dismissBivyWaitingPopup();
                Log.i(TAG, "Bivy-Bivy message icon hidden for action type: " + actionTypeName);
            } else {
                Log.w(TAG, "Bivy-Waiting Bivy message icon is null or not visible. Cannot hide.");
            }
        }
    }

    private void showWaitingBivyMsgIcon(String actionTypeName) {
        // The drawable is set on every call, so any earlier image on the icon is replaced.
        waitingBivyMsgIcon.setImageResource(R.drawable.ic_waiting_bivy);
        waitingBivyMsgIcon.setVisibility(View.VISIBLE);
        BivyDataSending.setLastActionTypeName(actionTypeName); //stores the action name so onReceive can decide whether to hide the icon
    }

    private void showBroadcastMessage(String data) {
        // Skipped while the activity is finishing, since an AlertDialog needs a live window.
        if (!isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent because the AlertDialog supplies the container through
            // setView.
            View customView = inflater.inflate(R.layout.custom_alert_dialog, null);

            TextView dialogTitle = customView.findViewById(R.id.customDialogTitle);
            TextView dialogMessage = customView.findViewById(R.id.customDialogMessage);
            TextView dialogDismissButton = customView.findViewById(R.id.customDialogButton2);

            dialogTitle.setText("Msg Received");
            dialogMessage.setText("Broadcast Message Notification: " + data);
            dialogDismissButton.setText("CLOSE");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(customView);
            AlertDialog dialog = builder.create();

            // The close button is part of the custom layout rather than a builder button, so it
            // needs its own listener; the dialog variable is effectively final, which lets the
            // listener capture it.
            dialogDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void showConfirmationDialog(String title, String message) {
        if (getApplicationContext() != null) {
            // The dialog is built on the static instance rather than on this, which is the same
            // object as long as only one MainActivity has been created.
            BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(MainActivity.getInstanceMainActivity());
            bivyConfirmationDialog.setData(title, message);
            bivyConfirmationDialog.show();
        }
    }

    private void showDefinitionOfBivyWaitBehavior() {
        ImageView bivyMsgIcon = findViewById(R.id.waiting_bivy_msg_icon);
        // This is the same waiting icon bound in onCreate, looked up again by its id.
        View rootView = findViewById(android.R.id.content); //get root view
        // Each tap on the icon flips the popup between shown and hidden using
        // isBivyWaitingPopupVisible. The flag is set only after showPopup returns.
        bivyMsgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBivyWaitingPopupVisible) {
                    // Show PopupWindow if it's not visible
                    showPopup(v);
                    isBivyWaitingPopupVisible = true;
                } else {
                    // Dismiss PopupWindow if it's visible
                    dismissBivyWaitingPopup();
                    isBivyWaitingPopupVisible = false;
                }
            }
        });

        // Set a touch listener to detect when the user touches outside the PopupWindow
        rootView.setOnTouchListener(new View.OnTouchListener() {
            // A root view listener only sees touches that no child view handled. When the popup is
            // showing, an ACTION_DOWN closes it and is consumed, so that touch does nothing else.
            // Every other touch returns false and passes through.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismiss the PopupWindow when user touches outside of it (only if it's currently visible)
                if (isBivyWaitingPopupVisible && event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Dismiss PopupWindow if the visibility flag is true
                    dismissBivyWaitingPopup();
                    isBivyWaitingPopupVisible = false;  // Update the flag
                    return true;  // Consume the event
                }
                return false;
            }
        });
    }

    private void checkInternetStatusForBivyWaitingIcon() {
        connectionMonitor = new NetworkConnectionMonitor(getApplicationContext());
        // Observed with this activity as lifecycle owner. Only a transition to connected acts: it
        // hides the waiting icon and popup whatever action they were waiting for. Losing the
        // connection changes nothing.
        connectionMonitor.observe(this, isConnected -> {
            if (isConnected) {
                if (waitingBivyMsgIcon != null && waitingBivyMsgIcon.getVisibility() == View.VISIBLE) {
                    waitingBivyMsgIcon.setVisibility(View.INVISIBLE);
                    dismissBivyWaitingPopup();
                }
            }
        });
    }

    private void showPopup(View anchorView) {
        // The popup layout is inflated without a parent, sized to its content, and anchored under
        // the tapped icon, centred by Gravity.CENTER. The earlier PopupWindow reference is simply
        // overwritten.
        View popupView = getLayoutInflater().inflate(R.layout.bivy_msg_icon_information, null);
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        bivyWaitingPopupWindow = new PopupWindow(popupView, width, height);

        bivyWaitingPopupWindow.showAsDropDown(anchorView, 0, 0, Gravity.CENTER);
    }

    /**
     * The popup is dismissed only if it exists, is showing and the visibility flag is set. The flag
     * is cleared either way, so the next tap on the icon shows the popup again.
     */
    private void dismissBivyWaitingPopup() {
        if (bivyWaitingPopupWindow != null && bivyWaitingPopupWindow.isShowing() && isBivyWaitingPopupVisible) {
            bivyWaitingPopupWindow.dismiss();
        }
        isBivyWaitingPopupVisible = false;
    }

    @Override
    public void onBackPressed() {
        // The popup is closed before the default back handling, so it is not left showing over a
        // screen that is finishing.
        dismissBivyWaitingPopup();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set after super.onStart, so the dialogs gated on active are allowed from this point
        // until onStop.
        active = true;
    }

    @Override
    protected void onPause() {
        // Closes the popup whenever the screen leaves the foreground, so it never reappears stale
        // on return.
        dismissBivyWaitingPopup();
        // Only unregisters when onResume registered the callback, which happens only while a Bivy
        // is connected; the flag is then cleared so a second onPause does not unregister again.
        if (Variables.isRegistered) {
            connectionMonitor.unregisterDefaultNetworkCallback();
            Variables.isRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared after super.onStop; a CONNECTED or DISCONNECTED broadcast arriving while stopped
        // updates the indicator but shows no dialog.
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume the indicator and tab locks are rebuilt from the stored Bivy state, since
        // broadcasts may have been missed or the activity recreated.
        if (BivyConnection.getObject().isBivyConnected()) {
            bivyIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bivy_active, null));

            // Tabs are only resynchronised when a sign-in is in progress. Signed in unlocks both
            // the hazard and assist tabs and applies SIGNON. Not signed in locks only the hazard
            // tab and applies SIGNOFF.
            if (new BivyShared(getApplicationContext()).isBivySignInProgress()) {
                if (new BivyShared(MainActivity.getInstanceMainActivity()).getIsSignIn()) {
                    onTabHazardEnabled();
                    onTabAssistEnabled();
                    invalidateOptionsMenu();
                    updateUI(BivyService.BIVY_ACTION.SIGNON);
                } else {
                    onTabHazardDisabled();
                    invalidateOptionsMenu();
                    updateUI(BivyService.BIVY_ACTION.SIGNOFF);
                }
            }
            // The network callback is registered only on this connected path, and the global flag
            // lets onPause know it must unregister.
            connectionMonitor.registerDefaultNetworkCallback();
            Variables.isRegistered = true;
        } else {
            // With no Bivy connected no network callback is registered, so the waiting icon is not
            // cleared by connectivity changes until a later resume finds the device connected.
            bivyIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bivy_deactive, null));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; it runs before the superclass teardown so no
        // broadcast reaches views being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listener);
        super.onDestroy();
    }
}
