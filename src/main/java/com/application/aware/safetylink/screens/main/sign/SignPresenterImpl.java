/*
 * Runs the sign-on and sign-off screen logic. It prepares the proposed sign-off time for the view
 * and checks that a location is available. It then builds the CalAMP parameter list and sends the
 * request either as a Bivy packet through the view or as an ActivitySendMessage through the bound
 * SafetyLinkService. Results from the internet path come back in two ways: sendResult and
 * onTransmitFailed, and service callbacks that forward transmit results and monitor-state
 * confirmations into the current sendMessage. That field is shared between screen calls and
 * service callbacks, so every access goes through messageLock. The service listener is registered
 * in handleServiceConnection, so the internet path only gets answers while the service is
 * connected.
 */
package com.application.aware.safetylink.screens.main.sign;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.analytics.Events;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.ConnectionStatus;
import com.application.aware.safetylink.core.LanneZaCommunicationsListener;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.calamp.ParameterPair;
import com.application.aware.safetylink.core.common.ActivitySendMessage;
import com.application.aware.safetylink.core.common.SendMessageListener;
import com.application.aware.safetylink.core.common.UtilitiesTime;
import com.application.aware.safetylink.core.communication.CommunicationsState;
import com.application.aware.safetylink.core.companion.IndicatorImageManager;
import com.application.aware.safetylink.core.mon.MonitorCenterConfigurationInformation;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.models.Options;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.main.CommentRepository;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

public class SignPresenterImpl extends SignPresenter implements SendMessageListener, LanneZaCommunicationsListener {

    /**
     * Guards sendMessage, which the internet callbacks replace, cancelSendMessage clears and the
     * service callbacks read.
     */
    private final Object messageLock = new Object();
    /**
     * The request currently being sent over the internet path, or null when none is pending; each
     * new internet sign request overwrites it.
     */
    private ActivitySendMessage sendMessage;
    private final SharedPreferences userSharedPreferences;
    private final ConfigurationRepository configurationRepository;
    /**
     * Set only when init runs for the sign-off view (null flag); a later MONITORING_ON success
     * then reports a sign-off timer change instead of a sign on.
     */
    private boolean isChangeSignOffTime = false;
    private final SignInfo mSignInfo;
    private final CommentRepository mCommentRepository;
    private final Context mContext;
    private final Analytics mAnalytics;
    /**
     * Passed as the source when screen views are tracked in trackScreen.
     */
    private static final String TAG = "com.application.aware.safetylink.screens.main.sign.SignPresenterImpl";

    @Inject
    public SignPresenterImpl(Application context,
                             CommentRepository commentRepository,
                             SignInfo signInfo,
                             @Named("user_data") SharedPreferences userSharedPreferences,
                             ConfigurationRepository configurationRepository,
                             Analytics analytics) {
        super(context);
        mSignInfo = signInfo;
        mCommentRepository = commentRepository;
        mContext = context;
        this.userSharedPreferences = userSharedPreferences;
        this.configurationRepository = configurationRepository;
        mAnalytics = analytics;
    }

    @Override
    protected void handleServiceConnection() {
        SafetyLinkService service = getService();
        // Without this registration, the service's transmit results and monitor-state messages
        // never reach sendMessage, so internet requests would never finish.
        service.addLanneZaCommunicationsListener(this);
    }

    @Override
    protected void handleServiceDisconnection() {
        SafetyLinkService service = getService();
        // Mirrors handleServiceConnection so the presenter stops receiving communications
        // callbacks once unbound.
        service.removeLanneZaCommunicationsListener(this);
    }

    @Override
    public Bundle init(Boolean flag) {
        String manualLocation = userSharedPreferences.getString(UserOptions.MANUAL_LOCATION,
                mContext.getString(R.string.none));
        String active_user = userSharedPreferences.getString(UserOptions.USER_LOGIN, "");
        Configuration configuration = configurationRepository.getUserConfig(active_user);
        boolean isEditSignTime = configuration.getOptions().getEditShiftTime();
        Bundle bundle = new Bundle();
        if (flag == null) { // if viewtype = signOff
            isChangeSignOffTime = true;
            // Defaults to 0 when no shift has been stored.
            long signOffTime = userSharedPreferences.getLong(UserOptions.SIGN_OFF_TIME, 0);
            bundle.putLong(UserOptions.SIGN_OFF_TIME, signOffTime);
            bundle.putBoolean(Options.EDIT_SHIFT_TIME, isEditSignTime);
        } else if (flag) { // if viewtype = signOn
            long signOffTime;
            long shiftDuration = userSharedPreferences.getLong(UserOptions.SHIFT_DURATION, 0);
            long defaultShiftDuration = UtilitiesTime.convertHoursToMillis(configuration.getMonitor().getDefaultShiftHours());
            // Example: at 10:37:42 the cleared time is 10:37:00; with 8 default shift hours the
            // proposal is 18:37:00.
            long now = UtilitiesTime.clearSecondsAndMillis(System.currentTimeMillis());
            // The last stored duration is reused only when shift editing is allowed and a previous
            // sign-on saved one (non-zero); with a stored 2 hours, the proposal above becomes
            // 12:37:00.
            if (isEditSignTime && shiftDuration != 0) {
                signOffTime = now + shiftDuration;
            } else {
                signOffTime = now + defaultShiftDuration;
            }
            bundle.putLong(UserOptions.SIGN_OFF_TIME, signOffTime);
            bundle.putBoolean(Options.EDIT_SHIFT_TIME, isEditSignTime);
        }
        // Added for every flag value, falling back to the none string when no manual location is
        // stored.
        bundle.putString(UserOptions.MANUAL_LOCATION, manualLocation);
        return bundle;
    }

    @Override
    public void signOn(Bundle data, Context context) {
        long signOffTime = data.getLong(UserOptions.SIGN_OFF_TIME);
        String comments = data.getString(UserOptions.COMMENTS);
        // An empty stored location means none was entered. Together with GPS not GOOD, the request
        // is refused with a snackbar before anything is stored or sent. The check is skipped when
        // the service is not bound.
        String manualLocation = userSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
        //No GPS and no manual location
        if (isServiceBound() && manualLocation.isEmpty()
                && getService().GetCurrentIndicatorStatus().statusOfGPS() != IndicatorImageManager.IndicatorState.GOOD) {
            if (getView() != null) {
                getView().showSnackBarNotification(context.getString(R.string.manual_location_required));
            }
            return;
        }
        // Both times pass through the same clearing as in init, so the stored duration is the
        // difference of the two cleared values.
        long clearedSignOffTime = UtilitiesTime.clearSecondsAndMillis(signOffTime);
        long signOnTime = UtilitiesTime.clearSecondsAndMillis(System.currentTimeMillis());

        // The monitor center takes the stop time as epoch seconds in an int parameter.
        long signOffTimeInSec = TimeUnit.MILLISECONDS.toSeconds(clearedSignOffTime);
        List<ParameterPair> parameters = new ArrayList<>();
        int monitorCenterSignOffTime = (int) signOffTimeInSec;
        parameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.STOP_MONITORING_TIME, monitorCenterSignOffTime));

        // getOffset gives milliseconds, including daylight saving at the current instant; dividing
        // by 1000 yields seconds, e.g. UTC-5 gives -18000.
        final int offset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        parameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.TZ_OFFSET_SECONDS, offset));

        // Location and note are optional and are appended after the stop time and time zone offset
        // only when non-empty.
        if (!manualLocation.isEmpty()) {
            parameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        }

        if (comments != null && !comments.isEmpty()) {
            parameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, comments));
        }

        // Runs whichever of the two callbacks below matches the selected connection; both use the
        // parameter list built above.
        ConnectionSelector connectionSelector = new ConnectionSelector();
        connectionSelector.getConnectionSelector(context, new ConnectionSelector.ConnectionCallback() {
            @Override
            public void bivy() {
                // The Bivy path allows at most 30 comment characters; a longer comment shows an
                // error, and nothing is stored or sent.
                if (comments != null && comments.length() > 30) {
                    getView().showBivyCommentLengthExceedError();
                } else {
                    // The shift is stored, then the encoded packet is handed to the view to
                    // transmit. No sendMessage is created, so sendResult plays no part in this
                    // path.
                    saveShiftTimes(signOnTime, clearedSignOffTime);
                    byte[] signOnPacket = BivyConnection.getObject()
                            .getBivySendData(mContext, CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_ON, parameters);

                    if (getView() != null) {
                        getView().cancelLoading();
                        getView().sendToBivy(signOnPacket, BivyService.BIVY_ACTION.SIGNON);
                    }
                }
            }

            @Override
            public void internet() {
                // The loading indicator stays up until sendResult, onTransmitFailed or
                // cancelLoading clears it.
                if (getView() != null) {
                    getView().showLoading();
                }

                saveShiftTimes(signOnTime, clearedSignOffTime);
                synchronized (messageLock) {
                    // The send happens under the lock so that service callbacks arriving right
                    // away find the new sendMessage in place.
                    sendMessage = new ActivitySendMessage(getService(), SignPresenterImpl.this, context);
                    sendMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_ON, parameters);
                }
            }
        });
        // Tracked after the connection selection whatever path ran, including a refused Bivy
        // comment.
        mAnalytics.trackEvent(Events.buttonClicked("Sign_On_Button_Clicked"));
    }

    /**
     * Stores the shift being requested. Called only once the request is sent, so a refused
     * request leaves the stored shift as it was.
     */
    private void saveShiftTimes(long signOnTime, long signOffTime) {
        // SHIFT_DURATION is what init reuses for the next sign-on proposal; signing on at 09:00
        // until 17:30 stores 30,600,000 ms (8.5 hours).
        userSharedPreferences.edit()
                .putLong(UserOptions.SIGN_ON_TIME, signOnTime)
                .putLong(UserOptions.SIGN_OFF_TIME, signOffTime)
                .putLong(UserOptions.SHIFT_DURATION, signOffTime - signOnTime)
                .apply();
        // Makes SignInfo reload the values just written.
        mSignInfo.updateUserData();
    }

    @Override
    public void signOff(Bundle data, Context context) {
        String comments = data.getString(UserOptions.COMMENTS);
        String manualLocation = userSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");

        //No GPS and no manual location
        if (isServiceBound() && manualLocation.isEmpty()
                && getService().GetCurrentIndicatorStatus().statusOfGPS() != IndicatorImageManager.IndicatorState.GOOD) {
            if (getView() != null) {
                getView().showSnackBarNotification(context.getString(R.string.manual_location_required));
            }
            return;
        }

        // Used by the internet path; the Bivy path builds an identical list inside goSignOff.
        final List<ParameterPair> paramList = new ArrayList<>();

        if (!manualLocation.isEmpty()) {
            paramList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        }

        if (comments != null && !comments.isEmpty()) {
            paramList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, comments));
        }

        ConnectionSelector connectionSelector = new ConnectionSelector();
        connectionSelector.getConnectionSelector(context, new ConnectionSelector.ConnectionCallback() {
            @Override
            public void bivy() {
                if (comments != null && comments.length() > 30) {
                    getView().showBivyCommentLengthExceedError();
                } else {
                    // Clearing the comment repository doesn't affect the packet, because the
                    // comment was already read into a local variable.
                    dropShiftData();
                    byte[] signOffPacket = goSignOff(manualLocation, comments);
                    if (getView() != null) {
                        getView().cancelLoading();
                        getView().sendToBivy(signOffPacket, BivyService.BIVY_ACTION.SIGNOFF);
                    }
                }
            }

            @Override
            public void internet() {
                if (getView() != null) {
                    getView().showLoading();
                }

                // The stored shift and comments are removed before the send result is known.
                dropShiftData();
                synchronized (messageLock) {
                    sendMessage = new ActivitySendMessage(getService(), SignPresenterImpl.this, context);
                    sendMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_OFF, paramList);
                }
            }
        });
        mAnalytics.trackEvent(Events.buttonClicked("Sign_Off_Button_Clicked"));
    }

    /**
     * Drops the comments and the local shift times. Called only once the sign-off is sent (before
     * the monitor center confirms it), so a refused sign-off keeps them.
     */
    private void dropShiftData() {
        mCommentRepository.clearComments();
        userSharedPreferences.edit()
                .remove(UserOptions.SIGN_ON_TIME)
                .remove(UserOptions.SIGN_OFF_TIME)
                .remove(UserOptions.SHIFT_DURATION)
                .apply();
        mSignInfo.updateUserData();
    }

    /**
     * Builds the Bivy sign-off packet from the manual location and the comment.
     *
     * @param manualLocation manual location user inputs
     * @param comments       manual comment user inputs
     * @return byte array to be sent over the Bivy connection
     */
    private byte[] goSignOff(String manualLocation, String comments) {
        List<ParameterPair> list = new ArrayList<>();
        // Same rules as signOff: only non-empty values are included.
        if (!manualLocation.isEmpty()) {
            list.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        }

        if (comments != null && !comments.isEmpty()) {
            list.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, comments));
        }

        return BivyConnection.getObject().getBivySendData(mContext, CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_OFF, list);
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending request so its later callbacks are dropped once the view is gone.
        cancelSendMessage();
    }

    @Override
    public void cancelSendMessage() {
        // After Cancel, the field is nulled so that late TransmitResult or ReceiveConfirm calls
        // hit the null checks and do nothing.
        synchronized (messageLock) {
            if (sendMessage != null) {
                sendMessage.Cancel();
                sendMessage = null;
            }
        }
    }

    @Override
    public boolean isValidTime(long value) {
        // Accepts times from now through exactly 24 hours ahead, inclusive. At 10:00:00, 10:00:00
        // the next day passes and 10:00:01 fails. The clock is read twice, so the two bounds can
        // differ by a few milliseconds.
        return value >= System.currentTimeMillis()
                && value <= System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    }

    @Override
    public void sendResult(int code, Object info, int resultType) {
        // Dispatches on resultType only; code is not used here.
        switch (resultType) {
            case ActivitySendMessage.PROMPT_FATAL: // the service refused to queue the request
                // The refusal is shown with the same timeout text as a real timeout.
                cancelSendMessage();
                if (getView() != null) {
                    getView().cancelLoading();
                    getView().showSnackBarNotification(mContext.getString(R.string.monitor_center_timeout));
                }
                break;

            case ActivitySendMessage.MONITOR_TIMEOUT_ANSWER: // request timed out
                cancelSendMessage();
                // Loading is cleared and the message shown only when no Bivy connection is active.
                if (getView() != null && !BivyConnection.getObject().isBivyConnected()) {
                    getView().cancelLoading();
                    getView().showSnackBarNotification(mContext.getString(R.string.monitor_center_timeout));
                }
                break;

            case ActivitySendMessage.TRANSMIT_SUCCESS_ANSWER: // request sent successfully
                // A successful transmit sets the signed state, but doesn't end loading; that waits
                // for the confirmation.
                boolean is10codesEnabled = is10CodesAvailable();
                CalAMP_Constants.ALONE_ACTION_TYPE actionRequested = getRequestedActionType(info);
                String message;
                switch (actionRequested) {
                    case MONITORING_ON:
                        if (getView() != null) {
                            // After the sign-off view has been initialised, a MONITORING_ON
                            // success is reported as a sign-off timer change. Otherwise it is
                            // reported as a sign on, in 10-code text when that presentation is
                            // selected.
                            message = isChangeSignOffTime ?
                                    String.format(mContext.getString(R.string.change_successfully_template),
                                            MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(is10codesEnabled)) :
                                    String.format(mContext.getString(R.string.sent_successfully_template),
                                            is10codesEnabled ?
                                                    MONITOR_CENTER_STATE.ON.code10Text : mContext.getString(R.string.sign_on));
                            getView().showSnackBarNotification(message);
                        }
                        // The signed state is updated even when no view is attached.
                        setSignedOn(true);
                        break;
                    case MONITORING_OFF:
                        if (getView() != null) {
                            message = String.format(mContext.getString(R.string.sent_successfully_template),
                                    is10codesEnabled ?
                                            MONITOR_CENTER_STATE.OFF.code10Text : mContext.getString(R.string.signOff_button));
                            getView().showSnackBarNotification(message);
                        }
                        setSignedOn(false);
                        break;
                    default:
                        break;
                }
                break;

            case ActivitySendMessage.RECEIVED_CONFIRM_ANSWER: // request finished
                // Only MONITORING_ON and MONITORING_OFF confirmations end the request; other
                // actions leave it pending.
                CalAMP_Constants.ALONE_ACTION_TYPE action = getRequestedActionType(info);
                if (action == CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_ON
                        || action == CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_OFF) {
                    cancelSendMessage();
                    if (getView() != null) {
                        getView().cancelLoading();
                        // Stay null when there is no service, location or position, and are passed
                        // to onSignCompleted as null.
                        Double longitude = null;
                        Double latitude = null;
                        if (getService() != null
                                && getService().GetLastLocation() != null
                                && getService().GetLastLocation().GetPosition() != null) {
                            latitude = getService().GetLastLocation().GetPosition().getLatitude();
                            longitude = getService().GetLastLocation().GetPosition().getLongitude();
                        }
                        getView().onSignCompleted(latitude, longitude);
                    }
                    // Passes the state set at transmit success on to SignInfo.
                    mSignInfo.updateSignedState(isSignedOn());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onTransmitFailed(CalAMP_Constants.ALONE_ACTION_TYPE action_requested, String message) {
        // The pending request is dropped; the dialog appears only when a view exists and Bivy is
        // not connected.
        cancelSendMessage();
        if (getView() != null && !BivyConnection.getObject().isBivyConnected()) {
            getView().cancelLoading();
            getView().showDialogWithResult(action_requested, message);
        }
    }

    @Override
    public void onCommunicationsTransmitResult(boolean bSent, int messageID, String messageText) {
        // Results arriving with no pending request are ignored.
        synchronized (messageLock) {
            if (sendMessage != null)
                sendMessage.TransmitResult(bSent, messageID, messageText);
        }
    }

    @Override
    public void onCommunicationsConnectionStatusChange(ConnectionStatus status) {

    }

    @Override
    public void onCommunicationsStateChange(CommunicationsState state) {

    }

    @Override
    public void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE type, Object managerInformation) {
        // Only configuration info (logged) and monitor state (forwarded) are handled; other
        // message types are ignored.
        switch (type) {
            case CONFIGURATION_INFO: {
                Timber.tag("SIGNON!")
                        .d((managerInformation instanceof MonitorCenterConfigurationInformation)
                                ? "Processed Cfg Info" : "BAD MonitorCenterConfigurationInformation object");
                break;
            }
            case MONITOR_STATE: {
                try {
                    // A payload of the wrong type throws here; it is recorded to Crashlytics
                    // instead of being forwarded.
                    MonitorCenterState changeData = (MonitorCenterState) managerInformation;
                    // An accepted state confirms the pending request too. MONITOR_CHANGE and
                    // REQUEST_STATE replies are never passed on as confirmations.
                    if (changeData.actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.MONITOR_CHANGE
                            && changeData.actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.REQUEST_STATE) {
                        synchronized (messageLock) {
                            if (sendMessage != null) {
                                sendMessage.ReceiveConfirm(changeData);
                            }
                        }
                    }
                } catch (ClassCastException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Timber.tag("SIGNON!").d("BAD MonitorCenterState object");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean isNeedToQuitAfterSignOff() {
        // Returns false when the service is unbound or when the configuration or its options are
        // missing.
        if (isServiceBound()) {
            String active_user = userSharedPreferences.getString(UserOptions.USER_LOGIN, "");
            if (active_user != null) {
                Configuration configuration = configurationRepository.getUserConfig(active_user);
                if (configuration != null) {
                    Options options = configuration.getOptions();
                    if (options != null) {
                        return options.getQuitAfterSignOff();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean is10CodesAvailable() {
        // Uses the default presentation when none is stored; true only when the stored value
        // equals the TEN_CODES display value.
        final String valueToDisplay = userSharedPreferences.getString(UserOptions.TEXT_PRESENTATION,
                UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay);
        return UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay.equals(valueToDisplay);
    }

    @Override
    public void trackScreen(boolean onOff) {
        // A true argument selects the on/off main-content screen name.
        String screenName = onOff ? "Sign_Main_Content_On_Off_Screen" : "Sign_On_Off_Screen";
        mAnalytics.trackEvent(Events.trackScreen(screenName, TAG));
    }

    @Override
    public void trackCloseButton() {
        mAnalytics.trackEvent(Events.buttonClicked("Sign_Close_Button_Clicked"));
    }

    @Override
    public void onCommunicationsStatusChange(CommunicationsState.Status status, String error) {

    }
}
