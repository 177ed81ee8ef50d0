/*
 * Runs the sign-on screen, and the screen for changing an existing sign-off time, inside the sign
 * flow. onCreate reads the fragment arguments and the Bundle returned by init to seed the sign-off
 * time, manual location and edit permission, and keeps the sign-off time in signPresenter. The
 * date and time picker dialogs report back through onDateSet and onTimeSet, which both go through
 * updatedTime to check, store and display the new time. Confirming packs the time and comments
 * into a Bundle for signPresenter.signOn. When the message goes through the Bivy device,
 * sendToBivy starts BivyService and shows a blocking dialog that only the "bivy" local broadcast
 * receiver closes; the two receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.application.aware.safetylink.screens.main.sign;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyDataSendingDialog;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.common.DialogResultListener;
import com.application.aware.safetylink.core.common.Dialog_YesNoOK;
import com.application.aware.safetylink.core.common.UtilitiesTime;
import com.application.aware.safetylink.data.models.Communication;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.models.Options;
import com.application.aware.safetylink.data.models.Profile;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentSignOnBinding;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Also serves as the callback for its own picker dialogs and for the retry dialog, so their
 * results arrive in onDateSet, onTimeSet and onDialogResult.
 */
public class SignOnFragment extends BaseSignFragment implements DialogResultListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    /**
     * Looked up in the hosting activity's layout in onCreateView, not in this fragment's binding.
     */
    ImageView waitingBivyMsgIcon;
    private FragmentSignOnBinding mBinding;
    /**
     * Read from the init Bundle; it stays false when no Bundle was loaded, and onStart then
     * disables both picker fields.
     */
    private boolean allowEditSignOffTime;
    /**
     * The sign-off time as loaded in onCreate, or 0 when nothing was loaded. Change mode compares
     * picked times against it to decide whether anything really changed.
     */
    private long initialSignOffTime = 0;

    private static final String TAG = "SignOnFragment";
    /**
     * Argument flag that shows the signOffAlert view when true.
     */
    public static final String IS_NEED_UPDATE_SIGN_OFF = "Is_Need_Update_Sign_Off";

    /**
     * Argument flag that puts the screen in change-sign-off-time mode instead of sign-on mode.
     */
    public static final String KEY_CHANGE = "change";
    public static final String FROM_MAIN_CONTENT = "From_Main_Content";

    private Dialog_YesNoOK dialog;

    /**
     * Bundle key used to hand the current sign-off time in milliseconds to the picker dialogs; if
     * it is missing they start from 0, the epoch.
     */
    private static final String TIME_TO_USE = "timeToUse";

    private boolean isChangeSignOffTime = false;

    /**
     * Change mode refuses to confirm until this is true, which updatedTime sets once a picked time
     * differs from initialSignOffTime.
     */
    private boolean isChangeSignOffTimeValid = false;

    private boolean isNeedUpdateSignOff = false;

    private BivyDataSendingDialog bivyDialog;

    /**
     * Replaces any earlier bivyDialog reference. The dialog cannot be cancelled by the user, so it
     * stays up until dismissBivyDialog runs from the "bivy" receiver.
     */
    public void showBivyLoading(String title, String message,
                                BivyService.BIVY_ACTION actionTypeName) {
        bivyDialog = new BivyDataSendingDialog(getActivity(), actionTypeName);
        bivyDialog.setData(title, message);
        bivyDialog.setCancelable(false);
        bivyDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden; the action type is passed
     * on to the dialog's own dismiss.
     */
    public void dismissBivyDialog(BivyService.BIVY_ACTION actionTypeName) {
        if (bivyDialog != null && bivyDialog.isShowing()) {
            bivyDialog.dismiss(actionTypeName);
        }
    }

    /**
     * Handles "bivy" broadcasts by their "action" extra. TESTING and ERROR only close the loading
     * dialog. SENDING_SUCCESSFUL is acted on only when previousAction is SIGNON; any other success
     * is just logged.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getStringExtra("action");
            if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.TESTING.toString())) {
                dismissBivyDialog(BivyService.BIVY_ACTION.TESTING);
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ERROR.toString())) {
                dismissBivyDialog(BivyService.BIVY_ACTION.ERROR);
            } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SENDING_SUCCESSFUL.toString())) {
                try {
                    String previousData = intent.getStringExtra("previousAction");
                    if (previousData != null && previousData.equalsIgnoreCase(BivyService.BIVY_ACTION.SIGNON.toString())) {
                        // Runs two seconds after the success broadcast, on the main looper: it
                        // closes the loading dialog, asks for the waiting icon and ends the
                        // sign-on activity.
                        Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    final String message = "Signing On.. Waiting for Confirmation...";
                                    dismissBivyDialog(BivyService.BIVY_ACTION.SIGNON);
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        // trigger icon on bivy
                                        Intent intent = new Intent("bivy");
                                        intent.putExtra("action", BivyService.BIVY_ACTION.SHOW_WAITING_ICON.toString());
                                        intent.putExtra("actionTypeName", BivyService.BIVY_ACTION.SIGNON.toString());
                                        // This broadcast uses the same "bivy" action that this
                                        // receiver listens to, so it is also delivered here and
                                        // goes through the action checks above.
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                        // Finishing the activity closes the sign-on screen while
                                        // the confirmation is still awaited; the waiting icon
                                        // stands in for it.
                                        activity.finish();
                                    }
                                    Log.d(TAG, "Bivy-Transaction Message-" + message);
                                } catch (Exception e) {
                                    Log.e(TAG, "An error occurred inside inner try-catch: " + e.getMessage());
                                }
                            }
                        };
                        // Delaying our operation by 2 seconds
                        new Handler(Looper.getMainLooper()).postDelayed(runnable, 2000);
                    } else {
                        // Handle the case where previousData is not equal to SIGNON
                        Log.e(TAG, "previousData is null or not equal to SIGNON.");
                    }
                } catch (Exception e) {
                    // Handle exceptions
                    Log.e(TAG, "An error occurred: " + e.getMessage());
                }
            }
        }
    };

    /**
     * Handles "bivyRetry" broadcasts. It retries only when the Bivy device is connected, the
     * action text contains MONITORING_ON and the service's monitor state is still "OFF", meaning
     * sign-on has not yet taken effect.
     */
    private BroadcastReceiver mBivyRetryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            //check the monitoring on to make sure the action is for signon
            if (BivyConnection.getObject().isBivyConnected() && action != null && action.contains("MONITORING_ON") && "OFF".equals(SafetyLinkService.strMonitorState)) {
                Log.d(TAG, "BivyRetry-Received intent action: " + action);
                // The no-argument Handler uses the receiving thread's looper, and
                // LocalBroadcastManager delivers on the main thread, so the retry runs on the UI
                // thread after two seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pending send is cancelled before confirmSignOnClick builds and sends
                        // a new one, so the two attempts do not overlap.
                        signPresenter.cancelSendMessage();
                        confirmSignOnClick(null);
                        Log.d(TAG, "BivyRetry-Action is to start sign on");
                    }
                }, 2000);
            }
        }
    };

    /**
     * Date dialog for the sign-off day. It opens on the day of the TIME_TO_USE value and reports
     * the chosen date to its callback.
     */
    public static class DatePickerFragment extends DialogFragment {

        private DatePickerDialog.OnDateSetListener callback;

        public void setCallback(DatePickerDialog.OnDateSetListener initializeCallback) {
            this.callback = initializeCallback;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            long signOffTime = getArguments() != null ? getArguments().getLong(TIME_TO_USE, 0) : 0;
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(signOffTime);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Recreated after a rotation, the dialog has lost its callback: the sign-on screen that
            // showed it is its parent.
            if (callback == null) {
                callback = (DatePickerDialog.OnDateSetListener) getParentFragment();
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), callback, year, month, day);

            DatePicker datePicker = datePickerDialog.getDatePicker();
            // With a minimum of now and a maximum of now plus 24 hours, only today and tomorrow
            // can be picked. For example, at 10:30 on the 5th the range is the 5th to the 6th.
            datePicker.setMinDate(System.currentTimeMillis());
            datePicker.setMaxDate(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
            return datePickerDialog;
        }
    }

    /**
     * Time dialog that snaps back to the last accepted hour and minute whenever the choice, placed
     * on the sign-off day, falls outside [minTime, maxTime].
     */
    public static class RangeTimePickerDialog extends TimePickerDialog {
        private int currentHour;
        private int currentMinute;
        /**
         * Supplies the date that each picked hour and minute is combined with; it does not change
         * while the dialog is open.
         */
        private final long currentSignOffTime;

        /**
         * Both bounds start at 0, so every choice is out of range until setMinTime and setMaxTime
         * are called, as TimePickerFragment does right after construction.
         */
        private long minTime = 0;
        private long maxTime = 0;

        /**
         * The private mTimePicker field of TimePickerDialog is reached through reflection so that
         * this dialog can be set as its change listener and see each wheel move. If that fails,
         * the error is logged and sent to Crashlytics and the dialog opens without the range
         * checks.
         */
        RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, long currentSignOffTime, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
            currentHour = hourOfDay;
            currentMinute = minute;
            this.currentSignOffTime = currentSignOffTime;
            try {
                Class<?> classForid = this.getClass().getSuperclass();
                if (classForid != null) {
                    Field field = classForid.getDeclaredField("mTimePicker");
                    field.setAccessible(true);
                    TimePicker mTimePicker = (TimePicker) field.get(this);

                    if (mTimePicker != null)
                        mTimePicker.setOnTimeChangedListener(this);
                }
            } catch (Exception e) {
                Timber.tag("SigOnFragment").e(e, "Error during instancing of TimePicker");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        void setMinTime(long minTime) {
            this.minTime = minTime;
        }

        void setMaxTime(long maxTime) {
            this.maxTime = maxTime;
        }

        @Override
        public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
            super.onTimeChanged(timePicker, hour, minute);
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(currentSignOffTime);
            // Year, month and day come from the sign-off time and hour and minute from the wheel.
            // Seconds and milliseconds keep the sign-off time's values.
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute);

            // Example, with now at 10:30 on the 5th: on a sign-off day of the 5th, 09:00 is before
            // minTime and 14:00 is accepted. On a sign-off day of the 6th, 11:00 is after maxTime
            // and is reverted, while 10:00 is accepted.
            boolean inIntervalTime = c.getTimeInMillis() >= minTime && c.getTimeInMillis() <= maxTime;
            if (inIntervalTime) {
                currentHour = hour;
                currentMinute = minute;
            }
            // Pushes the accepted values, or the previous ones, back into the picker, so an
            // out-of-range move is undone on screen.
            updateTime(currentHour, currentMinute);
        }
    }

    /**
     * Time dialog for the sign-off time. It opens on the hour and minute of TIME_TO_USE and limits
     * choices to the same 24-hour window that the date dialog uses.
     */
    public static class TimePickerFragment extends DialogFragment {
        private TimePickerDialog.OnTimeSetListener callback;

        public void setCallback(TimePickerDialog.OnTimeSetListener initializeCallback) {
            this.callback = initializeCallback;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            long signOffTime = getArguments() != null ? getArguments().getLong(TIME_TO_USE, 0) : 0;
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(signOffTime);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // After recreation the callback field is empty again, so the parent fragment, here the
            // sign-on screen that showed the dialog through its child manager, is used instead.
            if (callback == null) {
                callback = (TimePickerDialog.OnTimeSetListener) getParentFragment();
            }

            // The final true asks for the 24-hour view, and signOffTime fixes the date that the
            // range checks combine with.
            RangeTimePickerDialog timePickerDialog = new RangeTimePickerDialog(
                    getActivity(), callback, hour, minute, signOffTime, true);
            timePickerDialog.setMinTime(System.currentTimeMillis());
            timePickerDialog.setMaxTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));

            return timePickerDialog;
        }
    }

    /**
     * Registers both receivers before reading any arguments. With KEY_CHANGE set, init is called
     * with null; with no arguments at all it is called with true. Arguments without KEY_CHANGE
     * load nothing, which leaves initialSignOffTime at 0 and editing disabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listener,
                new IntentFilter("bivy"));
        // Register the receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBivyRetryReceiver,
                new IntentFilter("bivyRetry"));

        Bundle arguments = getArguments();
        Bundle savedState = null;
        boolean isComeFromMainPageContent = false;

        if (arguments != null) {
            if (arguments.getBoolean(KEY_CHANGE)) {
                isChangeSignOffTime = true;
                savedState = init(null);
            }

            isComeFromMainPageContent = arguments.getBoolean(FROM_MAIN_CONTENT);

            if (arguments.getBoolean(IS_NEED_UPDATE_SIGN_OFF)) {
                isNeedUpdateSignOff = true;
            }
        } else {
            savedState = init(true);
        }

        // The loaded sign-off time goes both into initialSignOffTime, for change detection, and
        // into the presenter, which holds the time that is shown and sent.
        if (savedState != null) {
            initialSignOffTime = savedState.getLong(UserOptions.SIGN_OFF_TIME);
            signPresenter.setSignOffTimeMs(initialSignOffTime);

            manualLocation = savedState.getString(UserOptions.MANUAL_LOCATION);
            allowEditSignOffTime = savedState.getBoolean(Options.EDIT_SHIFT_TIME);
        }

        // Reports the screen view, telling whether it was opened from the main page content.
        signPresenter.trackScreen(isComeFromMainPageContent);
    }

    /**
     * Builds the view from the binding and applies the mode-specific button text, the alert
     * visibility and the 400-character comment limit, then wires the listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        mBinding = FragmentSignOnBinding.inflate(inflater, viewGroup, false);
        waitingBivyMsgIcon = getActivity().findViewById(R.id.waiting_bivy_msg_icon);

        mBinding.signonManualLocation.setText(manualLocation);

        if (isChangeSignOffTime) {
            mBinding.signonConfirmButton.setText(getString(R.string.signOff_time_update));
            // Recomputed each time the view is created. For example, with initialSignOffTime 0 it
            // is false, and after the user has already picked a time different from the initial
            // one it stays true.
            isChangeSignOffTimeValid = initialSignOffTime > 0 && initialSignOffTime != signPresenter.getSignOffTimeMs();
        } else {
            // Set sign-on button as per 10 codes availability
            mBinding.signonConfirmButton.setText(signPresenter.is10CodesAvailable() ? MONITOR_CENTER_STATE.ON.code10Text : getString(R.string.signOn_button));
        }

        // Set the counter limit of the sign-on comment layout
        mBinding.commentsLayout.setCounterMaxLength(400);

        mBinding.signOffAlert.setVisibility(isNeedUpdateSignOff ? View.VISIBLE : View.GONE);

        // Set max content length for user comment
        InputFilter[] commentInputFilters = mBinding.signonComments.getFilters();
        // Copies the existing filters into an array one slot longer and adds a 400-character
        // LengthFilter at the end, so any filters set in the layout remain in force and the cap
        // matches the counter.
        InputFilter[] newFilters = new InputFilter[commentInputFilters.length + 1];

        System.arraycopy(commentInputFilters, 0, newFilters, 0, commentInputFilters.length);

        newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(400);
        mBinding.signonComments.setFilters(newFilters);


        setupListeners();

        return mBinding.getRoot();
    }

    /**
     * Only the comment field's focus listener is written inline; each click goes to a method of
     * this fragment.
     */
    private void setupListeners() {
        // Set click listeners for buttons
        mBinding.signonConfirmButton.setOnClickListener(this::confirmSignOnClick);
        mBinding.signonCloseButton.setOnClickListener(this::closeSignOnScreenClick);

        // Set click listeners for sign-off date and time pickers
        mBinding.signonSignoffDate.setOnClickListener(
                this::showDatePickerDialog);
        mBinding.signonSignoffTime.setOnClickListener(
                this::showTimePickerDialog);

        // Manually set/change location support
        mBinding.manualLocationChosedLayout.setOnClickListener(this::chooseLocation);

        // Hide the keyboard when focus is lost (indicating user exited the Comment EditText)
        mBinding.signonComments.setOnFocusChangeListener((v, hasFocus) -> {
            // Losing focus means the user left the comment box, so the soft keyboard is closed
            // using that view's window token.
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Date and time labels are refreshed from the presenter on each start, so they match the
        // stored time.
        long signOffTime = signPresenter.getSignOffTimeMs();

        // Set initial date and time for sign-off
        mBinding.signonSignoffDate.setText(UtilitiesTime.formatDate(signOffTime, getActivity()));
        mBinding.signonSignoffTime.setText(UtilitiesTime.formatTime(signOffTime, false, getActivity()));
        // Set layout hint as per 10 codes availability
        mBinding.signonSignoffLayout.setHint(MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(signPresenter.is10CodesAvailable()));

        // onStart only ever disables these fields; nothing shown here enables them again.
        if (!allowEditSignOffTime) {
            mBinding.signonSignoffDate.setClickable(false);
            mBinding.signonSignoffDate.setEnabled(false);
            mBinding.signonSignoffTime.setClickable(false);
            mBinding.signonSignoffTime.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding with the view. After this, methods that use mBinding, such as
        // updatedTime, showInputError and onActivityResult, need a new view first.
        this.mBinding = null;
    }

    @Override
    public void onDestroy() {
        // The retry dialog is cancelled and both receivers registered in onCreate are unregistered
        // before the fragment goes away.
        Utils.cancelDialogs(dialog);
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(listener);
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mBivyRetryReceiver);
        super.onDestroy();
    }

    @Override
    public void showBivyCommentLengthExceedError() {
        // Posted to the UI thread because the caller may run on another thread; nothing happens
        // once the fragment is detached.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> tryToDisplaySnackBar("Comments should be below 30 characters", getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding)));
    }

    /**
     * The view argument is not used, so the retry paths call this with null. The checks run in
     * order: unchanged time in change mode, then a time outside the valid window, then the send.
     */
    private void confirmSignOnClick(View view) {
        Log.e("check123","signon confirm click");
        if (isChangeSignOffTime && !isChangeSignOffTimeValid) {
            tryToDisplaySnackBar(String.format(getString(R.string.signOff_time_not_changed_template), MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(
                    signPresenter.is10CodesAvailable())), getResources().getDimension(R.dimen.sign_screen_bottom_snackbar_padding));

            return;
        }

        // A sign-off time outside the next 24 hours is refused with the layout's error.
        if (!signPresenter.isValidTime(signPresenter.getSignOffTimeMs())) {
            showInputError(UserOptions.SIGN_OFF_TIME, String.format(getString(R.string.time_incorrect_template),
                    MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(signPresenter.is10CodesAvailable())));
            return;
        }

        Bundle userEnteredParams = new Bundle();
        userEnteredParams.putLong(UserOptions.SIGN_OFF_TIME, signPresenter.getSignOffTimeMs());
        // Guards the delayed retries, which can run after the view is gone; in that case a single
        // space is sent as the comment.
        if(mBinding != null && mBinding.signonComments != null){
            userEnteredParams.putString(UserOptions.COMMENTS, Objects.toString(mBinding.signonComments.getText(), "").trim());}
        else{
            userEnteredParams.putString(UserOptions.COMMENTS, " ");
        }
        signPresenter.signOn(userEnteredParams, getActivity());
    }

    @Override
    public void showInputError(String inputFieldKey, String errorMessage) {
        if (UserOptions.SIGN_OFF_TIME.equals(inputFieldKey)) {
            mBinding.signonSignoffLayout.setError(errorMessage);
        }
    }

    private void closeSignOnScreenClick(View view) {
        // Closes the screen first and then records the close button tap.
        closeSignScreen();
        signPresenter.trackCloseButton();
    }

    @Override
    public void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE actionTypeName, String resultMessage) {
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            activity.runOnUiThread(() -> {
                if (getContext() != null) {
                    dialog = new Dialog_YesNoOK(this, getContext());
                    String messageText = String.format(getString(R.string.send_request_error),
                            Utils.getAloneActionTypeText(actionTypeName, signPresenter.is10CodesAvailable()));
                    dialog.adviseUser(messageText, Objects.toString(resultMessage, "") + " " + getString(R.string.send_retry_question),
                            Dialog_YesNoOK.DialogType.YES_NO, 1, null);
                }
            });
        }
    }

    /**
     * Uses the dialog field set in showDialogWithResult.
     */
    @Override
    public void onDialogResult(int answer, int token,
                               Context context, CalAMP_Constants.ALONE_ACTION_TYPE estActionType) {
        // Any pending send is cancelled first; Yes (0) retries the sign-on and any other answer
        // just closes the dialog.
        signPresenter.cancelSendMessage();
        if (answer == Dialog_YesNoOK.YES_CLICKED)
            confirmSignOnClick(null);
        dialog.cancel();
    }

    /**
     * Shared path for both pickers. It flags an invalid time or clears the error, marks a change
     * as valid, stores the time in the presenter and refreshes both labels.
     */
    public void updatedTime(long calendarTime) {
        // An invalid time is still stored and shown below, with the error on the layout;
        // confirming then refuses it.
        if (!signPresenter.isValidTime(calendarTime)) {
            showInputError(UserOptions.SIGN_OFF_TIME, String.format(getString(R.string.time_incorrect_template), MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(signPresenter.is10CodesAvailable())));
        } else {
            // Clear previous error, if any
            mBinding.signonSignoffLayout.setError(null);
        }

        // This only ever sets the flag; picking the initial time again afterwards does not clear
        // it.
        if (isChangeSignOffTime && initialSignOffTime != calendarTime) {
            isChangeSignOffTimeValid = true;
        }

        signPresenter.setSignOffTimeMs(calendarTime);

        // Update the Sign Off Date and Time labels
        mBinding.signonSignoffDate.setText(UtilitiesTime.formatDate(calendarTime, getActivity()));
        mBinding.signonSignoffTime.setText(UtilitiesTime.formatTime(calendarTime, false, getActivity()));
    }

    /**
     * Hands the current sign-off time to the dialog and shows it through the child fragment
     * manager, which is what lets the dialog find this fragment as its parent after recreation.
     */
    private void showDatePickerDialog(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DatePickerFragment newFragment = new DatePickerFragment();

            Bundle bundle = new Bundle();
            bundle.putLong(TIME_TO_USE, signPresenter.getSignOffTimeMs());
            newFragment.setArguments(bundle);
            newFragment.setCallback(SignOnFragment.this);
            newFragment.show(getChildFragmentManager(), "datePicker");

        }
    }

    /**
     * Same arrangement as the date dialog: the current time goes in the arguments, this fragment
     * is the callback and the child manager shows it.
     */
    private void showTimePickerDialog(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            TimePickerFragment newFragment = new TimePickerFragment();

            Bundle bundle = new Bundle();
            bundle.putLong(TIME_TO_USE, signPresenter.getSignOffTimeMs());

            newFragment.setArguments(bundle);
            newFragment.setCallback(SignOnFragment.this);
            newFragment.show(getChildFragmentManager(), "timePicker");
        }
    }

    private void chooseLocation(View v) {
        // Passes the current label text to the shared location chooser; the result comes back
        // through onActivityResult.
        chooseLocation(mBinding.signonManualLocation.getText().toString());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        final Calendar c = Calendar.getInstance();
        final Calendar calendar = Calendar.getInstance();

        // Dates compare as yyyyMMdd-like numbers, so month and year ends count as later days.
        int currentDay = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
        // A later day gets now minus one minute so the result stays inside the 24-hour window, and
        // any other day gets now plus one minute. For example, at 10:30 on the 31st, picking the
        // 31st gives 10:31 and picking the 1st of the next month gives 10:29.
        if (currentDay < year * 10000 + monthOfYear * 100 + dayOfMonth) {
            calendar.setTimeInMillis(System.currentTimeMillis() - 60000);
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis() + 60000);
        }

        // The month is zero-based here, as in Calendar.MONTH. Seconds and milliseconds keep the
        // current time's values because set does not clear them.
        c.set(year, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        updatedTime(c.getTimeInMillis());
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        final Calendar c = Calendar.getInstance();
        // Keeps the date of the stored sign-off time and replaces only its hour and minute, so the
        // date chosen earlier is kept.
        c.setTimeInMillis(signPresenter.getSignOffTimeMs());

        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        updatedTime(c.getTimeInMillis());
    }

    @Override
    public void onSignCompleted(Double latitude, Double longitude) {
        // Outside change mode, a configured sign-on URL for the logged-in user opens
        // SignOnFormActivity and ends this activity. In every other case the screen navigates
        // back.
        String customUserLogin = userSharedPreferences.getString(UserOptions.USER_LOGIN, "");

        // No sign-off update
        if (!isChangeSignOffTime && customUserLogin != null) {
            Configuration signOnConfiguration = this.configurationRepository.getUserConfig(customUserLogin);

            if (signOnConfiguration != null) {
                Communication communication = signOnConfiguration.getCommunication();

                if (communication != null) {
                    String signOnUrl = communication.getSignOnURL();

                    if (signOnUrl != null && !signOnUrl.isEmpty()) {
                        Profile localProfile = this.profileRepository.getLocalProfile(customUserLogin);
                        String formattedUrl;

                        if (localProfile != null) {
                            // With a local profile the URL is filled in from the login, the
                            // profile and the sign-on coordinates; without one the URL is used as
                            // configured.
                            formattedUrl = Utils.getUrlFormattedWithParameters(customUserLogin, signOnUrl, localProfile, latitude, longitude);
                        } else {
                            formattedUrl = signOnUrl;
                        }

                        Intent intent = new Intent(getContext(), SignOnFormActivity.class);
                        intent.putExtra("url", formattedUrl);
                        startActivity(intent);
                        if (getActivity() != null) getActivity().finish();
                        return;
                    }

                }
            }
        }

        navigateBack();
    }

    @Override
    public void sendToBivy(byte[] data, BivyService.BIVY_ACTION actionName) {
        Intent intent = new Intent(getActivity(), BivyService.class);
        intent.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.SEND_DATA.toString());
        intent.putExtra("bivy_data", data);
        intent.putExtra("bivy_action", actionName.toString());
        getActivity().startService(intent);
        String title = "Bivy";
        String message = "Signing On..";
        showBivyLoading(title, message, actionName);
        Log.d(TAG, "Bivy-" + "showBivyLoading-" + message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the location chooser started by chooseLocation.
        if (requestCode == REQ_CHOOSE_LOCATION) {
            // Only request code 1 with RESULT_OK and data updates manualLocation and its label;
            // other results leave them unchanged.
            if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                // The chosen location is kept in manualLocation as well as shown, so later screen
                // logic uses it.
                manualLocation = data.getStringExtra("locationAdded");
                mBinding.signonManualLocation.setText(manualLocation);
            }
        }
    }
}
