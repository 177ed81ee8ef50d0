/*
 * Shows the sign-off form, collects a trimmed comment and the manual location, and passes them to
 * signPresenter. The presenter then answers through onSignCompleted, through showDialogWithResult
 * to offer a retry, or through sendToBivy to send the payload via BivyService. Two local broadcast
 * receivers are registered in onCreate and removed in onDestroy, and both watch BivyService. One
 * closes the sending dialog and, two seconds after a SIGNOFF send succeeds, finishes the activity;
 * the other restarts sign-off when a MONITORING_OFF retry arrives while BivyConnection reports a
 * connection. manualLocation is shared by onCreate, onCreateView and the location-picker result,
 * and a completed sign-off may open the configured sign-off URL in SignOnFormActivity before
 * quitting or navigating back.
 */
package com.application.aware.safetylink.screens.main.sign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyDataSendingDialog;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.common.DialogResultListener;
import com.application.aware.safetylink.core.common.Dialog_YesNoOK;
import com.application.aware.safetylink.data.models.Communication;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.models.Profile;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentSignOffBinding;

import java.util.Objects;

/**
 * Implements DialogResultListener so that the retry dialog built in showDialogWithResult reports
 * its button back to onDialogResult.
 */
public class SignOffFragment extends BaseSignFragment implements DialogResultListener {

    private final static String TAG = "SignOffFragment";
    /**
     * Retry dialog from showDialogWithResult. It is replaced on each call and cancelled both in
     * onDialogResult and, through Utils.cancelDialogs, in onDestroy.
     */
    private Dialog_YesNoOK dialog;

    private FragmentSignOffBinding mBinding;
    /**
     * Found in the host activity's layout, not in this fragment's binding, so it is null when the
     * activity has no view with that id.
     */
    ImageView waitingBivyMsgIcon;
    /**
     * Progress dialog shown while BivyService sends. showBivyLoading creates a new one each time
     * and the listener receiver closes it.
     */
    private BivyDataSendingDialog bivyDialog;

    /**
     * Handles "bivy" broadcasts. ERROR closes the sending dialog at once. SENDING_SUCCESSFUL acts
     * only when previousAction is SIGNOFF, so a success for any other action is logged and
     * ignored.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getStringExtra("action");
            if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ERROR.toString())) {
                dismissBivyDialog(BivyService.BIVY_ACTION.ERROR);
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SENDING_SUCCESSFUL.toString())) {
                try {
                    // Get the intent data to distinguish SignOn from SignOff
                    String previousData = intent.getStringExtra("previousAction");
                    if (previousData != null && previousData.equalsIgnoreCase(BivyService.BIVY_ACTION.SIGNOFF.toString())) {
                        // Runs on the main looper after 2000 ms. The fragment may be detached by
                        // then, which is why getActivity() is checked before the activity is used.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                final BivyService.BIVY_ACTION signOffAction = BivyService.BIVY_ACTION.SIGNOFF;
                                try {
                                    dismissBivyDialog(signOffAction);
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        // Before finishing, it re-broadcasts on "bivy" with
                                        // SHOW_WAITING_ICON and actionTypeName SIGNOFF for other
                                        // receivers. This fragment's own listener also gets that
                                        // intent, but it matches neither ERROR nor
                                        // SENDING_SUCCESSFUL, so nothing loops.
                                        Intent signOffIntent = new Intent("bivy");
                                        signOffIntent.putExtra("action", BivyService.BIVY_ACTION.SHOW_WAITING_ICON.toString());
                                        signOffIntent.putExtra("actionTypeName", signOffAction.toString());
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(signOffIntent);
                                        activity.finish();
                                    }
                                    Log.d(TAG, "Bivy-Transaction Message-" + "Signing Off.. Waiting for Confirmation...");
                                } catch (Exception e) {
                                    Log.e(TAG, "An error occurred inside inner try-catch: " + e.getMessage());
                                }
                            }
                        };
                        new Handler(Looper.getMainLooper()).postDelayed(runnable, 2000);
                    } else {
                        Log.e(TAG, "previousData is null or not equal to SIGNOFF.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "An error occurred: " + e.getMessage());
                }
            }
        }
    };

    /**
     * Handles "bivyRetry" broadcasts. It acts only when the Bivy link is connected and the action
     * is non-null and contains MONITORING_OFF; this is a substring test, so any longer action text
     * holding it also qualifies.
     */
    private BroadcastReceiver mBivyRetryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getStringExtra("action");

            if (BivyConnection.getObject().isBivyConnected() && action != null && action.contains("MONITORING_OFF")) {
                Log.d(TAG, "BivyRetry-Received intent action: " + action);
                // After 2000 ms, it cancels the pending send and reruns confirmSignOffClick with a
                // null view, which reads the comments again from the binding. The no-argument
                // Handler uses the looper of the thread running onReceive.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        signPresenter.cancelSendMessage();
                        confirmSignOffClick(null);
                        Log.d(TAG, "BivyRetry-Action is to start sign off");
                    }
                }, 2000);

            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("check123","sign off fragment");
        // init(false) is read once here. The value is kept for onCreateView and is replaced only
        // by a location-picker result.
        manualLocation = init(false).getString(UserOptions.MANUAL_LOCATION);
        // Registered in onCreate rather than onCreateView, so both receivers outlive view
        // recreation and stay active until onDestroy unregisters them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listener,
                new IntentFilter("bivy"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBivyRetryReceiver,
                new IntentFilter("bivyRetry"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mBinding = FragmentSignOffBinding.inflate(inflater, container, false);
        waitingBivyMsgIcon = getActivity().findViewById(R.id.waiting_bivy_msg_icon);

        mBinding.signoffManualLocation.setText(manualLocation);
        mBinding.signoffConfirmButton.setText(signPresenter.is10CodesAvailable() ? MONITOR_CENTER_STATE.SIGN_OFF_TIMER.code10Text : getString(R.string.signOff_button));

        // Caps comments at 400 characters: the counter shows the limit and an added LengthFilter
        // enforces it. Existing filters are copied into an array one slot longer, so a field that
        // already had one filter ends up with two, with the LengthFilter last.
        mBinding.commentsLayout.setCounterMaxLength(400);
        InputFilter[] currentFilters = mBinding.signoffComments.getFilters();
        InputFilter[] newFilters = new InputFilter[currentFilters.length + 1];

        System.arraycopy(currentFilters, 0, newFilters, 0, currentFilters.length);
        newFilters[currentFilters.length] = new InputFilter.LengthFilter(400);
        mBinding.signoffComments.setFilters(newFilters);
        setupListeners();
        return mBinding.getRoot();
    }

    private void setupListeners() {
        mBinding.signoffConfirmButton.setOnClickListener(this::confirmSignOffClick);

        mBinding.signoffCloseButton.setOnClickListener(this::closeSignOffScreenClick);
        mBinding.manualLocationChosedLayout.setOnClickListener(this::chooseLocation);
        mBinding.signoffComments.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) requireActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is cleared once the view is gone. Code that can still run afterwards, such
        // as a delayed retry calling confirmSignOffClick, checks mBinding for null.
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate set up and cancels any open retry dialog, all before
        // super.onDestroy().
        Utils.cancelDialogs(dialog);
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(listener);
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mBivyRetryReceiver);
        super.onDestroy();
    }

    /**
     * Builds the sign-off bundle and hands it to the presenter together with the activity. A null
     * Editable becomes "" through Objects.toString and is then trimmed, so "  hi " is sent as
     * "hi". When the view no longer exists, COMMENTS falls back to a single space. Retry paths
     * call this with a null view.
     */
    private void confirmSignOffClick(View v) {
        Log.e("check123","signoff confirm click");
        final Bundle signOffData = new Bundle();
        if(mBinding != null && mBinding.signoffComments != null) {
            signOffData.putString(UserOptions.COMMENTS, Objects.toString(mBinding.signoffComments.getText(), "").trim());
        }else {
            signOffData.putString(UserOptions.COMMENTS, " ");
        }
        signPresenter.signOff(signOffData, getActivity());
    }

    private void closeSignOffScreenClick(View view) {
        closeSignScreen();
        signPresenter.trackCloseButton();
    }

    /**
     * Sends the field's current text to the base-class picker. A picked value is read back in
     * onActivityResult under REQ_CHOOSE_LOCATION.
     */
    private void chooseLocation(View view) {
        chooseLocation(mBinding.signoffManualLocation.getText().toString());
    }

    @Override
    public void showInputError(String fieldName, String errorMessage) {
    }

    /**
     * Called by the presenter when a send fails. It returns early if the fragment is detached, and
     * builds the dialog through runOnUiThread so it can be called from any thread. The title names
     * the failed action through Utils.getAloneActionTypeText, and the body is data (with null
     * shown as "") followed by the retry question. The answer arrives in onDialogResult.
     */
    @Override
    public void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE alone_action_type, String data) {
        if (getActivity() == null || !isAdded()) return;

        getActivity().runOnUiThread(() -> {
            if (getContext() != null) {
                dialog = new Dialog_YesNoOK(this, getContext());
                dialog.adviseUser(String.format(getString(R.string.send_request_error), Utils.getAloneActionTypeText(alone_action_type, signPresenter.is10CodesAvailable())),
                        Objects.toString(data, "") + " " + getString(R.string.send_retry_question), Dialog_YesNoOK.DialogType.YES_NO, 1, null);
            }
        });

    }

    @Override
    public void showBivyCommentLengthExceedError() {

        if (getActivity() != null) {
            String errorMsg = "Comments should be below 30 characters";
            getActivity().runOnUiThread(() -> tryToDisplaySnackBar(errorMsg, getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding)));
        }

    }

    /**
     * Chooses what follows a finished sign-off. If the user's configuration has a non-empty
     * sign-off URL, SignOnFormActivity opens that URL, formatted with the login, profile and
     * coordinates when a local profile exists and used as-is otherwise, and the rest waits for
     * onActivityResult. Otherwise, when the presenter asks to quit, the service is stopped and the
     * task is finished. navigateBack() runs on every path that does not open the form.
     */
    @Override
    public void onSignCompleted(Double latitude, Double longitude) {
        String userLogin = userSharedPreferences.getString(UserOptions.USER_LOGIN, "");
        if (userLogin != null) {
            Intent intent = new Intent(getContext(), SignOnFormActivity.class);
            Configuration configuration = configurationRepository.getUserConfig(userLogin);
            if (configuration != null) {
                Communication communication = configuration.getCommunication();
                if (communication != null) {
                    String signUrl = communication.getSignOffURL();
                    if (signUrl != null && !signUrl.isEmpty()) {
                        Profile profile = profileRepository.getLocalProfile(userLogin);
                        String signUrlFormatted = profile == null ? signUrl : Utils.getUrlFormattedWithParameters(userLogin, signUrl, profile, latitude, longitude);
                        intent.putExtra(SignOnFormActivity.URL, signUrlFormatted);
                        startActivityForResult(intent, SignOnFormActivity.OPEN_FORM_REQUEST_CODE);
                        return;
                    }
                }
                if (signPresenter.isNeedToQuitAfterSignOff()) {
                    if (getActivity() != null) {
                        Utils.stopService(getActivity());
                        getActivity().finishAffinity();
                    }
                }
            }

        }
        navigateBack();
    }

    /**
     * Starts BivyService with the SEND_DATA operation, the raw payload and the action name, then
     * shows the progress dialog. The listener receiver closes that dialog when the service
     * broadcasts ERROR or a SIGNOFF success.
     */
    @Override
    public void sendToBivy(byte[] data, BivyService.BIVY_ACTION action) {
        Intent intent = new Intent(getActivity(), BivyService.class);
        intent.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.SEND_DATA.toString());
        intent.putExtra("bivy_data", data);
        intent.putExtra("bivy_action", action.toString());
        getActivity().startService(intent);
        showBivyLoading("Bivy", "Signing Off..", action);

        Log.d(TAG, "Bivy-showBivyLoading-Signing Off..");
    }

    /**
     * Only the latest dialog is kept in bivyDialog, so dismissBivyDialog closes only that one.
     * setCancelable(false) keeps the back key from closing it, which leaves a broadcast as the way
     * out.
     */
    public void showBivyLoading(String heading, String message, BivyService.BIVY_ACTION action) {
        bivyDialog = new BivyDataSendingDialog(getActivity(), action);
        bivyDialog.setData(heading, message);
        bivyDialog.setCancelable(false);
        bivyDialog.show();
    }

    public void dismissBivyDialog(BivyService.BIVY_ACTION action) {
        // A missing or already hidden dialog is skipped, so a second broadcast for the same send
        // has no effect.
        if (bivyDialog != null && bivyDialog.isShowing()) {
            bivyDialog.dismiss(action);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Coming back from the sign-off form ends the flow whatever the resultCode is: the app
            // quits when the presenter requires it, and otherwise goes back. Nothing happens if
            // the fragment is detached.
            case SignOnFormActivity.OPEN_FORM_REQUEST_CODE: {
                if (getActivity() != null) {
                    if (signPresenter.isNeedToQuitAfterSignOff()) {
                        Utils.stopService(getActivity());
                        getActivity().finishAffinity();
                    } else {
                        navigateBack();
                    }
                }

                break;
            }
            case REQ_CHOOSE_LOCATION: {
                // The chosen location is stored in manualLocation and shown in the field. A
                // cancelled pick brings no data and changes nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    manualLocation = data.getStringExtra("locationAdded");
                    mBinding.signoffManualLocation.setText(manualLocation);
                }
                break;
            }
        }
    }

    @Override
    public void onDialogResult(int answer, int token, Context c, CalAMP_Constants.ALONE_ACTION_TYPE actionType) {
        // Every button cancels the pending send first. Only answer 0 (Yes) then retries sign-off;
        // every other answer just closes the dialog.
        signPresenter.cancelSendMessage();
        switch (answer) {
            case Dialog_YesNoOK.YES_CLICKED:
                confirmSignOffClick(null); //Retry
                break;
            default: //To close dialog
                break;
        }
        // Closes the dialog that reported the answer, which is the last one stored by
        // showDialogWithResult.
        dialog.cancel();
    }
}
