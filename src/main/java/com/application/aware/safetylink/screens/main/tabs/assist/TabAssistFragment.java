/*
 * Drives the assist tab. It shows the start and cancel buttons and the time-in-assist counter,
 * forwards clicks to the injected TabAssistPresenter, and renders the presenter's callbacks. For
 * Bivy sends, sendToBivy starts BivyService and shows a dialog that cannot be dismissed. The
 * outcome comes back as local "bivy" broadcasts for assist confirmed, cancelled, error or sending
 * successful, while "bivyRetry" broadcasts trigger a resend. Receivers are registered in onCreate
 * and removed in onDestroy, and the timer and sign-on listeners are attached in onStart and
 * removed in onStop. Assist state is shared through BivyShared's current action and
 * assistStartTimer, which together drive a once-a-second countdown tick.
 */
package com.application.aware.safetylink.screens.main.tabs.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyDataSendingDialog;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.bivy.app.utils.BivyDataSending;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.common.DialogResultListener;
import com.application.aware.safetylink.core.common.Dialog_YesNoOK;
import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.screens.main.tabs.BaseTabFragment;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.service.ScreenConstants;
import com.application.aware.safetylink.utils.Utils;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.TabFragmentAssistBinding;

import javax.inject.Inject;

public class TabAssistFragment extends BaseTabFragment implements DialogResultListener, TabAssistView, SafetyTimer.AssistTimerUIUpdatesListener, SafetyTimer.MonitorStatusListener {

    /**
     * Dialog id of the cancel confirmation; a YES answer with this id cancels assist in
     * onDialogResult.
     */
    private static final int PROMPT_CANCEL_ASSIST_WARNING = 1;
    /**
     * Dialog id of a failed send. For an assist start it asks whether to send again.
     */
    private static final int PROMPT_SEND_ERROR = 2;

    private static final String TAG = "TabAssistFragment";
    private TabFragmentAssistBinding mBinding;

    @Inject
    TabAssistPresenter mPresenter;
    private BivyDataSendingDialog bivyDialog;
    private Dialog_YesNoOK dialog;
    /**
     * Wall-clock milliseconds at which assist was confirmed, where 0 means no assist is running.
     * Another ASSIST broadcast while the value is nonzero keeps the earlier start, so the counter
     * carries on. Only ASSIST_CANCEL resets it to 0.
     */
    private long assistStartTimer = 0;
    private CountDownTimer countDownTimer;
    /**
     * Looked up in the activity's layout rather than this fragment's binding, so it is shared with
     * the host screen.
     */
    ImageView waitingBivyMsgIcon;

    private Handler handler;
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            // Assist is confirmed: close the sending dialog, switch both this tab and the
            // activity, and store ASSIST as the current action, because the tick below keeps
            // running only while that stored value is ASSIST.
            if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST.toString())) {
                dismissBivyDialog(BivyService.BIVY_ACTION.ASSIST);
                changeUIForAssistStarted();
                ((MainActivity) getActivity()).updateUI(BivyService.BIVY_ACTION.ASSIST);
                new BivyShared(getActivity()).setCurrentAction(BivyService.BIVY_ACTION.ASSIST);
                if (assistStartTimer == 0)
                    assistStartTimer = System.currentTimeMillis();
                // Long.MAX_VALUE makes the timer effectively endless. It ticks once a second and
                // stops itself once the stored current action is no longer ASSIST, or in onDetach.
                // A timer left from an earlier ASSIST is cancelled first, so only one ticks.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                    public void onTick(long millisUntilFinished) {
                        if (!new BivyShared(getActivity()).getCurrentAction().equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST.toString())) {
                            cancel();
                        } else {
                            // Elapsed time since confirmation; for example, a start at 10:00:00
                            // and a tick at 10:01:15 pass 75000 ms.
                            updateUIAssistTimer(System.currentTimeMillis() - assistStartTimer);
                        }
                    }

                    public void onFinish() {

                    }
                }.start();
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST_CANCEL.toString())) {
                dismissBivyDialog(BivyService.BIVY_ACTION.ASSIST_CANCEL);
                changeUIForAssistCancelled();
                ((MainActivity) getActivity()).updateUI(BivyService.BIVY_ACTION.ASSIST_CANCEL);
                if (countDownTimer != null)
                    countDownTimer.cancel();
                assistStartTimer = 0;
                if (mBinding != null)
                    mBinding.timeInAssistLabel.setVisibility(View.INVISIBLE);
                new BivyShared(getActivity()).setCurrentAction(BivyService.BIVY_ACTION.NONE);

            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ERROR.toString())) {
                dismissBivyDialog(BivyService.BIVY_ACTION.ERROR);
            }

            // Handle the successful response
            else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SENDING_SUCCESSFUL.toString())) {
                try {
                    String previousData = intent.getStringExtra("previousAction");

                    if (previousData != null) {
                        Runnable dialogRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BivyService.BIVY_ACTION action;
                                    String message;

                                    if (previousData.equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST.toString())) {
                                        action = BivyService.BIVY_ACTION.ASSIST;
                                        message = "Sending Assist.. Waiting for Confirmation...";
                                    } else if (previousData.equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST_CANCEL.toString())) {
                                        action = BivyService.BIVY_ACTION.ASSIST_CANCEL;
                                        message = "Cancelling Assist.. Waiting for Confirmation...";
                                    } else {
                                        return;
                                    }

                                    dismissBivyDialog(action);
                                    showWaitingBivyMsgIcon(action.toString());
                                    Log.d(TAG, "Bivy-Transaction Message-" + message);
                                } catch (Exception e) {
                                    Log.e(TAG, "An error occurred inside dialogRunnable: " + e.getMessage());
                                }
                            }
                        };

                        new Handler(Looper.getMainLooper()).postDelayed(dialogRunnable, 2000);
                    } else {
                        Log.e(TAG, "previousData is null.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "An error occurred: " + e.getMessage());
                }
            }
        }
    };
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.e("receiver", "Got message: " + message);

        }
    };
    /**
     * Resends only while Bivy is connected and the action contains the ASSIST name. The pending
     * send is cancelled first; an exact ASSIST starts assist again, and any other matching action
     * sends the cancel with the stored comment.
     */
    private final BroadcastReceiver mBivyRetryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (BivyConnection.getObject().isBivyConnected()) {
                if (action != null && action.contains(BivyService.BIVY_ACTION.ASSIST.toString())) {
                    Log.d(TAG, "BivyRetry-Received intent action: " + action);
                    mPresenter.cancelSendMessage();
                    // The progress indicator is hidden only when the fragment still has a view.
                    if (getView() != null)
                        toggleProgress(false);
                    if (BivyService.BIVY_ACTION.ASSIST.toString().equals(action)) {
                        Log.d(TAG, "BivyRetry-Action is to start assist");
                        mPresenter.onButtonStartAssistClicked(mPresenter.getComment());
                    } else {
                        Log.d(TAG, "BivyRetry-Action is to cancel");
                        mPresenter.onButtonCancelClicked(mPresenter.getComment(), true);
                    }
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Stopping the timer here keeps ticks from calling getActivity after the fragment has left
        // its activity.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Shows the waiting icon and records the event name as the last action type in
     * BivyDataSending.
     */
    private void showWaitingBivyMsgIcon(String eventName) {
        handler = new Handler();
        waitingBivyMsgIcon.setImageResource(R.drawable.ic_waiting_bivy);
        waitingBivyMsgIcon.setVisibility(View.VISIBLE);
        BivyDataSending.setLastActionTypeName(eventName);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
        mPresenter.bind(this);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(listener, new IntentFilter("bivy"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBivyRetryReceiver,
                new IntentFilter("bivyRetry"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The binding exists before configureUI runs, so the presenter's UI callbacks pass their
        // null-binding checks.
        mBinding = TabFragmentAssistBinding.inflate(inflater, container, false);
        mPresenter.configureUI();
        waitingBivyMsgIcon = getActivity().findViewById(R.id.waiting_bivy_msg_icon);
        updateLabels();
        setupListeners();
        return mBinding.getRoot();
    }

    private void setupListeners() {
        mBinding.buttonAssist.setOnClickListener(this::onButtonStartAssistClicked);
        mBinding.buttonCancel.setOnClickListener(this::onButtonCancelClicked);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.addAssistTimerUIUpdatesListener(this);
        mPresenter.addSignOnStatusListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLabels();
    }

    private void updateLabels() {
        // Labels are set only when Bivy is not started; in the started case the callback does
        // nothing and the layout's own text stays.
        new ConnectionSelector().isBivyStarted(requireActivity(), new ConnectionSelector.BivyStartedCallback() {
            @Override
            public void notStarted() {
                final String currentMode = MONITOR_CENTER_STATE.ASSIST.toString(mPresenter.is10CodesAvailable());
                mBinding.buttonAssist.setText(String.format(getString(R.string.tab_button_template), currentMode));
                mBinding.timeInAssistLabel.setText(String.format(getString(R.string.time_in_template), currentMode));
            }

            @Override
            public void started() { }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listeners added in onStart are removed here, so timer and sign-on updates reach the
        // fragment only while it is started.
        mPresenter.removeAssistTimerUIUpdatesListener(this);
        mPresenter.removeSignOnStatusListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the UI callbacks that check mBinding return early instead of touching views.
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        // The open dialogs are closed and the receivers removed before the presenter is unbound.
        Utils.cancelDialogs(dialog);
        Utils.dismissDialogs(bivyDialog);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(listener);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mBivyRetryReceiver);
        super.onDestroy();
        mPresenter.unbind();
    }

    /**
     * The view argument is ignored; onDialogResult also calls this with null to retry a start.
     */
    private void onButtonStartAssistClicked(final View view) {
        mPresenter.onButtonStartAssistClicked(mPresenter.getComment());
    }

    private void onButtonCancelClicked(final View view) {
        // The answer returns through onDialogResult with this dialog id, which is handled only by
        // the final cancel there.
        dialog = new Dialog_YesNoOK(this, getContext());
        dialog.adviseUser(
                String.format(getString(R.string.cancel_mode_title), ScreenConstants.Codes.ASSIST.toString(mPresenter.is10CodesAvailable())),
                String.format(getString(R.string.cancel_mode_template), ScreenConstants.Codes.ASSIST.toString(mPresenter.is10CodesAvailable())),
                Dialog_YesNoOK.DialogType.YES_NO, PROMPT_CANCEL_ASSIST_WARNING, null
        );
    }

    @Override
    public void changeUIForAssistStarted() {
        // Broadcasts reach the fragment while it has no view; onCreateView's configureUI sets the next.
        if (mBinding == null) return;
        mBinding.buttonAssist.setVisibility(View.INVISIBLE);
        mBinding.layoutModeAssist.setVisibility(View.VISIBLE);
        mBinding.buttonCancel.setVisibility(View.VISIBLE);
        mBinding.timeInAssistLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeUIForAssistCancelled() {
        if (mBinding == null) return;
        mBinding.buttonAssist.setVisibility(View.VISIBLE);
        mBinding.layoutModeAssist.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCheckInClicked() {
        // Confirms a check-in with a snackbar placed above the bottom bar.
        this.tryToDisplaySnackBar(getString(R.string.checkin_sent), getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    @Override
    public void onSendClicked() {
        this.tryToDisplaySnackBar(MONITOR_CENTER_STATE.ASSIST.toString(mPresenter.is10CodesAvailable()) + getString(R.string.sent_successfully), getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    @Override
    public void showBivyCommentLengthExceedError() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Posted on the UI thread because the presenter may report the error from another
                // thread.
                this.tryToDisplaySnackBar("Comments should be below 30 characters",
                        getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
            });
        }
    }

    @Override
    public void showSnackBar(String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                this.tryToDisplaySnackBar(text,
                        getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
            });
        }
    }

    @Override
    public void clearComments() {
        // Clears the stored comment, so the next start or cancel sends an empty one.
        mPresenter.setComment("");
    }

    @Override
    public void updateUIAssistTimer(final long time) {
        if (!isAdded() || mBinding == null) {
            return; // Ensure that the Fragment is currently associated with an Activity and has a view.
        }
        // The counter layout becomes visible on every update, even when the start label is shown
        // instead of a time.
        mBinding.timeInAssistLayout.setVisibility(View.VISIBLE);
        // A negative time shows the start label instead of an interval
        if (time < 0) {
            mBinding.timeInAssist.setText(getString(R.string.time_start));
            return;
        }
        mBinding.timeInAssist.setText(Utilities.formatInterval(time));
    }

    @Override
    public void onSignOnStatusChanged() {
        // A sign-on change makes the presenter reconfigure the whole tab.
        mPresenter.configureUI();
    }

    @Override
    public void onMonitorCenterStateChanged(final MONITOR_CENTER_STATE state) {
        // Only ASSIST starts assist mode; every other state cancels it.
        if (state.equals(MONITOR_CENTER_STATE.ASSIST)) {
            mPresenter.startAssistMode();
        } else {
            mPresenter.cancelAssistMode();
        }
    }

    @Override
    public void showDialogWithResult(final CalAMP_Constants.ALONE_ACTION_TYPE actionType, final String errorMessage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (getContext() != null) {
                    // Only a failed ASSIST offers a retry, through a YES_NO dialog with the retry
                    // text appended; every other action gets an OK-only dialog. The action type is
                    // passed back through onDialogResult.
                    boolean retry = CalAMP_Constants.ALONE_ACTION_TYPE.ASSIST.equals(actionType);
                    dialog = new Dialog_YesNoOK(this, getContext());
                    dialog.adviseUser(
                            String.format(getString(R.string.send_request_error),
                                    Utils.getAloneActionTypeText(actionType, mPresenter.is10CodesAvailable())),
                            retry ? errorMessage + getString(R.string.send_request_retry) : errorMessage,
                            retry ? Dialog_YesNoOK.DialogType.YES_NO : Dialog_YesNoOK.DialogType.OK, PROMPT_SEND_ERROR,
                            actionType
                    );
                }
            });
        }
    }

    @Override
    public void showBivyDialog(String title, String message, BivyService.BIVY_ACTION actionType) {
        // Each call replaces the field, so dismissBivyDialog reaches only the most recent dialog.
        bivyDialog = new BivyDataSendingDialog(getActivity(), actionType);
        bivyDialog.setData(title, message);
        bivyDialog.setCancelable(false); // Prevent dismissal by touching outside
        bivyDialog.show();
    }

    @Override
    public void dismissBivyDialog(BivyService.BIVY_ACTION actionType) {
        if (bivyDialog != null && bivyDialog.isShowing()) {
            bivyDialog.dismiss(actionType);
        }
    }

    @Override
    public void sendToBivy(byte[] data, BivyService.BIVY_ACTION actionType) {
        // Start BivyService
        Intent bivyIntent = new Intent(getActivity(), BivyService.class);
        bivyIntent.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.SEND_DATA.toString());
        bivyIntent.putExtra("bivy_data", data);
        bivyIntent.putExtra("bivy_action", actionType.toString());
        getActivity().startService(bivyIntent);
        String message;
        // ASSIST_CANCEL is labelled as a cancel; every other action is labelled as sending assist.
        if (actionType.equals(BivyService.BIVY_ACTION.ASSIST_CANCEL))
            message = "Cancelling Assist..";
        else {
            message = "Sending Assist..";
        }
        showBivyDialog("Bivy", message, actionType);
        Log.d(TAG, "Bivy-showBivyDialog-" + message);
    }

    @Override
    public void onDialogResult(
            final int answer, final int token, final Context context,
            final CalAMP_Constants.ALONE_ACTION_TYPE actionType) {
        // Any pending send is cancelled whatever the answer, including NO and OK.
        mPresenter.cancelSendMessage();
        switch (answer) {
            // For YES, the cancel prompt cancels assist with the current comment. Any other
            // dialog retries the start, but only when the failed action was ASSIST.
            case Dialog_YesNoOK.YES_CLICKED:
                // The presenter is told the dialog is active while the answer is handled, and told
                // it has closed once the dialog is cancelled below.
                mPresenter.assistCanceledDialog(false);
                switch (token) {
                    case PROMPT_CANCEL_ASSIST_WARNING:
                        mPresenter.onButtonCancelClicked(mPresenter.getComment(), true);
                        break;
                    default:
                        if (CalAMP_Constants.ALONE_ACTION_TYPE.ASSIST.equals(actionType)) {
                            onButtonStartAssistClicked(null);
                        }
                        break;
                }
                break;
        }
        // Cancels whichever prompt the field refers to last, which is the most recently shown
        // dialog.
        dialog.cancel();
        mPresenter.assistCanceledDialog(true);
    }
}
