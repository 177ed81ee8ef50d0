/*
 * Starts and cancels a timed hazard alert from the hazard tab, over one of two paths picked by
 * ConnectionSelector. The Bivy path builds parameters, gets bytes from BivyConnection and passes
 * them to the view to send. The internet path validates the location source and sends through an
 * ActivitySendMessage created with the bound service. The pending start and cancel messages are
 * shared state guarded by messageLock. Service callbacks (transmit results and monitor-state
 * signals) are forwarded to whichever message is pending, and sendResult or a failure clears them.
 * Connecting to the service registers this presenter as a listener and syncs the UI to the current
 * monitor state.
 */
package com.application.aware.safetylink.screens.main.tabs.hazard;

import android.content.Context;
import android.content.SharedPreferences;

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
import com.application.aware.safetylink.core.communication.CommunicationsState;
import com.application.aware.safetylink.core.companion.IndicatorImageManager;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.screens.main.CommentRepository;
import com.application.aware.safetylink.screens.main.tabs.TabBottomType;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

public class TabHazardPresenterImpl extends TabHazardPresenter implements SendMessageListener, LanneZaCommunicationsListener {

    /**
     * Guards sendHazardMessage and sendHazardCancelMessage, which are written by the start and
     * cancel actions and read by service callbacks.
     */
    private final Object messageLock = new Object();
    private final Context context;
    protected SharedPreferences userSharedPreferences;
    /**
     * Pending internet start message: set by Send and cleared on confirmation, fatal or timeout
     * result, transmit failure, or cancelSendMessage; null means no start is awaiting an answer.
     */
    private ActivitySendMessage sendHazardMessage;
    private ActivitySendMessage sendHazardCancelMessage;
    private final CommentRepository mCommentRepository;

    private final Analytics mAnalytics;

    @Inject
    public TabHazardPresenterImpl(Context context,
                                  @Named("user_data") SharedPreferences userSharedPreferences,
                                  CommentRepository commentRepository,
                                  Analytics analytics) {
        super(context);
        this.context = context;
        this.userSharedPreferences = userSharedPreferences;
        this.mCommentRepository = commentRepository;
        this.mAnalytics = analytics;
    }

    @Override
    public void cancelSendMessage() {
        synchronized (messageLock) {
            if (this.sendHazardMessage != null) {
                sendHazardMessage.Cancel();
                sendHazardMessage = null;
            }

            if (this.sendHazardCancelMessage != null) {
                sendHazardCancelMessage.Cancel();
                sendHazardCancelMessage = null;
            }
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        // Runs after the base unbind so any in-flight start or cancel send is dropped once the
        // presenter is unbound.
        cancelSendMessage();
    }

    @Override
    protected void handleServiceConnection() {
        // Registering first lets monitor-state signals reach this presenter; configureUI then
        // applies the state the service already holds.
        getService().addLanneZaCommunicationsListener(this);
        configureUI();
    }

    @Override
    protected void handleServiceDisconnection() {
        getService().removeLanneZaCommunicationsListener(this);
    }

    @Override
    public boolean is10CodesAvailable() {
        // True only when the stored text presentation equals the TEN_CODES display value; a
        // missing preference falls back to TEXT_PRESENTATION_DEFAULT. It chooses how the hazard
        // state name is worded in the success snackbar.
        return UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay.equals(userSharedPreferences.getString(UserOptions.TEXT_PRESENTATION, UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay));
    }

    @Override
    public void onHazardTimerDurationSelected(String item) {
        mCommentRepository.setHazardTimerValue(item);
    }

    @Override
    public String getComment() {
        // Comments are stored per tab, keyed by the enum name, so this reads and writes only the
        // HAZARD entry.
        return mCommentRepository.getComment(TabBottomType.HAZARD.name());
    }

    @Override
    public void setComment(String comment) {
        mCommentRepository.setComment(TabBottomType.HAZARD.name(), comment);
    }

    @Override
    public List<String> getHazardTimeItems() {
        return HazardTimerUtils.generateHazardTimeItems(userSharedPreferences);
    }

    @Override
    public void startHazard(final int minutes) {
        // The click is tracked before validation, so attempts rejected for a blank comment are
        // still counted.
        mAnalytics.trackEvent(Events.startHazardButtonClicked(minutes));
        String notes = getComment();
        // A null or blank stored comment stops here with an error on the view; neither path runs.
        if (!checkComment(notes)) return;
        new ConnectionSelector().getConnectionSelector(context, new ConnectionSelector.ConnectionCallback() {
            @Override
            public void bivy() {
                List<ParameterPair> extras = getBivyHazardStartParameters(notes, minutes);
                if (extras == null) {
                    return;
                }
                // Bivy rejects comments over 30 characters, counted untrimmed: a 31-character note
                // shows the length error and nothing is sent.
                if (notes.length() > 30) {
                    getView().showBivyCommentLengthExceedError();
                } else {
                    byte[] data = goHazard(extras);
                    getView().sendToBivy(data, minutes, BivyService.BIVY_ACTION.HAZARD);
                }
            }

            @Override
            public void internet() {
                // With no bound service the internet path silently does nothing, since it needs
                // the service for GPS status and sending.
                if (isServiceBound()) {
                    List<ParameterPair> extras = getStartHazardParameters(notes, minutes);
                    if (extras == null) {
                        return;
                    }
                    // Creating and sending under the lock keeps service callbacks, which also
                    // lock, from seeing the field assigned before Send has run.
                    synchronized (messageLock) {
                        sendHazardMessage = new ActivitySendMessage(getService(), TabHazardPresenterImpl.this, context);
                        sendHazardMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.HAZARD, extras);
                    }
                }
            }
        });
    }

    /**
     * Bivy start parameters skip the GPS check: manual location only if non-empty, comment only if
     * non-blank, and timer duration always, in that order.
     */
    private List<ParameterPair> getBivyHazardStartParameters(String notes, int minutes) {
        String manualLocation = userSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
        List<ParameterPair> extras = new ArrayList<>();
        if (!manualLocation.isEmpty())
            extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        if (!notes.trim().isEmpty())
            extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.HAZARD_COMMENTS, notes));
        extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.HAZARD_TIMER_DURATION, minutes));
        return extras;
    }

    private List<ParameterPair> getStartHazardParameters(String notes, int minutes) {
        String manualLocation = userSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
        IndicatorImageManager.IndicatorState gpsStatus = getService().GetCurrentIndicatorStatus().statusOfGPS();
        // Either a GOOD GPS indicator or a saved manual location is required; with neither, the
        // empty-location error shows and null aborts the send.
        if (gpsStatus != IndicatorImageManager.IndicatorState.GOOD && manualLocation.isEmpty()) {
            if (getView() != null) getView().showEmptyLocationError();
            return null;
        } else {
            if (getView() != null) {
                MonitorCenterState state = getService().GetCurrentMonitorState();
                if (state.isTimeValid(MONITOR_CENTER_STATE.SIGN_OFF_TIMER)) {
                    long timeNow = System.currentTimeMillis();
                    // Example: minutes = 30 gives 1,800,000 ms; if now plus that lands after the
                    // sign-off timer's time, the extend-sign-off message appears, but the send
                    // still goes ahead.
                    long hazardTime = TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES);
                    long futureCompare = timeNow + hazardTime;
                    if (futureCompare > state.getTimeMs(MONITOR_CENTER_STATE.SIGN_OFF_TIMER)) {
                        getView().showExtendSignOffMessage();
                    }
                }
                // Progress turned on here is turned off in sendResult or onTransmitFailed. With no
                // view attached, the parameters are still built and sent.
                getView().toggleProgress(true);
            }
        }

        List<ParameterPair> extras = new ArrayList<>();
        if (!manualLocation.isEmpty())
            extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        if (!notes.trim().isEmpty())
            extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.HAZARD_COMMENTS, notes));
        extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.HAZARD_TIMER_DURATION, minutes));
        return extras;
    }

    /**
     * Same as the start parameters but without a timer duration, since a cancel carries none.
     */
    private List<ParameterPair> getBivyHazardCancelParameters(String manualLocation, String notes) {
        List<ParameterPair> extras = new ArrayList<>();
        if (!manualLocation.isEmpty())
            extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        if (!notes.trim().isEmpty())
            extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.HAZARD_COMMENTS, notes));
        return extras;
    }

    /**
     * Unlike the start builder, this checks the service binding itself and returns null when
     * unbound, which the caller treats as abort.
     */
    private List<ParameterPair> getCancelHazardParameters(String manualLocation, String notes) {
        if (!isServiceBound()) {
            return null;
        }
        IndicatorImageManager.IndicatorState gpsStatus = getService().GetCurrentIndicatorStatus().statusOfGPS();
        if (gpsStatus != IndicatorImageManager.IndicatorState.GOOD && manualLocation.isEmpty()) {
            if (getView() != null) getView().showEmptyLocationError();
            return null;
        } else {
            if (getView() != null) getView().toggleProgress(true);
        }

        List<ParameterPair> extras = new ArrayList<>();
        if (!manualLocation.isEmpty())
            extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        if (!notes.trim().isEmpty())
            extras.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.HAZARD_COMMENTS, notes));
        return extras;
    }

    /**
     * Asks the BivyConnection singleton to build the HAZARD payload; goHazardCancel below does the
     * same for HAZARD_CANCEL.
     */
    public byte[] goHazard(List<ParameterPair> extras) {
        return BivyConnection.getObject().getBivySendData(context, CalAMP_Constants.ALONE_ACTION_TYPE.HAZARD, extras);
    }

    public byte[] goHazardCancel(List<ParameterPair> extras) {
        return BivyConnection.getObject().getBivySendData(context, CalAMP_Constants.ALONE_ACTION_TYPE.HAZARD_CANCEL, extras);
    }

    /**
     * Shows the empty-comment error and returns false for null or whitespace-only notes; otherwise
     * true.
     */
    protected boolean checkComment(String notes) {
        if (notes == null || notes.trim().isEmpty()) {
            if (getView() != null) getView().showEmptyCommentsError();
            return false;
        }
        return true;
    }

    @Override
    public void cancelHazard(final String notes) {
        // Unlike startHazard, the notes come from the caller and are not checked for blankness, so
        // a cancel may go without a comment.
        mAnalytics.trackEvent(Events.buttonClicked("Hazard_Cancel_Button_Clicked"));
        // Read once before the path is chosen so both callbacks use the same location value.
        final String manualLocation = userSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");

        new ConnectionSelector().getConnectionSelector(context, new ConnectionSelector.ConnectionCallback() {
            @Override
            public void bivy() {
                List<ParameterPair> extras = getBivyHazardCancelParameters(manualLocation, notes);
                if (notes.length() > 30) {
                    getView().showBivyCommentLengthExceedError();
                } else {
                    byte[] data = goHazardCancel(extras);
                    // A cancel has no timer, so 0 is passed as the minutes.
                    getView().sendToBivy(data, 0, BivyService.BIVY_ACTION.HAZARD_CANCEL);
                }
            }

            @Override
            public void internet() {
                List<ParameterPair> parameterPairs = getCancelHazardParameters(manualLocation, notes);
                if (parameterPairs == null) {
                    return;
                }
                synchronized (messageLock) {
                    // Same locking as the start send, so callbacks see the cancel message only
                    // after Send.
                    sendHazardCancelMessage = new ActivitySendMessage(getService(), TabHazardPresenterImpl.this, context);
                    sendHazardCancelMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.HAZARD_CANCEL, parameterPairs);
                }
            }
        });
    }

    @Override
    public void configureUI() {
        if (!isServiceBound()) {
            return;
        }

        synchronized (messageLock) {

            MonitorCenterState state = getService().GetCurrentMonitorState();

            if (state.monitorState.equals(MONITOR_CENTER_STATE.HAZARD)) {
                startHazardMode();
            } else {
                cancelHazardMode();
            }
        }
    }

    @Override
    public void sendResult(int code, Object info, int resultType) {
        // RECEIVED_CONFIRM_ANSWER clears only the confirmed action's pending message. PROMPT_FATAL
        // and MONITOR_TIMEOUT_ANSWER cancel both pending messages. Any other code changes nothing.
        switch (resultType) {
            case ActivitySendMessage.RECEIVED_CONFIRM_ANSWER:
                // Runs for every confirmed action, before the inner switch, so progress is hidden
                // and comments cleared even for action types the switch doesn't match.
                handleReceivedConfirmOnView();
                CalAMP_Constants.ALONE_ACTION_TYPE actionType = getRequestedActionType(info);
                switch (actionType) {
                    case HAZARD:
                        // Message is the hazard state name, in 10-code wording when that option is
                        // set, followed by the success text.
                        if (getView() != null)
                            getView().showSnackBar(MONITOR_CENTER_STATE.HAZARD.toString(is10CodesAvailable()) + context.getString(R.string.sent_successfully));
                        mAnalytics.trackEvent(Events.just("Hazard_Start_Success"));
                        synchronized (messageLock) {
                            sendHazardMessage = null;
                        }
                        break;
                    case HAZARD_CANCEL:
                        if (getView() != null) getView().showSnackBar(context.getString(R.string.cancel_sent));
                        mAnalytics.trackEvent(Events.just("Hazard_Cancel_Success"));
                        synchronized (messageLock) {
                            sendHazardCancelMessage = null;
                        }
                        break;
                }
                break;
            case ActivitySendMessage.PROMPT_FATAL:
            case ActivitySendMessage.MONITOR_TIMEOUT_ANSWER:
                cancelSendMessage();
                if (getView() != null) {
                    getView().toggleProgress(false);
                    // The timeout snackbar is suppressed while a Bivy connection is up.
                    if (!BivyConnection.getObject().isBivyConnected()) {
                        getView().showSnackBar(context.getString(R.string.monitor_center_timeout));
                    }
                }
                break;
        }
    }

    /**
     * Hides progress and clears the comment field; does nothing with no view attached.
     */
    protected void handleReceivedConfirmOnView() {
        if (getView() != null) {
            getView().toggleProgress(false);
            getView().clearComments();
        }
    }

    @Override
    public void onTransmitFailed(CalAMP_Constants.ALONE_ACTION_TYPE actionType, String errorMessage) {
        // Both pending messages are dropped whatever actionType failed.
        cancelSendMessage();

        if (getView() != null) {
            getView().toggleProgress(false);
            if (!BivyConnection.getObject().isBivyConnected()) {
                // The error dialog appears only when no Bivy connection is up, matching the
                // timeout handling in sendResult.
                getView().showDialogWithResult(actionType, errorMessage);
            }
        }
    }

    /**
     * Layout changes here and in startHazardMode are skipped when no view is attached.
     */
    private void cancelHazardMode() {
        if (getView() != null) {
            getView().changeUIForHazardCancelled();
        }
    }

    private void startHazardMode() {
        if (getView() != null) {
            getView().changeUIForHazardStarted();
        }
    }

    @Override
    public void onCommunicationsTransmitResult(boolean success, int messageId, String errorMessage) {
        // The start message takes precedence: if both are pending, only the start message receives
        // the result.
        synchronized (messageLock) {
            if (sendHazardMessage != null) {
                sendHazardMessage.TransmitResult(success, messageId, errorMessage);
            } else if (sendHazardCancelMessage != null) {
                sendHazardCancelMessage.TransmitResult(success, messageId, errorMessage);
            }
        }
    }

    @Override
    public void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE type, Object data) {
        if (type == CalAMP_Constants.ALONE_MESSAGE_TYPE.MONITOR_STATE) {
            try {
                // State replies for MONITOR_CHANGE or REQUEST_STATE actions are not treated as
                // confirmations of a hazard send.
                if (((MonitorCenterState) data).actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.MONITOR_CHANGE &&
                        ((MonitorCenterState) data).actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.REQUEST_STATE) {
                    synchronized (messageLock) {
                        if (sendHazardMessage != null) {
                            sendHazardMessage.ReceiveConfirm((MonitorCenterState) data);
                        } else if (sendHazardCancelMessage != null) {
                            sendHazardCancelMessage.ReceiveConfirm((MonitorCenterState) data);
                        }
                    }
                }
                // When monitorAccepts is set, the layout stays as it is; only otherwise is
                // monitorState applied to the UI.
                if (((MonitorCenterState) data).monitorAccepts) {
                    return;
                }
                MONITOR_CENTER_STATE state = ((MonitorCenterState) data).monitorState;
                handleMonitorState(state);
            } catch (ClassCastException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Timber.tag(TabHazardPresenterImpl.class.getName()).d("BAD MonitorCenterState object");
            }
        }
    }

    private void handleMonitorState(MONITOR_CENTER_STATE state) {
        // ON or OFF shows the cancelled layout, HAZARD the started layout; any other state leaves
        // the layout unchanged.
        if (state.equals(MONITOR_CENTER_STATE.ON) || state.equals(MONITOR_CENTER_STATE.OFF)) {
            cancelHazardMode();
        } else if (state.equals(MONITOR_CENTER_STATE.HAZARD)) {
            startHazardMode();
        }
    }

    @Override
    void hazardCanceledDialog(boolean canceledFlag) {
        // Only records the dialog outcome flag in analytics; no send or UI change follows.
        mAnalytics.trackEvent(Events.hazardCanceledDialog(canceledFlag));
    }

    @Override
    public void onCommunicationsStateChange(CommunicationsState commsState) {
    }

    @Override
    public void onCommunicationsStatusChange(CommunicationsState.Status status, String message) {
    }

    @Override
    public void onCommunicationsConnectionStatusChange(ConnectionStatus status) {
    }
}
