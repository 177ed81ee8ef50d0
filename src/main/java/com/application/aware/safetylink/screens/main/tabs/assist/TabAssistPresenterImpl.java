/*
 * Runs the assist tab: it checks an assist start or cancel request, builds the manual-location and
 * note parameters, and sends the request one of two ways. Over Bivy it goes as encoded bytes
 * through the view; over the internet it goes through an ActivitySendMessage. Each kind of send
 * (check-in, assist, assist cancel) is held in its own field, guarded by messageLock. Transmit
 * results and monitor-state confirmations from the service go to the first non-null field in that
 * order. sendResult clears the slot that finished, while fatal or timeout results, transmit
 * failures and unbind cancel every slot. Monitor-state signals and service connection also switch
 * the view between assist-started and assist-cancelled layouts.
 */
package com.application.aware.safetylink.screens.main.tabs.assist;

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
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

public class TabAssistPresenterImpl extends TabAssistPresenter implements SendMessageListener, LanneZaCommunicationsListener {

    private static final String TAG = TabAssistPresenterImpl.class.getName();

    private final Context mContext;
    private final SafetyTimer mSafetyTimer;
    private final SharedPreferences mUserSharedPreferences;
    private final CommentRepository mCommentRepository;
    private final Analytics mAnalytics;

    /**
     * Every read and write of the three send fields below happens inside a synchronized block on
     * this object, so button clicks and service callbacks never interleave on them.
     */
    private final Object messageLock = new Object();
    /**
     * Each field holds the send of its action kind that is still waiting for an outcome, or null
     * once it has been confirmed or cancelled.
     */
    private ActivitySendMessage sendCheckinMessage;
    private ActivitySendMessage sendAssistMessage;
    private ActivitySendMessage sendAssistCancelMessage;

    @Inject
    public TabAssistPresenterImpl(Context context, SafetyTimer safetyTimer,
                                  @Named("user_data") SharedPreferences userSharedPreferences,
                                  CommentRepository commentRepository, Analytics analytics) {
        super(context);

        this.mContext = context;
        this.mSafetyTimer = safetyTimer;
        this.mUserSharedPreferences = userSharedPreferences;
        this.mCommentRepository = commentRepository;
        this.mAnalytics = analytics;
    }

    @Override
    public boolean is10CodesAvailable() {
        // The stored value is a display string, and a missing preference falls back to the default
        // option's display string. The result is true only when it equals the TEN_CODES display
        // string exactly.
        String value = mUserSharedPreferences.getString(UserOptions.TEXT_PRESENTATION, UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay);
        return UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay.equals(value);
    }

    @Override
    public String getComment() {
        // Comments are keyed by the tab type's enum name, so the assist tab's text is stored apart
        // from the text of other tabs.
        return mCommentRepository.getComment(TabBottomType.ASSIST.name());
    }

    @Override
    public void setComment(String value) {
        mCommentRepository.setComment(TabBottomType.ASSIST.name(), value);
    }

    @Override
    public void cancelSendMessage() {
        // Holding the lock means a transmit result or confirmation arriving from the service
        // cannot be routed to a send while it is being cancelled and cleared.
        synchronized (messageLock) {
            if (sendCheckinMessage != null) {
                sendCheckinMessage.Cancel();
                sendCheckinMessage = null;
            }

            if (sendAssistMessage != null) {
                sendAssistMessage.Cancel();
                sendAssistMessage = null;
            }

            if (sendAssistCancelMessage != null) {
                sendAssistCancelMessage.Cancel();
                sendAssistCancelMessage = null;
            }
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        // Runs after the base unbind so that no pending send outlives the presenter's binding.
        cancelSendMessage();
    }

    @Override
    protected void handleServiceConnection() {
        // Registration comes before configureUI, so any monitor-state change that follows the
        // initial UI sync still reaches onCommunicationsSignalService.
        getService().addLanneZaCommunicationsListener(this);
        configureUI();
    }

    @Override
    protected void handleServiceDisconnection() {
        // Mirrors the registration in handleServiceConnection so that a disconnected presenter
        // receives no more callbacks.
        getService().removeLanneZaCommunicationsListener(this);
    }

    @Override
    public void onButtonStartAssistClicked(String comments) {
        mAnalytics.trackEvent(Events.buttonClicked("Assist_Start_Button_Clicked"));
        // A blank comment such as "   " trims to empty and is rejected with a snack bar. The
        // untrimmed text is what gets sent later.
        if (comments == null || comments.trim().isEmpty()) {
            if (getView() != null) {
                getView().showSnackBar(mContext.getString(R.string.empty_comments_error));
            }
            return;
        }

        // When the service is not bound, the click only records the analytics event.
        if (isServiceBound()) {
            String manualLocation = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");

            // Starting an assist needs a location source: either the GPS indicator reports GOOD or
            // a manual location is stored. If neither holds, the request stops here.
            if (getService().GetCurrentIndicatorStatus().statusOfGPS() != IndicatorImageManager.IndicatorState.GOOD && manualLocation.isEmpty()) {
                if (getView() != null) {
                    getView().showSnackBar(mContext.getString(R.string.manual_location_required));
                }
                return;
            }

            List<ParameterPair> parameters = new ArrayList<ParameterPair>();

            if (!manualLocation.isEmpty()) {
                parameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
            }

            // The blank check above guarantees this is true, so a start request always carries a
            // monitor note.
            if (!comments.isEmpty()) {
                parameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, comments));
            }
            // The selector calls back either bivy or internet. Only the internet path uses the
            // parameters built above; the Bivy path rebuilds them in goAssist.
            new ConnectionSelector().getConnectionSelector(mContext, new ConnectionSelector.ConnectionCallback() {
                @Override
                public void bivy() {
                    // Bivy accepts at most 30 characters, counted on the untrimmed text. For
                    // example, a 31-character comment shows the length error and sends nothing,
                    // while 30 characters go through.
                    if (comments.length() > 30) {
                        getView().showBivyCommentLengthExceedError();
                        return;
                    }
                    byte[] data = goAssist(comments);
                    getView().sendToBivy(data, BivyService.BIVY_ACTION.ASSIST);
                }

                @Override
                public void internet() {
                    // The progress indicator stays visible until sendResult or onTransmitFailed
                    // hides it.
                    getView().toggleProgress(true);

                    synchronized (messageLock) {
                        // Passing this presenter as the listener routes the send's outcome to
                        // sendResult and onTransmitFailed.
                        sendAssistMessage = new ActivitySendMessage(getService(), TabAssistPresenterImpl.this, mContext);
                        sendAssistMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.ASSIST, parameters);
                    }
                }
            });
        }
    }

    /**
     * Re-reads the manual location and builds the same location-then-note parameters as the
     * internet path. The list is then encoded by the shared BivyConnection object as an ASSIST
     * action.
     */
    public byte[] goAssist(String comments) {
        String manualLocation = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
        List<ParameterPair> bivyParameters = new ArrayList<ParameterPair>();

        if (!manualLocation.isEmpty()) {
            bivyParameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        }

        if (!comments.isEmpty()) {
            bivyParameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, comments));
        }
        return BivyConnection.getObject().getBivySendData(mContext, CalAMP_Constants.ALONE_ACTION_TYPE.ASSIST, bivyParameters);
    }

    /**
     * Identical to goAssist except that the payload is encoded as an ASSIST_CANCEL action.
     */
    public byte[] goAssistCancel(String comments) {
        String manualLocation = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
        List<ParameterPair> bivyParameters = new ArrayList<ParameterPair>();

        if (!manualLocation.isEmpty()) {
            bivyParameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        }

        if (!comments.isEmpty()) {
            bivyParameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, comments));
        }
        return BivyConnection.getObject().getBivySendData(mContext, CalAMP_Constants.ALONE_ACTION_TYPE.ASSIST_CANCEL, bivyParameters);
    }

    @Override
    public void onButtonCancelClicked(String comments, boolean isLocationRequired) {
        mAnalytics.trackEvent(Events.buttonClicked("Assist_Cancel_Button_Clicked"));
        if (isServiceBound()) {
            String manualLocation = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
            // The location requirement applies only when isLocationRequired is true. Unlike start,
            // an empty comment is accepted here and the note is simply omitted.
            if (isLocationRequired) {
                if (manualLocation.isEmpty() && getService().GetCurrentIndicatorStatus().statusOfGPS() != IndicatorImageManager.IndicatorState.GOOD) {
                    if (getView() != null) {
                        getView().showSnackBar(mContext.getString(R.string.manual_location_required));
                    }
                    return;
                }
            }
            List<ParameterPair> parameters = new ArrayList<ParameterPair>();

            // A stored manual location is attached even when isLocationRequired is false.
            if (!manualLocation.isEmpty()) {
                parameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
            }

            if (!comments.isEmpty()) {
                parameters.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, comments));
            }
            new ConnectionSelector().getConnectionSelector(mContext, new ConnectionSelector.ConnectionCallback() {
                @Override
                public void bivy() {
                    // The same 30-character Bivy limit as for starting an assist.
                    if (comments.length() > 30) {
                        getView().showBivyCommentLengthExceedError();
                        return;
                    }
                    byte[] data = goAssistCancel(comments);
                    getView().sendToBivy(data, BivyService.BIVY_ACTION.ASSIST_CANCEL);
                }

                @Override
                public void internet() {
                    // Shown until the confirmation or failure callback hides it.
                    getView().toggleProgress(true);

                    synchronized (messageLock) {
                        // This send is stored in its own slot, so sendResult can tell the cancel
                        // confirmation apart from an assist start.
                        sendAssistCancelMessage = new ActivitySendMessage(getService(), TabAssistPresenterImpl.this, mContext);
                        sendAssistCancelMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.ASSIST_CANCEL, parameters);
                    }
                }
            });
        }
    }

    @Override
    public void sendResult(int code, Object info, int resultType) {
        // RECEIVED_CONFIRM_ANSWER hides progress, clears comments, then notifies the view, logs
        // analytics and releases the slot for the reported action. PROMPT_FATAL and
        // MONITOR_TIMEOUT_ANSWER cancel every pending send.
        // Any other result is ignored.
        switch (resultType) {
            case ActivitySendMessage.RECEIVED_CONFIRM_ANSWER:
                if (getView() != null) {
                    getView().toggleProgress(false);
                    getView().clearComments();
                }
                // The confirmed action decides which slot is released. MONITORING_ON maps to the
                // check-in slot, and any other action type only gets the progress and comment
                // reset above.
                switch (getRequestedActionType(info)) {
                    case MONITORING_ON:
                        if (getView() != null) {
                            getView().onCheckInClicked();
                        }
                        synchronized (messageLock) {
                            sendCheckinMessage.Cancel();
                            sendCheckinMessage = null;
                        }
                        break;
                    case ASSIST:
                        if (getView() != null) {
                            getView().onSendClicked();
                        }
                        mAnalytics.trackEvent(Events.just("Assist_Start_Success"));
                        synchronized (messageLock) {
                            sendAssistMessage.Cancel();
                            sendAssistMessage = null;
                        }
                        break;
                    case ASSIST_CANCEL:
                        if (getView() != null) {
                            getView().showSnackBar(mContext.getString(R.string.cancel_sent));
                        }
                        mAnalytics.trackEvent(Events.just("Assist_Cancel_Success"));
                        synchronized (messageLock) {
                            sendAssistCancelMessage.Cancel();
                            sendAssistCancelMessage = null;
                        }
                        break;
                }
                break;
            case ActivitySendMessage.PROMPT_FATAL:
            case ActivitySendMessage.MONITOR_TIMEOUT_ANSWER:
                cancelSendMessage();
                if (getView() != null) {
                    getView().toggleProgress(false);
                    // The timeout message appears only when no Bivy device is connected; otherwise
                    // the progress indicator is simply hidden.
                    if (!BivyConnection.getObject().isBivyConnected()) {
                        getView().showSnackBar(mContext.getString(R.string.monitor_center_timeout));
                    }
                }
                break;
        }
    }

    @Override
    public void onTransmitFailed(CalAMP_Constants.ALONE_ACTION_TYPE actionType, String additionalInfo) {
        // A failed transmit cancels all three slots, not just the one that failed.
        cancelSendMessage();
        if (getView() != null) {
            getView().toggleProgress(false);
            // As with timeouts, the result dialog appears only when Bivy is not connected.
            if (!BivyConnection.getObject().isBivyConnected()) {
                getView().showDialogWithResult(actionType, additionalInfo);
            }
        }
    }

    @Override
    public void cancelAssistMode() {
        if (getView() != null) {
            getView().changeUIForAssistCancelled();
        }
    }

    @Override
    public void startAssistMode() {
        if (getView() != null) {
            getView().changeUIForAssistStarted();
        }
    }

    @Override
    public void onCommunicationsTransmitResult(boolean transmitSuccessful, int messageId, String replyMessage) {
        // Only one send receives each result, picked in check-in, assist, cancel order. If an
        // assist and a cancel are both pending, the assist send gets it.
        synchronized (messageLock) {
            if (sendCheckinMessage != null) {
                sendCheckinMessage.TransmitResult(transmitSuccessful, messageId, replyMessage);
            } else if (sendAssistMessage != null) {
                sendAssistMessage.TransmitResult(transmitSuccessful, messageId, replyMessage);
            } else if (sendAssistCancelMessage != null) {
                sendAssistCancelMessage.TransmitResult(transmitSuccessful, messageId, replyMessage);
            }
        }
    }

    @Override
    public void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE messageType, Object value) {
        if (messageType == CalAMP_Constants.ALONE_MESSAGE_TYPE.MONITOR_STATE) {
            try {
                // MONITOR_CHANGE and REQUEST_STATE reports are not passed on as confirmations.
                // Every other requested action is offered to the first pending send, in the same
                // order as transmit results.
                if (((MonitorCenterState) value).actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.MONITOR_CHANGE &&
                        ((MonitorCenterState) value).actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.REQUEST_STATE) {
                    synchronized (messageLock) {
                        if (sendCheckinMessage != null) {
                            sendCheckinMessage.ReceiveConfirm((MonitorCenterState) value);
                        } else if (sendAssistMessage != null) {
                            sendAssistMessage.ReceiveConfirm((MonitorCenterState) value);
                        } else if (sendAssistCancelMessage != null) {
                            sendAssistCancelMessage.ReceiveConfirm((MonitorCenterState) value);
                        }
                    }
                }
                // When the monitor accepts the request, the UI is left as it is; otherwise the
                // reported monitor state decides the layout.
                if (((MonitorCenterState) value).monitorAccepts)
                    return;
                handleMonitorState(((MonitorCenterState) value).monitorState);
            } catch (ClassCastException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Timber.tag(TAG).d("BAD MonitorCenterState object");
            }
        }
    }

    /**
     * Updates the UI to match the monitor state reported by the service.
     */
    private void handleMonitorState(MONITOR_CENTER_STATE monitorState) {
        // ON and OFF both mean no assist is active. Any state other than ON, OFF or ASSIST leaves
        // the layout unchanged.
        if (monitorState.equals(MONITOR_CENTER_STATE.ON) || monitorState.equals(MONITOR_CENTER_STATE.OFF)) {
            cancelAssistMode();
        } else if (monitorState.equals(MONITOR_CENTER_STATE.ASSIST)) {
            startAssistMode();
        }
    }

    @Override
    public void assistCanceledDialog(boolean isCanceled) {
        // Records whether the user cancelled the assist dialog.
        mAnalytics.trackEvent(Events.assistCanceledDialog(isCanceled));
    }

    @Override
    public void addAssistTimerUIUpdatesListener(SafetyTimer.AssistTimerUIUpdatesListener listener) {
        // Timer listener registration is delegated to the shared SafetyTimer, so listeners live as
        // long as the timer keeps them.
        mSafetyTimer.addAssistTimerUIUpdatesListener(listener);
    }

    @Override
    public void removeAssistTimerUIUpdatesListener(SafetyTimer.AssistTimerUIUpdatesListener listener) {
        mSafetyTimer.removeAssistTimerUIUpdatesListener(listener);
    }

    @Override
    public void addSignOnStatusListener(SafetyTimer.MonitorStatusListener listener) {
        // The sign-on status listener is registered as a monitor status listener on the
        // SafetyTimer.
        mSafetyTimer.addMonitorStatusListener(listener);
    }

    @Override
    public void removeSignOnStatusListener(SafetyTimer.MonitorStatusListener listener) {
        mSafetyTimer.removeMonitorStatusListener(listener);
    }

    @Override
    public void configureUI() {
        // Does nothing until the service is bound; handleServiceConnection calls this again once
        // it is.
        if (!isServiceBound()) {
            return;
        }

        synchronized (messageLock) {
            // Only the ASSIST monitor state selects the assist-started layout; every other state
            // shows the cancelled layout.
            if (getService().GetCurrentMonitorState().monitorState.equals(MONITOR_CENTER_STATE.ASSIST)) {
                startAssistMode();
            } else {
                cancelAssistMode();
            }
        }
    }

    /**
     * Connection-status, communications-status and state changes are ignored; this presenter acts
     * only on transmit results and monitor-state signals.
     */
    @Override
    public void onCommunicationsConnectionStatusChange(ConnectionStatus connectionStatus) {

    }

    @Override
    public void onCommunicationsStatusChange(CommunicationsState.Status status, String message) {

    }

    @Override
    public void onCommunicationsStateChange(CommunicationsState newState) {

    }
}
