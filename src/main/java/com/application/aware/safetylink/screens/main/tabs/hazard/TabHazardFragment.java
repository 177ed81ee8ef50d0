/*
 * Runs the hazard-timer tab: the user picks a duration in a spinner, taps start or cancel, and the
 * injected presenter does the sending, calling back through the view methods here. When a message
 * goes through the Bivy device, the presenter calls sendToBivy, which starts BivyService and shows
 * a progress dialog. Two local broadcast receivers, registered in onCreate and removed in
 * onDestroy, handle the service's results on "bivy" and its retries on "bivyRetry". BivyShared
 * keeps the current action, the state and the hazard time across these steps. The view binding
 * exists only between onCreateView and onDestroyView, so broadcasts that arrive outside that
 * window must check mBinding.
 */
package com.application.aware.safetylink.screens.main.tabs.hazard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.screens.main.tabs.BaseTabFragment;
import com.application.aware.safetylink.service.ScreenConstants;
import com.application.aware.safetylink.utils.Utils;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.TabFragmentHazardBinding;

import javax.inject.Inject;

public class TabHazardFragment extends BaseTabFragment implements DialogResultListener, TabHazardView {
    /**
     * Token of the yes/no prompt that confirms a cancel. onDialogResult checks it before anything
     * else, so a YES on this prompt always cancels and never restarts.
     */
    private static final int PROMPT_CANCEL_HAZARD_WARNING = 1;
    /**
     * Dialog id of a failed send. For a hazard start it asks whether to send again.
     */
    private static final int PROMPT_SEND_ERROR = 2;
    private static final String TAG = "TabHazardFragment";
    /**
     * Non-null only while the view exists. Receivers and retry paths test it instead of assuming a
     * view.
     */
    private TabFragmentHazardBinding mBinding;

    /**
     * Holds the most recent yes/no or OK dialog. Each new prompt overwrites it, and onDialogResult
     * and onDestroy close whichever one it holds.
     */
    private Dialog_YesNoOK dialog;
    /**
     * Non-cancelable progress dialog for a Bivy send. It closes only through dismissBivyDialog or
     * onDestroy.
     */
    private BivyDataSendingDialog bivyDialog;

    @Inject
    TabHazardPresenter mPresenter;

    ArrayAdapter<String> spinnerAdapter;

    /**
     * Lives in the activity's layout, not in this fragment's binding, so it stays reachable after
     * onDestroyView.
     */
    ImageView waitingBivyMsgIcon;

    private Handler handler;

    /**
     * Handles the service's results. The "action" extra picks the branch, compared
     * case-insensitively with the enum text.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            // A confirmed start closes the progress dialog, swaps the buttons, updates the
            // activity, and stores HAZARD as both the current action and the current state.
            if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD.toString())){
                dismissBivyDialog(BivyService.BIVY_ACTION.HAZARD);
                changeUIForHazardStarted();

                ((MainActivity) getActivity()).updateUI(BivyService.BIVY_ACTION.HAZARD);
                new BivyShared(getActivity()).setCurrentAction(BivyService.BIVY_ACTION.HAZARD);
                new BivyShared(getActivity()).setCurrentState(BivyService.BIVY_ACTION.HAZARD);
            }else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD_CANCEL.toString())){
                dismissBivyDialog(BivyService.BIVY_ACTION.HAZARD_CANCEL);
                changeUIForHazardCancelled();

                ((MainActivity) getActivity()).updateUI(BivyService.BIVY_ACTION.HAZARD_CANCEL);
                // After a confirmed cancel only the current action is reset to NONE. The stored
                // state is not written here.
                new BivyShared(getActivity()).setCurrentAction(BivyService.BIVY_ACTION.NONE);
            }else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ERROR.toString())){
                // On an error only the progress dialog closes; the buttons and the stored action
                // stay as they were.
                dismissBivyDialog(BivyService.BIVY_ACTION.ERROR);
            }else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SENDING_SUCCESSFUL.toString())) {
                // The data left the device but no confirmation has come back yet. The
                // "previousAction" extra tells which send it was. After the delay the progress
                // dialog is swapped for the waiting icon.
                try {
                    String previousData = intent.getStringExtra("previousAction");
                    if (previousData != null) {
                        Runnable dialogRunnable = new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    BivyService.BIVY_ACTION action;
                                    String message;
                                    if (previousData.equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD.toString())) {
                                        action = BivyService.BIVY_ACTION.HAZARD;
                                        message = "Sending Hazard.. Waiting for Confirmation...";
                                    } else if (previousData.equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD_CANCEL.toString())) {
                                        action = BivyService.BIVY_ACTION.HAZARD_CANCEL;
                                        message = "Cancelling Hazard.. Waiting for Confirmation...";
                                    } else {
                                        // Any other previous action leaves the dialog and the icon
                                        // untouched.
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
                        // Posted on the main looper because the runnable touches dialogs and
                        // views.
                        new Handler(Looper.getMainLooper()).postDelayed(dialogRunnable , 2000); // 2000 milliseconds = 2 seconds

                    } else {
                        Log.e(TAG, "previousData is null.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "An error occurred: " + e.getMessage());
                }
            }
        }
    };

    /**
     * Replays a hazard send when the service asks for a retry. It acts only while the Bivy device
     * is connected.
     */
    private BroadcastReceiver mBivyRetryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getStringExtra("action");
            // The containment test admits any action whose text includes the HAZARD text. The
            // exact comparison below treats the plain HAZARD text as a start and everything else
            // that passed as a cancel.
            if(BivyConnection.getObject().isBivyConnected() && (action != null && action.contains(BivyService.BIVY_ACTION.HAZARD.toString())))
            {
                Log.d(TAG, "BivyRetry-Received intent action: " + action);

                // Stops the pending send first, so the replay does not run alongside it.
                mPresenter.cancelSendMessage();

                // toggleProgress works on the view, so it is skipped when the fragment has no
                // view.
                if (getView() != null)
                    toggleProgress(false);

                if(BivyService.BIVY_ACTION.HAZARD.toString().equals(action))
                {
                    Log.d(TAG, "BivyRetry-Action is to start hazard");
                    // startHazard takes the spinner's value while the binding exists and otherwise
                    // uses the stored minutes.
                    startHazard(null);
                }
                else
                {
                    Log.d(TAG, "BivyRetry-Action is to cancel hazard");
                    // The cancel resends the comment the presenter already holds.
                    mPresenter.cancelHazard(mPresenter.getComment());
                }
            }
        }
    };

    /**
     * Shows the waiting icon and records the action name in BivyDataSending as the last action
     * type. The icon is not hidden anywhere in this class.
     */
    private void showWaitingBivyMsgIcon(String actionName) {
        handler = new Handler();
        waitingBivyMsgIcon.setImageResource(R.drawable.ic_waiting_bivy);
        waitingBivyMsgIcon.setVisibility(View.VISIBLE);

        BivyDataSending.setLastActionTypeName(actionName);
    }

    /**
     * Injection must come before bind. The receivers are registered here rather than with the
     * view, so they keep working while the view is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
        mPresenter.bind(this);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listener,
                new IntentFilter("bivy"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBivyRetryReceiver,
                new IntentFilter("bivyRetry"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = TabFragmentHazardBinding.inflate(inflater, container, false);
        waitingBivyMsgIcon = getActivity().findViewById(R.id.waiting_bivy_msg_icon);

        // configureUI runs before the spinner is filled. updateLabels needs the adapter in place
        // because it reads the selected item.
        mPresenter.configureUI();
        spinnerAdapter = new CustomSimpleAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, mPresenter.getHazardTimeItems());
        mBinding.hazardSpinner.setAdapter(spinnerAdapter);
        updateLabels();
        setupListeners();

        return mBinding.getRoot();
    }

    private void setupListeners() {
        mBinding.buttonHazard.setOnClickListener(this::startHazard);
        mBinding.buttonCancel.setOnClickListener(this::cancelHazard);
        mBinding.hazardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateLabels();
                // Passes the digits of the newly selected item to the presenter, after the label
                // has been rebuilt with it.
                mPresenter.onHazardTimerDurationSelected(mBinding.hazardSpinner.getItemAtPosition(position).toString().replaceAll("\\D+", ""));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLabels();
        // The items are reloaded from the presenter on every resume. updateLabels runs before the
        // refill, so it still shows the previous selection.
        spinnerAdapter.clear();
        spinnerAdapter.addAll(mPresenter.getHazardTimeItems());
        spinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the button template with the HAZARD name (a 10-code or plain text, as the presenter
     * reports) and upper-cases it. The time template is then appended with the selected item in
     * its original case.
     */
    private void updateLabels() {
        mBinding.buttonHazard.setText(
                String.format(getString(R.string.tab_button_template), MONITOR_CENTER_STATE.HAZARD.toString(mPresenter.is10CodesAvailable())).toUpperCase()
                        .concat(String.format(getString(R.string.hazard_time_template), mBinding.hazardSpinner.getSelectedItem().toString())));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding is what makes later broadcasts and retries take their no-view
        // paths.
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        // Open dialogs are closed before the receivers are removed. The presenter is unbound
        // only after super.onDestroy().
        Utils.cancelDialogs(dialog);
        Utils.dismissDialogs(bivyDialog);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(listener);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mBivyRetryReceiver);
        super.onDestroy();
        mPresenter.unbind();
    }

    private void startHazard(final View view) {
        try {
            // Strips every non-digit, so "30 min" becomes "30". An item with no digits gives "",
            // and the parse below then throws, which shows the invalid-time toast. Without a view
            // (a retry broadcast), the minutes stored by the last start are sent again.
            String time = mBinding == null ? String.valueOf(new BivyShared(getActivity()).getHazardTime() / 60L)
                    : mBinding.hazardSpinner.getSelectedItem().toString().replaceAll("\\D+","");
            // The presenter gets the duration text before the start call, so it has the value even
            // if the start fails.
            mPresenter.onHazardTimerDurationSelected(time);
            mPresenter.startHazard(Integer.parseInt(time));

            // Stored in seconds and only after the presenter call succeeds. For example, "30"
            // becomes 1800, and a retry divides by 60 to get 30 back.
            long timerDuration = Long.parseLong(time) * 60L;
            new BivyShared(getActivity()).setHazardTime(timerDuration);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.invalid_time, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only asks for confirmation. The cancel itself happens in onDialogResult on YES with the
     * cancel token. No action type is attached.
     */
    private void cancelHazard(View view) {
        dialog = new Dialog_YesNoOK(this, getContext());
        dialog.adviseUser(
                String.format(getString(R.string.cancel_mode_title), ScreenConstants.Codes.HAZARD.toString(mPresenter.is10CodesAvailable())),
                String.format(getString(R.string.cancel_mode_template), ScreenConstants.Codes.HAZARD.toString(mPresenter.is10CodesAvailable())),
                Dialog_YesNoOK.DialogType.YES_NO,
                PROMPT_CANCEL_HAZARD_WARNING,
                null);
    }

    @Override
    public void showEmptyCommentsError() {
        tryToDisplaySnackBar(getString(R.string.empty_comments_error), getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    @Override
    public void showEmptyLocationError() {
        tryToDisplaySnackBar(getString(R.string.manual_location_required), getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    /**
     * Posted to the UI thread so it can be called from any thread. It does nothing once the
     * fragment is detached.
     */
    @Override
    public void showSnackBar(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> tryToDisplaySnackBar(message, getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding)));
        }
    }

    @Override
    public void clearComments() {
        // Clears the comment the presenter holds; no view field is touched.
        mPresenter.setComment("");
    }

    @Override
    public void showExtendSignOffMessage() {
        // The template is filled with the sign-off timer name first and the hazard timer name
        // second, both in the current code style.
        tryToDisplaySnackBar(
                String.format(
                        getString(R.string.hazard_sign_off_extend),
                        MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(mPresenter.is10CodesAvailable()),
                        MONITOR_CENTER_STATE.HAZARD_TIMER.toString(mPresenter.is10CodesAvailable())),
                getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding));
    }

    @Override
    public void changeUIForHazardStarted() {
        // Broadcasts reach the fragment while it has no view; onCreateView's configureUI sets the next.
        if (mBinding == null) return;
        mBinding.layoutHazard.setVisibility(View.INVISIBLE);
        mBinding.buttonCancel.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeUIForHazardCancelled() {
        if (mBinding == null) return;
        mBinding.layoutHazard.setVisibility(View.VISIBLE);
        mBinding.buttonCancel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE type, String message) {
        // Only a HAZARD failure gets a yes/no dialog with the retry text. Every other type gets an
        // OK-only dialog. The type is attached to the dialog so onDialogResult can tell what to
        // resend.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (getContext() != null) {
                    boolean retry = CalAMP_Constants.ALONE_ACTION_TYPE.HAZARD.equals(type);
                    dialog = new Dialog_YesNoOK(this, getContext());
                    dialog.adviseUser(
                            String.format(getString(R.string.send_request_error), Utils.getAloneActionTypeText(type, mPresenter.is10CodesAvailable())),
                            retry ? message + getString(R.string.send_request_retry) : message,
                            retry ? Dialog_YesNoOK.DialogType.YES_NO : Dialog_YesNoOK.DialogType.OK,
                            PROMPT_SEND_ERROR,
                            type);
                }
            });
        }
    }

    @Override
    public void showBivyDialog(String title, String message, BivyService.BIVY_ACTION action) {
        // Overwrites the previous dialog reference, so later dismiss calls reach only the newest
        // one.
        bivyDialog = new BivyDataSendingDialog(getActivity(), action);
        bivyDialog.setData(title, message);
        bivyDialog.setCancelable(false);
        bivyDialog.show();
    }

    @Override
    public void dismissBivyDialog(BivyService.BIVY_ACTION action) {
        // Does nothing when no dialog is showing, so repeated or late broadcasts are harmless.
        if (bivyDialog != null && bivyDialog.isShowing())
            bivyDialog.dismiss(action);
    }

    @Override
    public void sendToBivy(byte[] data, int minutes, BivyService.BIVY_ACTION action) {
        // The service reads the operation, the payload and the action text from these extras. The
        // dialog is shown after the service is started.
        Intent intent = new Intent(getActivity(), BivyService.class);
        intent.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.SEND_DATA.toString());
        intent.putExtra("bivy_data", data);
        intent.putExtra("bivy_action", action.toString());
        getActivity().startService(intent);

        String message;
        if (action.equals(BivyService.BIVY_ACTION.HAZARD_CANCEL)) {
            message = "Cancelling Hazard..";
        } else {
            message = "Sending Hazard..";
        }
        showBivyDialog("Bivy", message, action);
        Log.d(TAG, "Bivy-showBivyDialog-" + message);
    }

    @Override
    public void showBivyCommentLengthExceedError() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> tryToDisplaySnackBar("Comments should not exceed 30 characters", getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding)));
        }
    }

    @Override
    public void onDialogResult(int answer, int token, Context context, CalAMP_Constants.ALONE_ACTION_TYPE aloneActionType) {
        // Runs for every answer, so any pending send stops even when the user declines.
        mPresenter.cancelSendMessage();

        // Only YES triggers an action. Any other answer just closes the dialog.
        if (answer == Dialog_YesNoOK.YES_CLICKED) {
            // The presenter is told false while the dialog's action runs and true once the dialog
            // is closed below.
            mPresenter.hazardCanceledDialog(false);

            if (token == PROMPT_CANCEL_HAZARD_WARNING) {
                mPresenter.cancelHazard(mPresenter.getComment());
            }
            else if(CalAMP_Constants.ALONE_ACTION_TYPE.HAZARD.equals(aloneActionType)) {
                startHazard(null);
            }
        }
        // Closes the dialog held in the field, which is the last one shown.
        dialog.cancel();
        mPresenter.hazardCanceledDialog(true);
    }

    }
