/*
 * Runs the main monitoring screen: a safety timer readout with a circular progress ring, a
 * play/pause control, a check-in button, the sign-off time and date, a manual location and a
 * hazard duration spinner. Two paths drive it. On the internet path the injected presenter calls
 * back through the view and listener methods, and handleTimerTypeChange redraws every widget from
 * the ViewType it is given. On the Bivy path, the local broadcasts "bivy", "bivyRetry" and
 * "reminder" reach three receivers registered in onCreate, and the "bivy" receiver repaints the
 * screen for each action and runs its own countdown, which turns into a count-up when it expires.
 * Both paths write to the static binding and context and to mCurrentViewType, so any UI work needs
 * the view to exist between onCreateView and onDestroyView.
 */
package com.application.aware.safetylink.screens.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.BivyConfirmationDialog;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyDataSendingDialog;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.bivy.app.utils.BivyDataSending;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.common.DialogResultListener;
import com.application.aware.safetylink.core.common.Dialog_YesNoOK;
import com.application.aware.safetylink.core.common.UtilitiesTime;
import com.application.aware.safetylink.core.mon.SafetyTimerMode;
import com.application.aware.safetylink.data.models.Options;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.application.aware.safetylink.screens.location.ManualLocationFragment;
import com.application.aware.safetylink.screens.main.BaseMainContentPresenterImpl.TIMER_TYPE;
import com.application.aware.safetylink.screens.main.BaseMainContentPresenterImpl.ViewType;
import com.application.aware.safetylink.screens.main.sign.SignInfo;
import com.application.aware.safetylink.screens.main.sign.SignOnFragment;
import com.application.aware.safetylink.screens.main.sign.overdue.SignOffOverdueStatusObserver;
import com.application.aware.safetylink.screens.main.tabs.hazard.CustomSimpleAdapter;
import com.application.aware.safetylink.screens.main.tabs.hazard.HazardTimerUtils;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.screens.main.timer.SafetyTimerImpl;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.service.ScreenConstants;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentContentMainBinding;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

/**
 * The main application Fragment
 */
public class MainContentFragment extends BaseFragment implements MainContentView,
        DialogResultListener,
        SafetyTimer.UIUpdatesListener, SignInfo.UIUpdatesListener, SafetyTimer.OnSafetyTimeClickListener,
        SignOffOverdueStatusObserver, AdapterView.OnItemSelectedListener {
    /**
     * Wall-clock milliseconds recorded when a Bivy ASSIST broadcast is handled. It starts at zero
     * and is overwritten by each later ASSIST.
     */
    private long assistStartTime = 0;
    /**
     * Looked up in the host activity's layout rather than in the binding, in onCreateView. It is
     * made visible after a Bivy send succeeds for an enable, disable or check-in action.
     */
    ImageView waitingBivyMsgIcon;
    /**
     * Holds the hazard duration labels built from user preferences. It is cleared and refilled in
     * every onResume, so preference changes made on other screens show up when the user returns.
     */
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * The last error dialog opened by showDialogWithResult. Keeping the reference lets onDestroy
     * dismiss it through Utils.dismissDialogs.
     */
    private Dialog_YesNoOK dialog;
    private static final String TAG = "MainContentFragment";
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentViewType and onCreateView reads it
     * back. The canonical class name prefix keeps it apart from other keys in the same bundle.
     */
    private static final String EXTRA_VIEW_TYPE = MainContentFragment.class.getCanonicalName() + ".EXTRA_VIEW_TYPE";

    /**
     * Sixty-second window in mBivyRetryReceiver. Once a safety-timer enable or disable retry has
     * been sent, further SAFETY_ENABLE_DISABLE retries inside this window are dropped.
     */
    private static final long ACTION_DELAY_MILLIS = 60000L;
    /**
     * Alpha for dimmed labels: the sign-off time and date when sign-off is unavailable, and every
     * layout in disableAllLayout except check-in.
     */
    private static final float DISABLED_LABEL_ALPHA = 0.5f;
    /**
     * Stronger dimming for the timer text layout, the progress layout and the play/pause button
     * when they are unavailable.
     */
    private static final float DISABLED_ALPHA = 0.2f;
    private static final float DEFAULT_ALPHA = 1f;
    /**
     * Request code for the manual location screen. onActivityResult applies a result only when its
     * request code matches this one.
     */
    private static final int REQ_ADD_LOCATION = 1;
    private boolean isActive = false;
    /**
     * handleTimerTypeChange holds this lock while it swaps mCurrentViewType and redraws, so two
     * callers on different threads cannot interleave the field change and the widget updates.
     */
    private final Object messageLock = new Object();
    ImageView lanneZaStateIndicatorIcon;

    /**
     * Set in onAttach and shared by every instance because it is static. The anonymous receivers,
     * the timers and BivyShared use it for resources and storage, and it stays set after the view
     * is destroyed.
     */
    private static Context contextForMainContentFragment;
    /**
     * Injected in onCreate. It is bound to this view, and the listeners are added, only when a
     * stored user login exists.
     */
    @Inject
    MainContentPresenter mPresenter;
    @Inject
    ConfigurationRepository mConfigurationRepository;
    /**
     * The logged-in user's options, read once in onCreate. They stay null when no login is stored,
     * and then isOkToEnableCheckIn returns false and updateSignOffAvailability leaves sign-off
     * unchanged in its default case.
     */
    private Options mAppOptions;
    /**
     * Set to null at the start of onCreateView so that the first handleTimerTypeChange always
     * redraws. The Bivy receiver also changes its monitor state and timer type in place without
     * calling handleTimerTypeChange.
     */
    private ViewType mCurrentViewType;
    @Inject
    @Named("user_data")
    SharedPreferences userSharedPreferences;

    /**
     * Handles "bivy" broadcasts from the Bivy service. BATTERY and SIGNAL actions are ignored
     * entirely. A SENDING_SUCCESSFUL broadcast may schedule the waiting indicator. Every other
     * action is applied to the screen only after ConnectionSelector confirms that Bivy is started
     * and the binding still exists.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "action" extra carries a BivyService.BIVY_ACTION name. Every comparison in this
            // receiver ignores case.
            String action = intent.getStringExtra("action");
            if (!action.equalsIgnoreCase(BivyService.BIVY_ACTION.BATTERY.toString()) &&
                    !action.equalsIgnoreCase(BivyService.BIVY_ACTION.SIGNAL.toString())){
                // SENDING_SUCCESSFUL reports that a send finished, and "previousAction" names
                // which send it was. Only enable, disable and check-in sends switch from the
                // sending dialog to the waiting icon. A successful hazard send, for example,
                // changes nothing here.
                if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SENDING_SUCCESSFUL.toString())) {
                    try {
                        String previousAction = intent.getStringExtra("previousAction");
                        if (previousAction != null) {
                            if (previousAction.equalsIgnoreCase(BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER.toString()) || previousAction.equalsIgnoreCase(BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER.toString()) || previousAction.equalsIgnoreCase(BivyService.BIVY_ACTION.CHECK_IN.toString())) {
                                Runnable dialogRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The message is only written to the log. What the
                                            // user sees is the waiting icon.
                                            String message = "";
                                            BivyService.BIVY_ACTION bivyAction = null;
                                            if (previousAction.equalsIgnoreCase(BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER.toString())) {
                                                message = "Enabling Safety Timer.. Waiting for Confirmation...";
                                                bivyAction = BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER;

                                            } else if (previousAction.equalsIgnoreCase(BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER.toString())) {
                                                message = "Disabling Safety Timer.. Waiting for Confirmation...";
                                                bivyAction = BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER;
                                            } else if (previousAction.equalsIgnoreCase(BivyService.BIVY_ACTION.CHECK_IN.toString())) {
                                                message = "Sending Check-In.. Waiting for Confirmation...";
                                                bivyAction = BivyService.BIVY_ACTION.CHECK_IN;
                                            }
                                                // bivyAction cannot be null here, because the
                                                // enclosing check has already matched previousAction
                                                // to one of the three actions tested above. The
                                                // matching action is passed to the dialog's dismiss.
                                                dismissBivyDialog(bivyAction);
                                                showWaitingBivyMsgIcon(bivyAction.toString());
                                                Log.d(TAG, "Bivy-Transaction Message-" + message);
                                        } catch (Exception ex) {
                                            Log.e(TAG, "An error occurred inside dialogRunnable: " + ex.getMessage());
                                        }
                                    }
                                };
                                // Posting to the main looper puts the dialog and ImageView changes
                                // on the UI thread, whatever thread delivered the broadcast. They
                                // happen two seconds after the broadcast, even if another
                                // broadcast arrives in between.
                                new Handler(Looper.getMainLooper()).postDelayed(dialogRunnable, 2000); // Delayed by 2000 milliseconds (2 seconds)
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "An error occurred: " + e.getMessage());
                    }
                }

                // SENDING_SUCCESSFUL also reaches this check but matches none of the action
                // branches below, so its only visible effect is the delayed runnable.
                new ConnectionSelector().isBivyStarted(context, new ConnectionSelector.BivyStartedCallback() {
                    @Override
                    public void started() {
                        if (mBinding == null) {
                            return; // the view is gone
                        }
                        String action = intent.getStringExtra("action");
                        // ASSIST turns the screen yellow: the state becomes ASSIST with a NORMAL
                        // timer, and the same redraw steps as handleTimerTypeChange are called one
                        // by one, without the colour and motion-mark steps. The countdown then
                        // restarts from the broadcast's minutes.
                        if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST.toString())) {
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.ASSIST);
                            enableTimerTextLayout();
                            mCurrentViewType.setMonitorCenterState(MONITOR_CENTER_STATE.ASSIST);
                            mCurrentViewType.setTimerType(TIMER_TYPE.NORMAL);
                            updateDashVisibility(mCurrentViewType.getTimerType());
                            updateTimerSize(mCurrentViewType.getTimerType());
                            updateTimerAvailability(mCurrentViewType);
                            updateLabels(mCurrentViewType.getMonitorCenterState());
                            updatePlayPauseButtonImage(mCurrentViewType);
                            updateProgressDrawable(mCurrentViewType);
                            updateSignOffAvailability(mCurrentViewType.getMonitorCenterState());
                            handleCheckInButtonState(mCurrentViewType.getMonitorCenterState());
                            disableMotionMark();
                            mBinding.signOffWarning.setVisibility(View.GONE);
                            Drawable drawable = getDecoratedDrawable(getActivity(), R.drawable.ic_mode_normal, R.color.indicator_yellow);
                            mBinding.checkIn.setImageDrawable(drawable);
                            // Store the current time when the assist action starts
                            assistStartTime = System.currentTimeMillis();
                            // "minutes" times 60 gives seconds. For example, 30 becomes 1800,
                            // which counts down from 00:30:00. A missing extra gives 0, and a
                            // CountDownTimer with no time left finishes at once and switches
                            // straight to the red count-up.
                            long duration = intent.getLongExtra("minutes", 0) * 60;
                            startMainTimerCountDown(duration);
                        }else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST_CANCEL.toString())) {
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.ASSIST_CANCEL);
                            enableTimerTextLayout();
                            disableMotionMark();
                            mBinding.signOffWarning.setVisibility(View.GONE);
                            colorTimer(ContextCompat.getColor(contextForMainContentFragment, R.color.blue_gray_button));
                            Drawable drawable = getDecoratedDrawable(getActivity(), R.drawable.ic_mode_normal, R.color.indicator_green);
                            mBinding.checkIn.setImageDrawable(drawable);
                            // Enable normal readings and adjust timers
                            mCurrentViewType.setMonitorCenterState(MONITOR_CENTER_STATE.ON);
                            long duration = intent.getLongExtra("minutes", 0) * 60;
                            startMainTimerCountDown(duration);

                        }
                        else if(action.equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD.toString())){
                            // HAZARD colours the timer with the hazard colour and shows the hazard
                            // reset icon on the check-in button. The ViewType is not changed here.
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.HAZARD);
                            enableTimerTextLayout();
                            disableMotionMark();
                            mBinding.signOffWarning.setVisibility(View.GONE);
                            colorTimer(ContextCompat.getColor(contextForMainContentFragment, R.color.tab_hazard_selected));
                            // Hazard durations come from "hminutes" (SC form); the short
                            // "hazardset" form sends its duration under "minutes" instead.
                            long duration = intent.getLongExtra("hminutes", intent.getLongExtra("minutes", 0)) * 60;
                            // Unlike the other branches, the drawable is built after the duration
                            // and just before the countdown starts. Its icon and tint match the
                            // hazard colour used for the timer text.
                            Drawable drawable = getDecoratedDrawable(getActivity(), R.drawable.hazard_reset, R.color.tab_hazard_selected);
                            mBinding.checkIn.setImageDrawable(drawable);
                            startMainTimerCountDown(duration);

                        }else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD_CANCEL.toString())) {
                            // Handle hazard_cancel action
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.HAZARD_CANCEL);
                            // Ending a hazard restores the grey timer and the green normal icon,
                            // and counts down from "minutes" rather than "hminutes".
                            enableTimerTextLayout();
                            disableMotionMark();
                            mBinding.signOffWarning.setVisibility(View.GONE);
                            colorTimer(ContextCompat.getColor(contextForMainContentFragment, R.color.blue_gray_button));
                            // Enable normal readings and adjust timers
                            Drawable drawable = getDecoratedDrawable(getActivity(), R.drawable.ic_mode_normal, R.color.indicator_green);
                            mBinding.checkIn.setImageDrawable(drawable);

                            long duration = intent.getLongExtra("minutes", 0) * 60;
                            startMainTimerCountDown(duration);

                        }else if(action.equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY.toString())){
                            // EMERGENCY stops both Bivy timers and blanks the digits, dims the
                            // timer text, the progress ring and play/pause, and keeps check-in
                            // enabled with a white icon and white timer text.
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.EMERGENCY);
                            disableTimer();
                            disableTimerTextLayout();
                            disableProgress();
                            disablePlayPauseButton();
                            enableCheckInButton();
                            disableMotionMark();
                            mBinding.signOffWarning.setVisibility(View.GONE);
                            Drawable drawable = getDecoratedDrawable(getActivity(), R.drawable.ic_mode_normal, R.color.white_color);
                            mBinding.checkIn.setImageDrawable(drawable);
                            colorTimer(ContextCompat.getColor(contextForMainContentFragment, R.color.white_color));
                        }else if(action.equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY_CANCEL.toString())){
                            // Ending an emergency re-enables the controls that EMERGENCY dimmed.
                            // The play/pause icon is chosen from the stored safety timer state,
                            // and the countdown restarts from "minutes" in grey.
                            enableCheckInButton();
                            enableTimerTextLayout();
                            enableProgress();
                            enablePlayPauseButton();
                            disableMotionMark();
                            mBinding.signOffWarning.setVisibility(View.GONE);
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.EMERGENCY_CANCEL);
                            long duration = intent.getLongExtra("minutes", 0) * 60;
                            startMainTimerCountDown(duration);
                            colorTimer(ContextCompat.getColor(contextForMainContentFragment, R.color.blue_gray_button));
                        }
                        else if(action.equalsIgnoreCase(BivyService.BIVY_ACTION.SIGNON.toString())){
                            // Capture the sign-on date and time
                            long signOnDate = new Date().getTime();
                            // Both values are the current epoch milliseconds. They are stored as
                            // the Bivy sign-on time and date together with the signed-in flag, and
                            // SIGNOFF later resets them to 0.
                            long signOnTime = System.currentTimeMillis(); // Get current time in milliseconds
                            BivyShared bivyShared = new BivyShared(contextForMainContentFragment);
                            new BivyShared(contextForMainContentFragment).setBivySignInProgress(true);
                            bivyShared.saveIsSignIn(true);
                            bivyShared.saveBivySignOnTime(signOnTime);
                            bivyShared.saveBivySignOnDate(signOnDate);
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.SIGNON);
                            enableTimerTextLayout();
                            enableProgress();
                            enablePlayPauseButton();
                            enableCheckInBtn();
                            disableMotionMark();
                            // The presenter is marked signed on before the rest of the sign-on
                            // redraw, because the ASSIST cases of several update helpers branch on
                            // isSignedOn.
                            mPresenter.setSignedOn(true);
                            mCurrentViewType.setMonitorCenterState(MONITOR_CENTER_STATE.ON);
                            long duration = intent.getLongExtra("minutes", 0) * 60;
                            startMainTimerCountDown(duration);
                            changeSignOffAvailability(true);
                            mBinding.signOffLayout.setEnabled(true);
                            mBinding.signOffLayout.setAlpha(DEFAULT_ALPHA);
                            // Both expiries default to 0 when the broadcast omits them.
                            // handleSignOffWarning passes them to the presenter, and the warning
                            // is shown only in ON or ASSIST when the presenter reports that they
                            // match. The state was set to ON just above, so the state condition
                            // holds here.
                            long safetyTimerExpiration = intent.getLongExtra("safetyExpiry", 0);
                            long signOffTime = intent.getLongExtra("shiftExpiry", 0);
                            handleSignOffWarning(mCurrentViewType.getMonitorCenterState(),safetyTimerExpiration,signOffTime);
                        }
                        else if(action.equalsIgnoreCase(BivyService.BIVY_ACTION.SIGNOFF.toString())){
                            // Sign-off clears the stored signed-in flag and zeroes the stored
                            // sign-on time and date, while the sign-in-progress flag is set to
                            // true in the same way as on sign-on.
                            new BivyShared(contextForMainContentFragment).setBivySignInProgress(true);
                            new BivyShared(contextForMainContentFragment).saveIsSignIn(false);
                            new BivyShared(contextForMainContentFragment).saveBivySignOnTime(0);
                            new BivyShared(contextForMainContentFragment).saveBivySignOnDate(0);
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.SIGNOFF);
                            mPresenter.setSignedOn(false);
                            disableTimer();
                            disableTimerTextLayout();
                            disableProgress();
                            disablePlayPauseButton();
                            disableCheckInBtn();
                            disableMotionMark();
                            mBinding.signOffWarning.setVisibility(View.GONE);
                            // updatePlayPauseButtonImage(SIGNOFF) falls to its default and shows
                            // the stop icon, and this line then replaces it with the run icon.
                            mBinding.playPauseButton.setImageResource(R.drawable.icon_run);
                            // INVISIBLE keeps the dash's space in the layout, unlike the GONE used
                            // elsewhere for the dash.
                            if (mBinding.dash.getVisibility() == View.VISIBLE) {
                                mBinding.dash.setVisibility(View.INVISIBLE);
                            }
                            changeSignOffAvailability(false);
                            // A value of 0 blanks both fields: the time gets the empty string
                            // resource and the date an empty string.
                            fillBivySignOffTime(0);
                            fillBivySignOffDate(0);

                        }
                        else if(action.equalsIgnoreCase(BivyService.BIVY_ACTION.CONNECTED.toString())){
                            // On (re)connection, the fragment's current monitor state is written
                            // to BivyShared, so the later CHECK_IN and POSITIONAL_CHECK_IN
                            // branches can test it.
                            settingCurrentAction();
                        }


                        else if(action.equalsIgnoreCase(BivyService.BIVY_ACTION.CHECK_IN.toString())){
                            // A check-in hides the motion mark and whitens the timer. Unless the
                            // stored state is EMERGENCY, the countdown restarts: in HAZARD from
                            // "hminutes", otherwise from "minutes". For example, with HAZARD
                            // stored and hminutes 15, the display restarts at 00:15:00.
                            disableMotionMark();
                            mBinding.signOffWarning.setVisibility(View.GONE);
                            colorTimer(ContextCompat.getColor(contextForMainContentFragment, android.R.color.white));
                            if (!new BivyShared(contextForMainContentFragment).getCurrentState().equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY.toString())) {
                                if (new BivyShared(contextForMainContentFragment).getCurrentState().equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD.toString())) {
                                    long hduration = intent.getLongExtra("hminutes", 0) * 60;
                                    startMainTimerCountDown(hduration);
                                } else {
                                    long duration = intent.getLongExtra("minutes", 0) * 60;
                                    startMainTimerCountDown(duration);
                                }
                            }
                        } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.POSITIONAL_CHECK_IN.toString())) {
                            // A positional check-in follows the same restart rule as CHECK_IN, but
                            // it shows the motion mark instead of hiding it and leaves the timer
                            // colour as it was.
                            enableMotionMark();
                            if (!new BivyShared(contextForMainContentFragment).getCurrentState().equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY.toString())) {
                                if (new BivyShared(contextForMainContentFragment).getCurrentState().equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD.toString())) {
                                    long hduration = intent.getLongExtra("hminutes", 0) * 60;
                                    startMainTimerCountDown(hduration);
                                } else {
                                    long duration = intent.getLongExtra("minutes", 0) * 60;
                                    startMainTimerCountDown(duration);
                                }
                            }
                        }
                        else if(action.equalsIgnoreCase(BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER.toString())){
                            // Enabling the safety timer redraws the same controls as sign-on, but
                            // it stores no sign-on time or date and does not recompute the
                            // sign-off warning.
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER);
                            enableTimerTextLayout();
                            enableProgress();
                            enablePlayPauseButton();
                            enableCheckInBtn();
                            disableMotionMark();
                            mPresenter.setSignedOn(true);
                            mCurrentViewType.setMonitorCenterState(MONITOR_CENTER_STATE.ON);
                            long duration = intent.getLongExtra("minutes", 0) * 60;
                            startMainTimerCountDown(duration);
                            changeSignOffAvailability(true);
                            mBinding.signOffLayout.setEnabled(true);
                            mBinding.signOffLayout.setAlpha(DEFAULT_ALPHA);
                        }
                        else if(action.equalsIgnoreCase(BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER.toString())){
                            // Disabling the safety timer stops the Bivy timers and dims the timer
                            // text, but keeps progress, play/pause and check-in enabled and the
                            // presenter signed on, so the timer can be enabled again.
                            updatePlayPauseButtonImage(BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER);
                            disableTimer();
                            disableTimerTextLayout();
                            enableProgress();
                            enablePlayPauseButton();
                            enableCheckInBtn();
                            disableMotionMark();
                            mPresenter.setSignedOn(true);
                            changeSignOffAvailability(true);
                        }

                    }

                    @Override
                    public void notStarted() {

                    }
                });


            }
        }
    };

    /**
     * Shows a one-button dialog for each "reminder" broadcast, titled and worded from its "title"
     * and "message" extras. Nothing is shown while the activity is finishing, and any exception
     * while building the dialog is logged instead of shown.
     */
    private BroadcastReceiver listenerForReminder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!getActivity().isFinishing()) {
                    // The layout is inflated with no parent, because the AlertDialog provides its
                    // own container once setView is called.
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_alert_dialog, null);
                    TextView titleView = dialogView.findViewById(R.id.customDialogTitle);
                    TextView messageView = dialogView.findViewById(R.id.customDialogMessage);
                    TextView okButton = dialogView.findViewById(R.id.customDialogButton2);
                    titleView.setText(intent.getStringExtra("title"));
                    messageView.setText(intent.getStringExtra("message"));
                    okButton.setText("Okay");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    AlertDialog alertDialog = builder.create();
                    // The single button only dismisses the dialog. The reminder has no other
                    // action.
                    okButton.setOnClickListener(v -> alertDialog.dismiss());
                    alertDialog.show();
                }
            } catch (Exception e) {
                Log.e("BroadcastReceiver", "An error occurred while creating the dialog", e);
            }
        }
    };

    /**
     * Throttle state for the SAFETY_ENABLE_DISABLE retries in mBivyRetryReceiver. Nothing else
     * reads or writes it, so it is touched only from that receiver's onReceive.
     */
    private boolean isActionProcessing = false;
    private long lastActionTime = 0;

    /**
     * Replays Bivy sends that need a retry, and only while BivyConnection reports a connection. A
     * MONITORING_ON retry, when the service's monitor state is "ON", repeats a check-in. A
     * SAFETY_ENABLE_DISABLE retry resends the enable or disable after showing the sending dialog.
     */
    private BroadcastReceiver mBivyRetryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (BivyConnection.getObject().isBivyConnected() && action != null
                    && action.contains("MONITORING_ON") && "ON".equals(SafetyLinkService.strMonitorState)) {
                Log.d(TAG, "BivyRetry-Received intent action: CHECK-IN");
                Log.d(TAG, "BivyRetry-Action is to start check in");
                // onCheckInClick never reads its view argument, so null is enough. The call still
                // returns early when the presenter is not signed on.
                onCheckInClick(null);
            } else if (BivyConnection.getObject().isBivyConnected() && action != null
                    && action.contains("SAFETY_ENABLE_DISABLE")) {
                Log.d(TAG, "BivyRetry-Received intent action: " + action);
                // Example: a retry at t=0 sends and locks. A retry at t=30 s is dropped because
                // the lock is still held. At t=61 s the difference reaches 60000 ms, the lock is
                // released and the retry sends again, setting the lock anew.
                long currentTime = System.currentTimeMillis();
                // Release the processing lock once the delay has passed
                if (currentTime - lastActionTime >= ACTION_DELAY_MILLIS) {
                    isActionProcessing = false;
                }
                if (isActionProcessing) {
                    return;
                }
                // "actionToken" defaults to 0. Any token other than the disable prompt, a missing
                // token included, is treated as a request to enable.
                if (intent.getIntExtra("actionToken", 0) == SafetyTimerImpl.PROMPT_AREYOUSURE_DISABLE_SAFETY) {
                    Log.d(TAG, "BivyRetry-Action is to start disabling safety timer");
                    showBivyDialog("Bivy", "Disabling Safety Timer..", BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER);
                    Log.d(TAG, "Bivy-showBivyDialog-Disabling Safety Timer..");
                    BivyConnection.getObject().sendBivyEnableOrDisableSafetyTimerData(context, false);
                } else {
                    Log.d(TAG, "BivyRetry-Action is to start enabling safety timer");
                    showBivyDialog("Bivy", "Enabling Safety Timer..", BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER);
                    Log.d(TAG, "Bivy-showBivyDialog-Enabling Safety Timer..");
                    BivyConnection.getObject().sendBivyEnableOrDisableSafetyTimerData(context, true);
                }
                isActionProcessing = true;
                lastActionTime = currentTime;
            }
        }
    };

    /**
     * Shows the waiting icon and records the action name in BivyDataSending. It also replaces the
     * handler field with a new Handler on the calling thread's looper, which is the main looper
     * when called from the delayed runnable.
     */
    private void showWaitingBivyMsgIcon(String bivyAction) {
        handler = new Handler();
        waitingBivyMsgIcon.setImageResource(R.drawable.ic_waiting_bivy);
        waitingBivyMsgIcon.setVisibility(View.VISIBLE);
        BivyDataSending.setLastActionTypeName(bivyAction);
    }

    /**
     * Disables both the check-in layout and the button itself and marks them with a grey icon. The
     * alpha stays at full strength, so only the icon colour shows the change.
     */
    private void disableCheckInBtn() {
        mBinding.checkinLayout.setAlpha(DEFAULT_ALPHA);
        mBinding.checkinLayout.setEnabled(false);
        mBinding.checkIn.setEnabled(false);
        Drawable drawable = getDecoratedDrawable(getActivity(), R.drawable.ic_mode_normal, R.color.blue_gray_button);
        mBinding.checkIn.setImageDrawable(drawable);
    }

    /**
     * Turns the check-in layout and button back on with the green normal icon used for an active
     * Bivy sign-on.
     */
    private void enableCheckInBtn() {
        mBinding.checkinLayout.setAlpha(DEFAULT_ALPHA);
        mBinding.checkinLayout.setEnabled(true);
        mBinding.checkIn.setEnabled(true);
        Drawable drawable = getDecoratedDrawable(getActivity(), R.drawable.ic_mode_normal, R.color.indicator_green);
        mBinding.checkIn.setImageDrawable(drawable);
    }

    /**
     * runOnUiThread runs the change at once on the UI thread and posts it from any other thread.
     * Nothing happens while the fragment is detached.
     */
    private void disableMotionMark() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> mBinding.motionMark.setVisibility(View.GONE));
        }
    }

    private void enableMotionMark() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> mBinding.motionMark.setVisibility(View.VISIBLE));
        }
    }

    /**
     * Copies the monitor state into BivyShared as the matching Bivy action: HAZARD, ASSIST and
     * EMERGENCY map to themselves, ON to SIGNON and DISABLED to SIGNOFF. OFF and every other state
     * leave the stored value unchanged.
     */
    private void settingCurrentAction() {
        MONITOR_CENTER_STATE monitor_center_state = mCurrentViewType.getMonitorCenterState();
        switch (monitor_center_state) {
            case HAZARD:
                new BivyShared(contextForMainContentFragment).setCurrentState(BivyService.BIVY_ACTION.HAZARD);
                break;
            case ASSIST:
                new BivyShared(contextForMainContentFragment).setCurrentState(BivyService.BIVY_ACTION.ASSIST);
                break;
            case EMERGENCY:
                new BivyShared(contextForMainContentFragment).setCurrentState(BivyService.BIVY_ACTION.EMERGENCY);
                break;
            case ON:
                new BivyShared(contextForMainContentFragment).setCurrentState(BivyService.BIVY_ACTION.SIGNON);
                break;
            case DISABLED:
                new BivyShared(contextForMainContentFragment).setCurrentState(BivyService.BIVY_ACTION.SIGNOFF);
                break;
            case OFF:
                break;
            default:
                break;
        }
    }

    /**
     * At most one of these two runs at a time. startMainTimerCountDown cancels both before
     * starting a countdown, and a count-up is created only when a countdown finishes.
     */
    private CountDownTimer countDownTimer;
    private CountUpTimer countUpTimer;

    /**
     * Counts down from the given number of seconds, one tick per second. Each tick draws hh:mm:ss
     * only while Bivy is started, and otherwise cancels the countdown. When it reaches zero, the
     * timer turns red and counts up.
     */
    private void startMainTimerCountDown(long timeLeftInSeconds) {

        // Cancel any existing timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (countUpTimer != null) {
            countUpTimer.cancel();
        }

        // Seconds become milliseconds for CountDownTimer. For example, 1800 s becomes 1,800,000 ms
        // with a 1000 ms tick.
        countDownTimer = new CountDownTimer(timeLeftInSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

                new ConnectionSelector().isBivyStarted(contextForMainContentFragment, new ConnectionSelector.BivyStartedCallback() {
                    @Override
                    public void started() {
                        // Example: 3,725,000 ms gives hours 1, minutes 62 - 60 = 2 and seconds
                        // 3725 - 120 - 3600 = 5, drawn through the timer_time_format resource.
                        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(hours);
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours);

                        // The dash is hidden while counting down and shown while counting up, so
                        // its presence marks time past expiry.
                        mBinding.dash.setVisibility(View.GONE);
                        mBinding.hours.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), hours));
                        mBinding.minutes.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), minutes));
                        mBinding.seconds.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), seconds));
                    }

                    @Override
                    public void notStarted() {
                        // If Bivy stops, the countdown cancels itself on its next tick, and the
                        // digits keep their last value.
                        countDownTimer.cancel();
                    }
                });
            }

            public void onFinish() {
                // Start count up method
                colorTimer(ContextCompat.getColor(contextForMainContentFragment, R.color.tab_emergency_selected));
                // 72 hours is 259,200,000 ms, which still fits in an int. Each tick receives the
                // elapsed seconds since expiry.
                countUpTimer = new CountUpTimer(72 * 60 * 60 * 1000) { // 72 hours in milliseconds
                    @Override
                    public void onTick(int second) {
                        new ConnectionSelector().isBivyStarted(contextForMainContentFragment, new ConnectionSelector.BivyStartedCallback() {
                            @Override
                            public void started() {

                                // Example: second 4000 gives 1 hour, 66 - 60 = 6 minutes and 4000
                                // - 360 - 3600 = 40 seconds.
                                long hours = TimeUnit.SECONDS.toHours(second);
                                long minutes = TimeUnit.SECONDS.toMinutes(second) - TimeUnit.HOURS.toMinutes(hours);
                                long seconds = TimeUnit.SECONDS.toSeconds(second) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours);

                                mBinding.dash.setVisibility(View.VISIBLE);
                                mBinding.hours.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), hours));
                                mBinding.minutes.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), minutes));
                                mBinding.seconds.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), seconds));
                            }

                            @Override
                            public void notStarted() {
                                // Stops the count-up as soon as a tick finds Bivy no longer
                                // started.
                                countUpTimer.cancel();
                            }
                        });


                    }
                };
                countUpTimer.start();
            }
        };
        countDownTimer.start();
    }

    /**
     * Stops whichever Bivy timer is running and writes the empty-time placeholder to all three
     * digit fields. The ViewType overload of the same name only redraws.
     */
    private void disableTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countUpTimer != null) {
            countUpTimer.cancel();
        }
        mBinding.hours.setText(contextForMainContentFragment.getString(R.string.time_empty));
        mBinding.minutes.setText(contextForMainContentFragment.getString(R.string.time_empty));
        mBinding.seconds.setText(contextForMainContentFragment.getString(R.string.time_empty));
    }

    /**
     * Splits a duration in seconds into hours, minutes and seconds without starting a timer. For
     * example, 90 is drawn as 0, 1 and 30.
     */
    private void updateBivyTimer(long duration) {

        long hours = TimeUnit.SECONDS.toHours(duration);
        long minutes = TimeUnit.SECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.SECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours);

        mBinding.hours.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), hours));
        mBinding.minutes.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), minutes));
        mBinding.seconds.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), seconds));

    }

    /**
     * The three receivers stay registered from here until onDestroy, longer than the view lasts,
     * which is why the Bivy receiver checks for a binding. Without a stored login, forceLogout
     * runs, the presenter is not bound and no listeners are added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listener, new IntentFilter("bivy"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listenerForReminder, new IntentFilter("reminder"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBivyRetryReceiver, new IntentFilter("bivyRetry"));
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);

        final String userLogin = getUserLogin();
        if (userLogin != null) {
            // The user's options are read once here. A configuration change made later needs a new
            // fragment before it shows.
            mAppOptions = mConfigurationRepository.getUserConfig(userLogin).getOptions();
            mPresenter.bind(this);
            addListeners();
        }
    }

    /**
     * ViewType is stored as a Serializable and restored in onCreateView, so the screen comes back
     * in its last state after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_VIEW_TYPE, mCurrentViewType);
    }

    /**
     * A missing or empty stored login counts as logged out: forceLogout runs and null is returned,
     * so the caller skips setting up the presenter.
     */
    private String getUserLogin() {
        String userLogin = userSharedPreferences.getString(UserOptions.USER_LOGIN, "");
        if (TextUtils.isEmpty(userLogin)) {
            forceLogout();
            userLogin = null;
        }
        return userLogin;
    }

    /**
     * Only a BaseMainActivity host can log out. Under any other host, or when detached, nothing
     * happens.
     */
    private void forceLogout() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof BaseMainActivity) {
            ((BaseMainActivity) activity).logout();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and the receivers of onCreate removed before super.onDestroy().
        // removeListeners runs even if addListeners was skipped for a missing login.
        Utils.dismissDialogs(dialog);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(listener);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(listenerForReminder);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mBivyRetryReceiver);
        super.onDestroy();
        removeListeners();
        mPresenter.unbind();
    }

    /**
     * This field is static, so all instances share one binding. It is null from onDestroyView
     * until the next onCreateView; the Bivy receiver skips its work and the Bivy timers are
     * cancelled in that window.
     */
    private static FragmentContentMainBinding mBinding;
    /**
     * Replaced by showWaitingBivyMsgIcon each time it runs.
     */
    private Handler handler;

    /**
     * Inflates a new binding, first draws a DISABLED/NORMAL screen so every widget starts in a
     * known state, then applies the saved ViewType or the presenter's disabled one. The second
     * redraw happens only if that type differs from the first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mCurrentViewType = null;
        mBinding = FragmentContentMainBinding.inflate(inflater, container, false);

        // Always redraws, because mCurrentViewType was cleared two steps above.
        handleTimerTypeChange(new ViewType(MONITOR_CENTER_STATE.DISABLED, TIMER_TYPE.NORMAL));
        // The icon belongs to the activity's layout, not to this fragment's binding.
        waitingBivyMsgIcon = getActivity().findViewById(R.id.waiting_bivy_msg_icon);
        spinnerAdapter = new CustomSimpleAdapter<>(contextForMainContentFragment, android.R.layout.simple_spinner_dropdown_item, generateHazardTimeItems());
        mBinding.hazardSpinner.setAdapter(spinnerAdapter);

        ViewType viewType = null;
        if (savedInstanceState != null) {
            viewType = (ViewType) savedInstanceState.getSerializable(EXTRA_VIEW_TYPE);
        }
        // With no saved state, or no ViewType in it, the presenter's disabled ViewType is used.
        handleTimerTypeChange(viewType == null ? mPresenter.getViewTypeForDisabled() : viewType);
        // fillUserData reads mCurrentViewType, so it has to run after a ViewType has been applied.
        fillUserData();
        setupListeners();

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Bivy countdown and count-up write to the binding, so they end with the view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countUpTimer != null) {
            countUpTimer.cancel();
        }
        mBinding = null;
    }

    /**
     * Connects each control to its handler here, because a new binding from onCreateView carries
     * no listeners.
     */
    private void setupListeners() {
        mBinding.playPauseButton.setOnClickListener(this::onPlayPauseClicked);
        mBinding.timerTextLayout.setOnClickListener(this::onTimerLayoutClicked);
        mBinding.locationLayout.setOnClickListener(this::onLocationLayoutClick);
        mBinding.signOffLayout.setOnClickListener(this::onSignOffTimeClick);
        mBinding.checkinLayout.setOnClickListener(this::onCheckInClick);
        mBinding.hazardSpinner.setOnItemSelectedListener(this);
    }

    private void enableAllLayout() {
        mBinding.playPauseButton.setEnabled(true);
        mBinding.playPauseButton.setImageAlpha(1);

        mBinding.timerTextLayout.setEnabled(true);
        mBinding.timerTextLayout.setAlpha(DEFAULT_ALPHA);

        mBinding.locationLayout.setEnabled(true);
        mBinding.locationLayout.setAlpha(DEFAULT_ALPHA);

        mBinding.signOffLayout.setEnabled(true);
        mBinding.signOffLayout.setAlpha(DEFAULT_ALPHA);

        mBinding.checkinLayout.setEnabled(true);
        mBinding.checkinLayout.setAlpha(DEFAULT_ALPHA);

        mBinding.hazardSpinner.setEnabled(true);
        mBinding.hazardSpinner.setAlpha(DEFAULT_ALPHA);
    }

    /**
     * Dims every control to half strength and disables it except check-in, which stays enabled at
     * full alpha. The play/pause image alpha uses the 0 to 255 scale, where 128 is about half.
     */
    private void disableAllLayout() {
        mBinding.playPauseButton.setEnabled(false);
        mBinding.playPauseButton.setImageAlpha(128);
        mBinding.timerTextLayout.setEnabled(false);
        mBinding.timerTextLayout.setAlpha(DISABLED_LABEL_ALPHA);
        mBinding.locationLayout.setEnabled(false);
        mBinding.locationLayout.setAlpha(DISABLED_LABEL_ALPHA);
        mBinding.signOffLayout.setEnabled(false);
        mBinding.signOffLayout.setAlpha(DISABLED_LABEL_ALPHA);
        mBinding.checkinLayout.setEnabled(true);
        mBinding.checkinLayout.setAlpha(DEFAULT_ALPHA);
        mBinding.hazardSpinner.setEnabled(false);
        mBinding.hazardSpinner.setAlpha(DISABLED_LABEL_ALPHA);

    }

    /**
     * The labels come from user preferences through HazardTimerUtils. The method is protected, so
     * a subclass can supply its own list.
     */
    protected List<String> generateHazardTimeItems() {
        return HazardTimerUtils.generateHazardTimeItems(userSharedPreferences);
    }

    /**
     * Reloads the sign-off time, date and location from preferences on each start, so values saved
     * while another screen was in front appear here.
     */
    @Override
    public void onStart() {
        super.onStart();
        fillUserData();
    }

    /**
     * Rebuilds the hazard spinner in place on the existing adapter. When signed on, the sign-off
     * layout is enabled at full alpha even if a disable elsewhere dimmed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        spinnerAdapter.clear();
        spinnerAdapter.addAll(generateHazardTimeItems());
        spinnerAdapter.notifyDataSetChanged();
        if (mPresenter.isSignedOn()) {
            mBinding.signOffLayout.setEnabled(true);
            mBinding.signOffLayout.setAlpha(DEFAULT_ALPHA);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Registers this fragment for presenter UI updates, user data changes, safety time clicks and
     * sign-off overdue changes. It runs only in onCreate with a login, and removeListeners undoes
     * it in onDestroy.
     */
    private void addListeners() {
        mPresenter.addUIUpdatesListener(this);
        mPresenter.addUserDataUpdatesListener(this);
        mPresenter.addSafetyTimeClickListener(this);
        mPresenter.addSignOffOverdueStatusObserver(this);
    }

    private void removeListeners() {
        mPresenter.removeUIUpdatesListener(this);
        mPresenter.removeUserDataUpdatesListener(this);
        mPresenter.removeSafetyTimeClickListener(this);
        mPresenter.removeSignOffOverdueStatusObserver(this);
    }

    private void onPlayPauseClicked(final View view) {
        mPresenter.safetyTimerClicked(view);
    }

    /**
     * In HAZARD, tapping the timer opens the hazard duration dropdown. In any other state the tap
     * toggles the timer, but only if the presenter allows it.
     */
    private void onTimerLayoutClicked(final View view) {
        if (mCurrentViewType.getMonitorCenterState() == MONITOR_CENTER_STATE.HAZARD) {
            mBinding.hazardSpinner.performClick();
        } else {
            if (isTimerCanBeDisabled()) {
                mPresenter.safetyTimerClicked(view);
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Replaces the shared static context with this fragment's context on every attach.
        contextForMainContentFragment = getContext();
    }

    /**
     * A time of 0 means no sign-off time is set, and the field shows the empty string resource.
     */
    @Override
    public void fillSignOffTime(long timeMs) {
        if (timeMs == 0) {
            mBinding.signOffTime.setText(contextForMainContentFragment.getString(R.string.empty));
        } else {
            mBinding.signOffTime.setText(UtilitiesTime.formatTime(timeMs, false, contextForMainContentFragment));
        }
    }

    /**
     * Formats whatever it receives, 0 included. The Bivy variant below blanks the date for 0
     * instead.
     */
    @Override
    public void fillSignOffDate(long timeMs) {
        mBinding.signOffDate.setText(UtilitiesTime.formatDate(timeMs, contextForMainContentFragment));
    }

    public void fillBivySignOffTime(long timeMs) {
        if (timeMs == 0) {
            mBinding.signOffTime.setText(contextForMainContentFragment.getString(R.string.empty));
        } else {
            mBinding.signOffTime.setText(UtilitiesTime.formatTime(timeMs, false, contextForMainContentFragment));
        }
    }

    /**
     * On the Bivy path 0 means no sign-off, so the date is cleared instead of formatting epoch
     * zero.
     */
    public void fillBivySignOffDate(long timeMs) {
        if (timeMs == 0) {
            mBinding.signOffDate.setText("");
        } else {
            mBinding.signOffDate.setText(UtilitiesTime.formatDate(timeMs, contextForMainContentFragment));
        }
    }

    @Override
    public void fillManualLocation(final String location) {
        mBinding.locationAddress.setText(location);
    }

    /**
     * Asks the presenter whether the timer may be turned off. The answer gates both the timer-text
     * tap and whether enablePlayPauseButton really enables the button.
     */
    private boolean isTimerCanBeDisabled() {
        return mPresenter.disableTimerAllowed();
    }


    /**
     * Only a disable is acted on, by redrawing for the given ViewType. When enabled is true
     * nothing changes here.
     */
    @Override
    public void updateUISafetyTimerEnabledState(boolean enabled, ViewType viewType) {
        if (!enabled) {
            disableTimer(viewType);
        }
    }

    /**
     * This snack bar is posted to the UI thread. The other snack bar methods below call
     * tryToDisplaySnackBar directly on the caller's thread.
     */
    @Override
    public void showSnackBar(String message) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                tryToDisplaySnackBar(message, getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
            });
        }

    }

    @Override
    public void showEmptyCommentsError() {
        tryToDisplaySnackBar(getString(R.string.empty_comments_error), getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    @Override
    public void showEmptyLocationError() {
        tryToDisplaySnackBar(contextForMainContentFragment.getString(R.string.manual_location_required), getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    /**
     * The message template is filled with the sign-off timer and hazard timer names, each in
     * 10-code or plain form depending on the presenter.
     */
    @Override
    public void showExtendSignOffMessage() {
        tryToDisplaySnackBar(String.format(contextForMainContentFragment.getString(R.string.hazard_sign_off_extend), MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(mPresenter.is10CodesAvailable()), MONITOR_CENTER_STATE.HAZARD_TIMER.toString(mPresenter.is10CodesAvailable())), getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }


    /**
     * The title names a check-in for MONITORING_ON and uses the action's label otherwise. The
     * dialog is kept in a field so onDestroy can dismiss it, and the user's answer comes back
     * through onDialogResult with token 1.
     */
    @Override
    public void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE actionType, String result) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (null != contextForMainContentFragment) {
                    String title = String.format(contextForMainContentFragment.getString(R.string.send_request_error), actionType == CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_ON ? contextForMainContentFragment.getString(R.string.check_in) : actionType.label);
                    dialog = new Dialog_YesNoOK(MainContentFragment.this, contextForMainContentFragment);
                    dialog.adviseUser(title, result, Dialog_YesNoOK.DialogType.OK, 1, actionType);
                }
            });

        }
    }


    @Override
    public void onCheckInClicked() {
        tryToDisplaySnackBar(contextForMainContentFragment.getString(R.string.checkin_sent), getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    @Override
    public void showSnackBarNotification(String message) {
        tryToDisplaySnackBar(message, getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    /**
     * The dash, both colons and the three digit fields always share one colour.
     */
    private void colorTimer(int color) {
        mBinding.dash.setTextColor(color);
        mBinding.hours.setTextColor(color);
        mBinding.colon1.setTextColor(color);
        mBinding.minutes.setTextColor(color);
        mBinding.colon2.setTextColor(color);
        mBinding.seconds.setTextColor(color);
    }

    /**
     * Sizes are raw pixels, matching getDimensionPixelSize in the two size helpers.
     */
    private void setTimerSize(float size) {
        mBinding.dash.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mBinding.hours.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mBinding.colon1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mBinding.minutes.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mBinding.colon2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mBinding.seconds.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * The overdue flag always goes to the presenter, but the labels are recoloured only when a
     * sign-off time is set, meaning it is non-zero.
     */
    @Override
    public void onSignOffOverdueStatusChanged(final boolean isOverdue) {
        mPresenter.setSignOffOverdue(isOverdue);
        if (mPresenter.getSignOffTimeMs() != 0) {
            updateSignOffTimerColor(isOverdue);
        }
    }

    /**
     * Sign-off labels turn the emergency colour when overdue and grey otherwise. The change runs
     * on the UI thread and is skipped while detached or without a context.
     */
    private void updateSignOffTimerColor(final boolean isOverdue) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (null != contextForMainContentFragment)
                    setSignOffLabelsTextColor(ContextCompat.getColor(contextForMainContentFragment, isOverdue ? R.color.tab_emergency_selected : R.color.blue_gray_button));
            });
        }

    }

    private void setSignOffLabelsTextColor(final int textColor) {
        mBinding.signOffTime.setTextColor(textColor);
        mBinding.signOffDate.setTextColor(textColor);
    }

    /**
     * Signing on refreshes the stored data, starts the presenter's safety timer and redraws
     * check-in for the current state. Signing off redraws with the presenter's disabled ViewType,
     * blanks the sign-off fields and stops the timer.
     */
    @Override
    public void updateSignedState(final boolean isSignedOn) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (isSignedOn) {
                    fillUserData();
                    mPresenter.startSafetyTimer();
                    handleCheckInButtonState(mCurrentViewType.getMonitorCenterState());
                } else {
                    setViewsDisabled(mPresenter.getViewTypeForDisabled());
                    mPresenter.stopSafetyTimer();
                }
            });
        }

    }

    private void setViewsDisabled(ViewType viewType) {
        disableTimer(viewType);
        mBinding.signOffTime.setText(contextForMainContentFragment.getString(R.string.empty));
        mBinding.signOffDate.setText("");
    }

    /**
     * Despite the name, this only redraws for the given ViewType and does not touch the Bivy
     * timers; the no-argument overload cancels them.
     */
    private void disableTimer(ViewType viewType) {
        handleTimerTypeChange(viewType);
    }

    @Override
    public void onUserDataChanged() {
        fillUserData();
    }

    /**
     * A stored sign-off time of 0 means none, and a missing manual location shows the "none"
     * string. mCurrentViewType must already be set, because the labels and sign-off availability
     * are derived from its state.
     */
    private void fillUserData() {

        long signOffTimeMs = userSharedPreferences.getLong(UserOptions.SIGN_OFF_TIME, 0);
        mPresenter.setSignOffTimeMs(signOffTimeMs);
        updateSignOffTimerColor(mPresenter.isSignOffOverdue());
        fillSignOffTime(signOffTimeMs);
        fillSignOffDate(signOffTimeMs);
        fillManualLocation(userSharedPreferences.getString(UserOptions.MANUAL_LOCATION, contextForMainContentFragment.getString(R.string.none)));
        updateLabels(mCurrentViewType.getMonitorCenterState());
        updateSignOffAvailability(mCurrentViewType.getMonitorCenterState());
    }

    @Override
    public void onPlayPauseButtonClicked(boolean toEnable) {
        new ConnectionSelector().getConnectionSelector(contextForMainContentFragment, new ConnectionSelector.ConnectionCallback() {
            @Override
            public void bivy() {
                // On the Bivy path the toEnable argument is ignored. The stored state decides:
                // "ENABLED" asks to disable, and any other value, including "empty" when no state
                // is stored, asks to enable (SafetyTimerImpl.onClick_SafetyTime reads it the same
                // way).
                String enableDisable = BivyShared.getEnableOrDisableSafetyTimerState(contextForMainContentFragment);
                if (enableDisable != null) {
                    if (enableDisable.equals("ENABLED")) {
                        disableSafetyTime();
                    } else {
                        enableSafetyTime();
                    }
                }
            }

            @Override
            public void internet() {
                // The internet path hands the requested direction to the presenter unchanged.
                mPresenter.playPauseButtonClick(toEnable);
            }
        });
    }

    /**
     * Opens a yes/no confirmation tagged with the disable prompt token. The answer arrives in
     * onDialogResult, which shows the Bivy sending dialog on YES.
     */
    @Override
    public void disableSafetyTime() {
        mPresenter.trackTimerStopButtonClicked();
        String title = String.format(contextForMainContentFragment.getString(R.string.title_disable), ScreenConstants.Codes.SAFETY_TIMER.toString(mPresenter.is10CodesAvailable()));
        String advise = String.format(contextForMainContentFragment.getString(R.string.advise_disable), ScreenConstants.Codes.SAFETY_TIMER.toString(mPresenter.is10CodesAvailable()));
        new Dialog_YesNoOK(this, getActivity()).adviseUser(title, advise, Dialog_YesNoOK.DialogType.YES_NO, SafetyTimerImpl.PROMPT_AREYOUSURE_DISABLE_SAFETY, null);

    }

    /**
     * Same as disableSafetyTime, with the enable texts and the enable prompt token.
     */
    @Override
    public void enableSafetyTime() {
        // start safety timer
        mPresenter.trackTimerStartButtonClicked();
        String title = String.format(contextForMainContentFragment.getString(R.string.title_enable), ScreenConstants.Codes.SAFETY_TIMER.toString(mPresenter.is10CodesAvailable()));
        String advise = String.format(contextForMainContentFragment.getString(R.string.advise_enable), ScreenConstants.Codes.SAFETY_TIMER.toString(mPresenter.is10CodesAvailable()));
        new Dialog_YesNoOK(this, getActivity()).adviseUser(title, advise, Dialog_YesNoOK.DialogType.YES_NO, SafetyTimerImpl.PROMPT_AREYOUSURE_ENABLE_SAFETY, null);
    }

    /**
     * The presenter always handles the answer first. On YES to either safety timer prompt, the
     * Bivy path also shows the matching non-cancelable sending dialog, and the internet path adds
     * nothing here.
     */
    @Override
    public void onDialogResult(final int answer, final int token, Context activityContext, CalAMP_Constants.ALONE_ACTION_TYPE actionType) {
        mPresenter.onDialogResult(answer, token, activityContext);
        if (answer == Dialog_YesNoOK.YES_CLICKED) {
            if (token == SafetyTimerImpl.PROMPT_AREYOUSURE_DISABLE_SAFETY) {
                new ConnectionSelector().getConnectionSelector(activityContext, new ConnectionSelector.ConnectionCallback() {
                    @Override
                    public void bivy() {
                        showBivyDialog("Bivy", "Disabling Safety Timer..", BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER);
                        Log.d(TAG, "Bivy-showBivyDialog-Disabling Safety Timer..");
                    }

                    @Override
                    public void internet() {

                    }
                });
            }
            if (token == SafetyTimerImpl.PROMPT_AREYOUSURE_ENABLE_SAFETY) {
                new ConnectionSelector().getConnectionSelector(activityContext, new ConnectionSelector.ConnectionCallback() {
                    @Override
                    public void bivy() {
                        showBivyDialog("Bivy", "Enabling Safety Timer..", BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER);
                        Log.d(TAG, "Bivy-showBivyDialog-Enabling Safety Timer..");
                    }

                    @Override
                    public void internet() {

                    }
                });
            }
        }
    }

    /**
     * Opens the manual location screen with the current address. The edited address comes back
     * through onActivityResult under REQ_ADD_LOCATION, and the presenter is told the main screen
     * was left.
     */
    private void onLocationLayoutClick(final View view) {
        final Bundle data = new Bundle();
        data.putString("location", mBinding.locationAddress.getText().toString());
        startActivityForResult(NavigationControllerActivity.getIntentToShowFragment(contextForMainContentFragment, ManualLocationFragment.class, data), REQ_ADD_LOCATION);
        mPresenter.onMainScreenLeft();
        mPresenter.trackManualLocationClicked();
    }

    private void onSignOffTimeClick(final View view) {
        openSignOffForm(false);
    }

    /**
     * The selected label is turned into a duration by HazardTimerUtils, and the label is rebuilt
     * so the hazard timer title shows the new minutes. A Spinner also reports its initial
     * selection after layout, so this can run without a tap.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String selectedItem = mBinding.hazardSpinner.getItemAtPosition(pos).toString();
        mPresenter.onHazardDurationUpdate(HazardTimerUtils.getValueFromHazardTime(selectedItem));
        updateLabels(mCurrentViewType.getMonitorCenterState());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only an OK result for the location request with data is applied, and its "locationAdded"
     * extra replaces the address text.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_ADD_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            mBinding.locationAddress.setText(data.getStringExtra("locationAdded"));
        }
    }

    /**
     * Max, progress and secondary progress all set to 100 draw a full ring.
     */
    public void resetProgress() {
        setProgress(100, 100, 100);
    }

    /**
     * Blanks the digits only when Bivy is not started. On the Bivy path the digits belong to the
     * Bivy timers and to disableTimer().
     */
    public void resetTimeViews() {
        new ConnectionSelector().isBivyStarted(contextForMainContentFragment, new ConnectionSelector.BivyStartedCallback() {
            @Override
            public void notStarted() {
                mBinding.hours.setText(contextForMainContentFragment.getString(R.string.time_empty));
                mBinding.minutes.setText(contextForMainContentFragment.getString(R.string.time_empty));
                mBinding.seconds.setText(contextForMainContentFragment.getString(R.string.time_empty));
            }

            @Override
            public void started() {

            }
        });
    }

    @Override
    public void setProgress(final int timerMax, final int progress, final int secondaryProgress) {
        mBinding.circularProgressbar.setMax(timerMax);
        mBinding.circularProgressbar.setProgress(progress);
        mBinding.circularProgressbar.setSecondaryProgress(secondaryProgress);
    }

    /**
     * The presenter's tick is drawn only when Bivy is not started, so it never overwrites the Bivy
     * countdown. For example, 3661 s is drawn as 1, 1 and 1.
     */
    @Override
    public void updateTimeViews(final long timerInSeconds) {
        new ConnectionSelector().isBivyStarted(contextForMainContentFragment, new ConnectionSelector.BivyStartedCallback() {
            @Override
            public void notStarted() {
                long hours = TimeUnit.SECONDS.toHours(timerInSeconds);
                long minutes = TimeUnit.SECONDS.toMinutes(timerInSeconds) - TimeUnit.HOURS.toMinutes(hours);
                long seconds = TimeUnit.SECONDS.toSeconds(timerInSeconds) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours);


                mBinding.hours.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), hours));
                mBinding.minutes.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), minutes));
                mBinding.seconds.setText(String.format(Locale.getDefault(), contextForMainContentFragment.getString(R.string.timer_time_format), seconds));
            }

            @Override
            public void started() {

            }
        });
    }


    /**
     * A ViewType equal to the current one is ignored. Otherwise every dependent widget is redrawn
     * from it: dash, colour, size, control availability, labels, play/pause icon, ring, sign-off,
     * check-in and motion mark.
     */
    @Override
    public void handleTimerTypeChange(final ViewType viewType) {
        if ((mCurrentViewType == null || !mCurrentViewType.equals(viewType))) { // if it's the first call or View Type differs from the current view type
            Timber.tag("handleTimerTypeChange").i(viewType.getMonitorCenterState().name() + "," + viewType.getTimerType().name());
            synchronized (messageLock) {
                mCurrentViewType = viewType;
                updateDashVisibility(mCurrentViewType.getTimerType());
                updateTimerColor(mCurrentViewType);
                updateTimerSize(mCurrentViewType.getTimerType());
                updateTimerAvailability(mCurrentViewType);
                updateLabels(mCurrentViewType.getMonitorCenterState());
                updatePlayPauseButtonImage(mCurrentViewType);
                updateProgressDrawable(mCurrentViewType);
                updateSignOffAvailability(mCurrentViewType.getMonitorCenterState());
                handleCheckInButtonState(mCurrentViewType.getMonitorCenterState());
                updateMotionMarkVisibility(mCurrentViewType.getSafetyTimerMode());
            }
        }
    }

    /**
     * The presenter is marked signed on or off first, because several redraw helpers branch on
     * isSignedOn in the ASSIST state.
     */
    @Override
    public void handleTimerTypeChange(final ViewType viewType, final boolean isSignedOn) {
        mPresenter.setSignedOn(isSignedOn);
        handleTimerTypeChange(viewType);
    }

    /**
     * Opens SignOnFragment in change mode, marked as coming from the main screen, with the flag
     * that says whether the sign-off must be updated. No result is awaited, and onStart reloads
     * the data on return.
     */
    @Override
    public void openSignOffForm(boolean isNeedUpdateSignOff) {
        final Bundle data = new Bundle();
        data.putBoolean("change", true);
        data.putBoolean("From_Main_Content", true);
        data.putBoolean("Is_Need_Update_Sign_Off", isNeedUpdateSignOff);
        startActivity(NavigationControllerActivity.getIntentToShowFragment(contextForMainContentFragment, SignOnFragment.class, data));
        mPresenter.onMainScreenLeft();
        mPresenter.trackSignOffInfoClicked();
    }

    /**
     * On the Bivy path there is no sign-off form, so a confirmation dialog says so instead.
     */
    @Override
    public void openBivySignOffForm() {
        BivyConfirmationDialog confirmationDialog = new BivyConfirmationDialog(getActivity());
        confirmationDialog.setData("Bivy","Sign-off Form not present");
        confirmationDialog.show();
    }

    /**
     * Asks BivyService to send the bytes, tagged with the action name. Hazard and check-in sends
     * also show a non-cancelable sending dialog, and other actions are sent without one.
     */
    @Override
    public void sendToBivy(byte[] data, BivyService.BIVY_ACTION actionType) {
        // code to send data to bivy.
            Intent intent = new Intent(getActivity(), BivyService.class);
            intent.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.SEND_DATA.toString());
            intent.putExtra("bivy_data", data);
            intent.putExtra("bivy_action", actionType.toString());
            getActivity().startService(intent);
            if (actionType.equals(BivyService.BIVY_ACTION.HAZARD)) {
                showBivyDialog("Bivy", "Sending Hazard..", actionType);
                Log.d(TAG, "Bivy-showBivyDialog-Sending Hazard..");
            } else if (actionType.equals(BivyService.BIVY_ACTION.CHECK_IN)) {
                showBivyDialog("Bivy", "Sending Check-In..", actionType);
                Log.d(TAG, "Bivy-showBivyDialog-Sending Check-In..");
            }
    }

    /**
     * The most recent sending dialog. Each showBivyDialog call overwrites the reference to any
     * earlier one.
     */
    private BivyDataSendingDialog bivyDialog;

    /**
     * The dialog cannot be cancelled by the user, so it stays up until dismissBivyDialog is
     * called. Nothing is shown while detached.
     */
    @Override
    public void showBivyDialog(String title, String message, BivyService.BIVY_ACTION actionType) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            bivyDialog = new BivyDataSendingDialog(activity, actionType);
            bivyDialog.setData(title, message);
            bivyDialog.setCancelable(false);
            bivyDialog.show();
        }

    }

    /**
     * Dismisses only a dialog that is still showing, passing the action along.
     */
    public void dismissBivyDialog(BivyService.BIVY_ACTION actionType) {
        if (bivyDialog != null && bivyDialog.isShowing()) {
            bivyDialog.dismiss(actionType);
        }
    }

    /**
     * Taps are ignored until the presenter is signed on. Otherwise the presenter receives the
     * current monitor state to decide what the check-in sends.
     */
    private void onCheckInClick(final View view) {
        if (!mPresenter.isSignedOn()) {
            return;
        }
        mPresenter.onButtonCheckInClicked(mCurrentViewType.getMonitorCenterState());
    }

    /**
     * Bivy counterpart of the warning logic in handleCheckInButtonState. The presenter compares
     * the expiry values taken from the broadcast.
     */
    private void handleSignOffWarning(final MONITOR_CENTER_STATE monitorCenterState, long safetyExpiry, long shiftExpiry) {
        if ((monitorCenterState == MONITOR_CENTER_STATE.ON || monitorCenterState == MONITOR_CENTER_STATE.ASSIST) && mPresenter.isSafetyTimerEqualRemainingTimeUntilSignOffBivy(safetyExpiry, shiftExpiry)) {
            mBinding.signOffWarning.setVisibility(View.VISIBLE);
        } else {
            mBinding.signOffWarning.setVisibility(View.GONE);
        }
    }

    /**
     * The sign-off warning is set on both paths, and before the switch, because
     * getCheckInButtonDrawable reads its visibility for ON and OVER_DUE. The check-in icon and
     * enabled state change only on the non-Bivy path.
     */
    private void handleCheckInButtonState(final MONITOR_CENTER_STATE monitorCenterState) {
        if (getActivity() == null) {
            return;
        }

        mBinding.signOffWarning.setVisibility((monitorCenterState == MONITOR_CENTER_STATE.ON || monitorCenterState == MONITOR_CENTER_STATE.ASSIST) && mPresenter.isSafetyTimerEqualRemainingTimeUntilSignOff() ? View.VISIBLE : View.GONE);


        new ConnectionSelector().isBivyStarted(contextForMainContentFragment, new ConnectionSelector.BivyStartedCallback() {
            @Override
            public void notStarted() {
                switch (monitorCenterState) {
                    case ASSIST:
                        Drawable assistDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_mode_normal);
                        enableCheckInButton();
                        if (assistDrawable != null) {
                            assistDrawable.setColorFilter(getResources().getColor(R.color.indicator_yellow), PorterDuff.Mode.SRC_IN); // Set the tint color
                        }
                        mBinding.checkIn.setImageDrawable(assistDrawable);
                        // Being in ASSIST marks the presenter signed on.
                        mPresenter.setSignedOn(true);
                        break;
                    case HAZARD:
                        Drawable hazardDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.hazard_reset);
                        enableCheckInButton();
                        if (hazardDrawable != null) {
                            hazardDrawable.setColorFilter(getResources().getColor(R.color.indicator_orange), PorterDuff.Mode.SRC_IN); // Set the tint color
                        }
                        mBinding.checkIn.setImageDrawable(hazardDrawable);
                        break;
                    // In ON state, and OVER_DUE, where a check-in answers the overdue timer, the
                    // check-in icon follows the sign-off warning. The enabled state depends on the
                    // check-in user option.
                    case ON:
                    case OVER_DUE:
                        mBinding.checkIn.setImageDrawable(getCheckInButtonDrawable());
                        if (isOkToEnableCheckIn()) {
                            enableCheckInButton();
                        } else {
                            disableCheckInButton();
                        }
                        break;
                    // EMERGENCY marks the presenter signed on and then falls through to the purple
                    // default icon with check-in disabled.
                    case EMERGENCY:
                        mPresenter.setSignedOn(true);
                    default:
                        Drawable normalDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_mode_normal);
                        disableCheckInButton();
                        if (normalDrawable != null) {
                            normalDrawable.setColorFilter(getResources().getColor(R.color.purple_color), PorterDuff.Mode.SRC_IN); // Set the tint color
                        }
                        mBinding.checkIn.setImageDrawable(normalDrawable);
                        break;
                }
            }

            @Override
            public void started() {

            }
        });
    }

    /**
     * The motion mark shows only for MOTION safety timer mode, and the change is posted to the UI
     * thread.
     */
    private void updateMotionMarkVisibility(SafetyTimerMode safetyTimerMode) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> mBinding.motionMark.setVisibility(safetyTimerMode == SafetyTimerMode.MOTION ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * With no options loaded, check-in is treated as not allowed.
     */
    private boolean isOkToEnableCheckIn() {
        return mAppOptions != null ? mAppOptions.getCheckin() : false;
    }

    private void disableCheckInButton() {
        mBinding.checkinLayout.setAlpha(DEFAULT_ALPHA);
        mBinding.checkinLayout.setEnabled(true);
    }

    private void enableCheckInButton() {
        mBinding.checkinLayout.setAlpha(DEFAULT_ALPHA);
        mBinding.checkinLayout.setEnabled(true);
    }

    /**
     * In inactive and alarm states sign-off is made unavailable, but only if not signed on, and is
     * otherwise left as it is. In the other states it is available only with a non-zero sign-off
     * time and the edit-shift-time option, so ON with time 0 is unavailable.
     */
    private void updateSignOffAvailability(final MONITOR_CENTER_STATE monitorCenterState) {
        switch (monitorCenterState) {
            case DISABLED:
            case OFF:
            case HAZARD:
            case MAN_DOWN:
            case HIGH_GAS_EXPOSURE:
            case LOW_GAS_EXPOSURE:
            case SHORT_TERM_GAS_EXPOSURE:
            case TWA_GAS_EXPOSURE:
            case PROXIMITY:
            case PANIC:
                if (!mPresenter.isSignedOn()) {
                    changeSignOffAvailability(false);
                }
                break;
            default:
                if (mAppOptions != null) {
                    final boolean isAvailable = mPresenter.getSignOffTimeMs() != 0 && mAppOptions.getEditShiftTime();
                    changeSignOffAvailability(isAvailable);
                }
                break;
        }
    }

    /**
     * Availability is expressed through clickability and label alpha. The layout's enabled flag is
     * not changed here.
     */
    private void changeSignOffAvailability(final boolean isAvailable) {
        mBinding.signOffLayout.setClickable(isAvailable);
        mBinding.signOffTime.setAlpha(isAvailable ? DEFAULT_ALPHA : DISABLED_LABEL_ALPHA);
        mBinding.signOffDate.setAlpha(isAvailable ? DEFAULT_ALPHA : DISABLED_LABEL_ALPHA);
    }

    /**
     * The ring is orange in HAZARD and the standard drawable otherwise. A STOPPED timer also
     * resets it to a full ring.
     */
    private void updateProgressDrawable(final ViewType viewType) {
        if (null != contextForMainContentFragment)
            mBinding.circularProgressbar.setProgressDrawable(ContextCompat.getDrawable(contextForMainContentFragment, viewType.getMonitorCenterState() == MONITOR_CENTER_STATE.HAZARD ? R.drawable.circular_orange : R.drawable.circular2));
        if (viewType.getTimerType() == TIMER_TYPE.STOPPED) {
            resetProgress();
        }
    }

    /**
     * The run icon offers to start and the stop icon to stop. STOPPED overrides the state, so it
     * shows run; ASSIST shows stop only when signed on, and other active states show stop.
     */
    private void updatePlayPauseButtonImage(final ViewType viewType) {
        if (TIMER_TYPE.STOPPED.equals(viewType.getTimerType())) {
            mBinding.playPauseButton.setImageResource(R.drawable.icon_run);
            return;
        }
        switch (viewType.getMonitorCenterState()) {
            case DISABLED:
            case EMERGENCY:
            case OFF:
                mBinding.playPauseButton.setImageResource(R.drawable.icon_run);
                break;
            case ASSIST:
                mBinding.playPauseButton.setImageResource(mPresenter.isSignedOn() ? R.drawable.icon_stop : R.drawable.icon_run);
                break;
            default:
                mBinding.playPauseButton.setImageResource(R.drawable.icon_stop);
                break;
        }
    }


    /**
     * Bivy variant keyed by action. EMERGENCY and DISABLE_SAFETY_TIMER show run, assist actions
     * follow the signed-on flag, and every other action, SIGNON and HAZARD included, falls to
     * stop.
     */
    private void updatePlayPauseButtonImage(BivyService.BIVY_ACTION actionType) {
        switch (actionType) {
            case EMERGENCY:
                mBinding.playPauseButton.setImageResource(R.drawable.icon_run);
                break;
            case DISABLE_SAFETY_TIMER:
                mBinding.playPauseButton.setImageResource(R.drawable.icon_run);
                break;
            case EMERGENCY_CANCEL:
                // After an emergency ends, the icon follows the stored safety timer state. When no
                // state is stored ("empty"), the run icon is shown.
                String enableDisable = BivyShared.getEnableOrDisableSafetyTimerState(contextForMainContentFragment);
                if (enableDisable != null) {
                    if (enableDisable.equals("ENABLED")) {
                        mBinding.playPauseButton.setImageResource(R.drawable.icon_stop);
                    } else {
                        mBinding.playPauseButton.setImageResource(R.drawable.icon_run);
                    }
                }
                break;
            case ASSIST:
                mBinding.playPauseButton.setImageResource(mPresenter.isSignedOn() ? R.drawable.icon_stop : R.drawable.icon_run);
                break;
            case ASSIST_CANCEL:
                mBinding.playPauseButton.setImageResource(mPresenter.isSignedOn() ? R.drawable.icon_stop : R.drawable.icon_run);
                break;
            default:
                mBinding.playPauseButton.setImageResource(R.drawable.icon_stop);
                break;
        }
    }

    /**
     * When the sign-off warning is visible, check-in shows the orange hazard reset icon, and
     * otherwise the green normal icon.
     */
    private Drawable getCheckInButtonDrawable() {
        return mBinding.signOffWarning.getVisibility() == View.VISIBLE ?
                getDecoratedDrawable(getActivity(), R.drawable.hazard_reset, R.color.indicator_orange) :
                getDecoratedDrawable(getActivity(), R.drawable.ic_mode_normal, R.color.indicator_green);
    }

    /**
     * Returns null when there is no context or the drawable cannot be loaded, and setting a null
     * drawable clears the image. SRC_IN keeps the icon's shape and replaces its colour.
     */
    private static Drawable getDecoratedDrawable(Context context, int drawable, int color) {
        Drawable result = null;
        if (context != null) {
            result = ContextCompat.getDrawable(context, drawable);
            if (result != null) {
                result.setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_IN); // Set the tint color
            }
        }
        return result;
    }

    private void updateTimerColor(final ViewType viewType) {
        if (null == contextForMainContentFragment) {
            return;
        }
        switch (viewType.getMonitorCenterState()) {
            case HAZARD:
                // OVERDUE switches the timer to the emergency colour in HAZARD, ASSIST, ON and
                // OVER_DUE. Other states always use the normal grey.
                colorTimer(ContextCompat.getColor(contextForMainContentFragment, viewType.getTimerType() == TIMER_TYPE.OVERDUE ? R.color.tab_emergency_selected : R.color.tab_hazard_selected));
                break;
            case ASSIST:
            case ON:
            case OVER_DUE:
                colorTimer(ContextCompat.getColor(contextForMainContentFragment, viewType.getTimerType() == TIMER_TYPE.OVERDUE ? R.color.tab_emergency_selected : R.color.blue_gray_button));
                break;
            default:
                colorTimer(ContextCompat.getColor(contextForMainContentFragment, R.color.blue_gray_button));
                break;
        }
    }

    /**
     * Only OVERDUE gets the larger size. Every other timer type uses the normal size.
     */
    private void updateTimerSize(final TIMER_TYPE timerType) {
        if (timerType == TIMER_TYPE.OVERDUE) {
            setTimerSizeForOverdue();
        } else {
            setTimerSizeForUsual();
        }
    }

    private void setTimerSizeForUsual() {
        setTimerSize(contextForMainContentFragment.getResources().getDimensionPixelSize(R.dimen.time_text_size));
    }

    private void setTimerSizeForOverdue() {
        setTimerSize(getResources().getDimensionPixelSize(R.dimen.time_text_size_overdue));
    }

    /**
     * The dash appears only for OVERDUE, as it does in the Bivy count-up after expiry.
     */
    private void updateDashVisibility(final TIMER_TYPE timerType) {
        mBinding.dash.setVisibility(timerType == TIMER_TYPE.OVERDUE ? View.VISIBLE : View.GONE);
    }

    /**
     * Recomputes play/pause, progress and timer-text availability together, since all three depend
     * on the same state.
     */
    private void updateTimerAvailability(final ViewType viewType) {
        updatePlayPauseButtonAvailability(viewType.getMonitorCenterState());
        updateProgressAvailability(viewType);
        updateTimerTextLayoutAvailability(viewType);
    }

    /**
     * STOPPED disables the text whatever the state. ASSIST is disabled when not signed on and
     * falls through to enabled otherwise. HAZARD, like every state not listed, stays enabled, so
     * its tap can open the spinner.
     */
    private void updateTimerTextLayoutAvailability(final ViewType viewType) {
        if (TIMER_TYPE.STOPPED.equals(viewType.getTimerType())) {
            disableTimerTextLayout();
            return;
        }
        switch (viewType.getMonitorCenterState()) {
            case DISABLED:
            case EMERGENCY:
            case OFF:
            case PANIC:
            case MAN_DOWN:
            case HIGH_GAS_EXPOSURE:
            case LOW_GAS_EXPOSURE:
            case SHORT_TERM_GAS_EXPOSURE:
            case TWA_GAS_EXPOSURE:
            case PROXIMITY:
            case INVALID:
                disableTimerTextLayout();
                break;
            case ASSIST:
                if (!mPresenter.isSignedOn()) {
                    disableTimerTextLayout();
                    break;
                }
            default:
                enableTimerTextLayout();
                break;
        }
    }

    private void enableTimerTextLayout() {
        mBinding.timerTextLayout.setAlpha(DEFAULT_ALPHA);
        mBinding.timerTextLayout.setEnabled(true);
    }

    /**
     * Dimming the text also blanks the digits, which resetTimeViews does only when Bivy is not
     * started.
     */
    private void disableTimerTextLayout() {
        mBinding.timerTextLayout.setAlpha(DISABLED_ALPHA);
        mBinding.timerTextLayout.setEnabled(false);
        resetTimeViews();
    }

    /**
     * Unlike the text layout and the progress ring, HAZARD disables play/pause. ASSIST falls
     * through to enable only when signed on.
     */
    private void updatePlayPauseButtonAvailability(final MONITOR_CENTER_STATE monitorCenterState) {
        switch (monitorCenterState) {
            case HAZARD:
            case EMERGENCY:
            case DISABLED:
            case OFF:
            case PANIC:
            case MAN_DOWN:
            case HIGH_GAS_EXPOSURE:
            case LOW_GAS_EXPOSURE:
            case SHORT_TERM_GAS_EXPOSURE:
            case TWA_GAS_EXPOSURE:
            case PROXIMITY:
            case INVALID:
                disablePlayPauseButton();
                break;
            case ASSIST:
                if (!mPresenter.isSignedOn()) {
                    disablePlayPauseButton();
                    break;
                }
            default:
                enablePlayPauseButton();
                break;
        }
    }

    /**
     * Even when enabled, the button depends on the presenter: if disabling the timer is not
     * allowed, it ends up disabled at 0.2 alpha.
     */
    private void enablePlayPauseButton() {
        mBinding.playPauseButton.setEnabled(isTimerCanBeDisabled());
        mBinding.playPauseButton.setAlpha(isTimerCanBeDisabled() ? DEFAULT_ALPHA : DISABLED_ALPHA);
    }

    private void disablePlayPauseButton() {
        mBinding.playPauseButton.setEnabled(false);
        mBinding.playPauseButton.setAlpha(DISABLED_ALPHA);
    }

    /**
     * A STOPPED timer resets the ring but, unlike the text layout, does not return early, so the
     * state switch still decides whether progress is enabled.
     */
    private void updateProgressAvailability(final ViewType viewType) {
        if (TIMER_TYPE.STOPPED.equals(viewType.getTimerType())) {
            resetProgress();
        }
        switch (viewType.getMonitorCenterState()) {
            case DISABLED:
            case EMERGENCY:
            case OFF:
            case PANIC:
            case MAN_DOWN:
            case HIGH_GAS_EXPOSURE:
            case LOW_GAS_EXPOSURE:
            case SHORT_TERM_GAS_EXPOSURE:
            case TWA_GAS_EXPOSURE:
            case PROXIMITY:
            case INVALID:
                disableProgress();
                break;
            case ASSIST:
                if (!mPresenter.isSignedOn()) {
                    disableProgress();
                    break;
                }
            default:
                enableProgress();
                break;
        }
    }

    private void enableProgress() {
        mBinding.circularProgressbar.setEnabled(true);
        mBinding.progressLayout.setAlpha(DEFAULT_ALPHA);
    }

    /**
     * Dims the ring's layout and refills the ring to full, so a disabled ring never shows a
     * partial value.
     */
    private void disableProgress() {
        mBinding.circularProgressbar.setEnabled(false);
        mBinding.progressLayout.setAlpha(DISABLED_ALPHA);
        resetProgress();
    }

    /**
     * The sign-off label always follows the 10-code setting. In HAZARD the timer title adds the
     * user's hazard minutes through a template, for example "30 min", and the change-time control
     * is visible only in HAZARD.
     */
    private void updateLabels(final MONITOR_CENTER_STATE monitorCenterState) {
        final boolean is10CodesAvailable = mPresenter.is10CodesAvailable();
        mBinding.signOff.setText(MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(is10CodesAvailable));
        String hazardTime = Integer.toString(mPresenter.getHazardTimerDurationFromUser());
        if (is10CodesAvailable) {
            mBinding.safetyTimer.setText(monitorCenterState == MONITOR_CENTER_STATE.HAZARD ? MONITOR_CENTER_STATE.HAZARD_TIMER.code10Text.concat(String.format(contextForMainContentFragment.getString(R.string.hazard_time_label_template), hazardTime.concat(" min"))) : MONITOR_CENTER_STATE.SAFETY_TIMER.code10Text);
        } else {
            mBinding.safetyTimer.setText(monitorCenterState == MONITOR_CENTER_STATE.HAZARD ? contextForMainContentFragment.getString(R.string.hazard_timer).concat(String.format(contextForMainContentFragment.getString(R.string.hazard_time_label_template), hazardTime.concat(" min"))) : contextForMainContentFragment.getString(R.string.safety_timer));

        }
        if (monitorCenterState == MONITOR_CENTER_STATE.HAZARD) {
            mBinding.changeTime.setVisibility(View.VISIBLE);
        } else {
            mBinding.changeTime.setVisibility(View.GONE);
        }

    }
}
