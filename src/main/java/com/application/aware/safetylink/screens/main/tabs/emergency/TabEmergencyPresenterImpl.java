/*
 * Runs the emergency tab: starts and cancels an emergency either over a Bivy link, by encoding a
 * byte payload that the view sends, or over the internet, by handing a parameter list to an
 * ActivitySendMessage that talks to the bound service. ConnectionSelector picks the route for each
 * click, and both routes attach the stored manual location and the comment as a monitor note.
 * Transmit results and monitor-state signals from the service are passed, under messageLock, to
 * whichever internet send is in flight; that send reports back to this presenter as its
 * SendMessageListener. A start clicked before the service is bound is remembered and replayed in
 * handleServiceConnection. configureUI and monitor-state signals switch the view between the
 * emergency-started and emergency-cancelled layouts.
 */
package com.application.aware.safetylink.screens.main.tabs.emergency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.analytics.Events;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.ConnectionStatus;
import com.application.aware.safetylink.core.LanneZaCommunicationsListener;
import com.application.aware.safetylink.core.LanneZaUIRequestsListener;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.calamp.ParameterPair;
import com.application.aware.safetylink.core.common.ActivitySendMessage;
import com.application.aware.safetylink.core.common.SendMessageListener;
import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.core.communication.CommunicationsState;
import com.application.aware.safetylink.core.companion.IndicatorImageManager;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.main.CommentRepository;
import com.application.aware.safetylink.screens.main.tabs.TabBottomType;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

public class TabEmergencyPresenterImpl extends TabEmergencyPresenter implements SendMessageListener, LanneZaCommunicationsListener
{
    private static final String TAG = "TabEmergencyPresenterImpl";
    /**
     * Default delay of 20,000 ms (20 s), used for the till-emergency countdown in configureUI and
     * added to the start time in the constructor.
     */
    private static final long TIME_TO_SEND_MS = 20000;

    /**
     * Elapsed-realtime milliseconds set in the constructor; the code only compares it with zero,
     * as one condition for showing the manual-location warning.
     */
    private final AtomicLong emergencySendTime = new AtomicLong();
    /**
     * Internet sends in flight for start and cancel; they are created, replaced, read and nulled
     * only while holding messageLock, and are nulled once cancelled or confirmed.
     */
    private ActivitySendMessage sendEmergencyMessage;
    private ActivitySendMessage sendEmergencyCancelMessage;
    /**
     * Delay in ms for the till-emergency timer; protected so an initEmergencyDelay override can
     * set it.
     */
    protected long emergencyDelayTime;
    /**
     * Serialises access to the two send references across clicks, service callbacks and
     * configureUI.
     */
    private  final Object messageLock = new Object();
    /**
     * Set when a start click found the service unbound; handleServiceConnection then repeats the
     * click with a null comment, and building parameters while bound clears it.
     */
    private boolean mPendingEmergencySend = false;
    private final Context mContext;
    private final SharedPreferences mUserSharedPreferences;

    private final ConfigurationRepository configRepo;
    private final SafetyTimer mSafetyTimer;
    private final CommentRepository mCommentRepository;
    protected final EmergencyModeCoordinator mEmergencyModeCoordinator;
    private final Analytics mAnalytics;

    /**
     * Extra text for the monitor note: when non-empty it goes after a newline following the user's
     * comment, or stands alone when the comment is empty.
     */
    private final String extraRequestCause = "";
    @Inject
    public TabEmergencyPresenterImpl(Context context, SafetyTimer safetyTimer,
                              EmergencyModeCoordinator emergencyModeCoordinator,
                              @Named("user_data") SharedPreferences userSharedPreferences,
                              ConfigurationRepository configurationRepository,
                              CommentRepository commentRepository,
                              Analytics analytics) {
        super(context);
        this.mContext = context;
        this.mSafetyTimer = safetyTimer;
        this.mEmergencyModeCoordinator = emergencyModeCoordinator;
        this.mUserSharedPreferences = userSharedPreferences;
        this.configRepo = configurationRepository;
        this.mCommentRepository = commentRepository;
        this.mAnalytics = analytics;
        // initEmergencyDelay is overridable and runs during construction, so an override runs
        // before any subclass field initialisers and must not rely on them.
        initEmergencyDelay();
        // With the default delay this is the boot-relative time now plus 20,000 ms, so the later
        // non-zero checks pass.
        emergencySendTime.set(SystemClock.elapsedRealtime() + emergencyDelayTime);
    }

    /**
     * Hook for subclasses to pick another delay; this class uses the 20 s default.
     */
    protected void initEmergencyDelay() {
        emergencyDelayTime = TIME_TO_SEND_MS;
    }

    @Override
    public void cancelSendMessage() {
        // Cancels and drops both sends under the lock, so later transmit results and confirmations
        // find no target and are ignored.
        synchronized (messageLock) {
            if ( sendEmergencyMessage != null)
            {
                sendEmergencyMessage.Cancel();
                sendEmergencyMessage = null;
            }
            if ( sendEmergencyCancelMessage != null)
            {
                sendEmergencyCancelMessage.Cancel();
                sendEmergencyCancelMessage = null;
            }
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        // Any start or cancel send still in flight is cancelled along with the unbind.
        cancelSendMessage();
    }

    @Override
    protected void handleServiceConnection() {
        // Registering here and removing on disconnection means transmit results and monitor-state
        // signals reach this presenter only while it is bound.
        getService().addLanneZaCommunicationsListener(this);
        configureUI();
        // Replays a start clicked while unbound; the null comment means no monitor note is
        // attached.
        if (mPendingEmergencySend) {
            onButtonStartEmergencyClicked(null);
        }
    }

    @Override
    protected void handleServiceDisconnection() {
        getService().removeLanneZaCommunicationsListener(this);
    }

    @Override
    public boolean is10CodesAvailable() {
        // Compares the stored text-presentation choice with the ten-codes display value, using the
        // default presentation when nothing is stored.
        return UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay.equals(
                mUserSharedPreferences.getString(UserOptions.TEXT_PRESENTATION, UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay));
    }

    @Override
    public void addEmergencyModeUIUpdatesListener(EmergencyModeCoordinator.EmergencyModeUIUpdatesListener listener) {
        mEmergencyModeCoordinator.addEmergencyModeUIUpdatesListener(listener);
    }

    @Override
    public void removeEmergencyModeUIUpdatesListener(EmergencyModeCoordinator.EmergencyModeUIUpdatesListener listener) {
        mEmergencyModeCoordinator.removeEmergencyModeUIUpdatesListener(listener);
    }

    @Override
    public boolean shouldStartEmergencyImmediately() {
        // These four flag methods only delegate to the shared EmergencyModeCoordinator; the
        // presenter keeps no copy of the flags.
        return mEmergencyModeCoordinator.shouldStartEmergencyImmediately();
    }

    @Override
    public boolean shouldStartEmergency() {
        return mEmergencyModeCoordinator.shouldStartEmergency();
    }

    @Override
    public void setShouldStartEmergency(boolean start) {
        mEmergencyModeCoordinator.setShouldStartEmergency(start);
    }

    @Override
    public void setShouldStartEmergencyImmediately(boolean start) {
        mEmergencyModeCoordinator.setShouldStartEmergencyImmediately(start);
    }

    @Override
    public String getComment() {
        // Comments are keyed by the tab name, so the emergency draft is stored apart from other
        // tabs' drafts.
        return mCommentRepository.getComment(TabBottomType.EMERGENCY.name());
    }

    @Override
    public void setComment(String comment) {
        mCommentRepository.setComment(TabBottomType.EMERGENCY.name(), comment);
    }

    @Override
    public void onButtonStartEmergencyClicked(final String comments) {
        // ConnectionSelector decides whether the bivy or the internet callback runs for this
        // click; the Bivy route builds a payload for the view, and the internet route sends
        // through the bound service.
        new ConnectionSelector().getConnectionSelector(mContext, new ConnectionSelector.ConnectionCallback() {
            @Override
            public void bivy() {
                final List<ParameterPair> pairList = getBivyParameters(comments);
                // Parameters are built first, so the timer is already stopped and the click
                // tracked even when a comment over 30 characters is rejected here. A null comment
                // (replayed or companion start) is sent without a note.
                if (comments != null && comments.length() > 30) {
                    getView().showBivyCommentLengthExceedError();
                } else {
                    // The bytes go to the view's bivySend; this route creates no
                    // ActivitySendMessage, so no transmit result or confirmation is routed through
                    // the send references.
                    byte[] data = goEmergency(pairList);
                    getView().bivySend(data, BivyService.BIVY_ACTION.EMERGENCY);
                }
            }

            @Override
            public void internet() {
                final List<ParameterPair> pairList = getParameters(comments);
                // Null means the service was unbound; the pending flag is already set, and
                // handleServiceConnection will replay the click.
                if (pairList == null) {
                    return;
                }
                // The new send is stored under the lock so that transmit results and confirmations
                // arriving for it can find it.
                synchronized (messageLock) {
                    sendEmergencyMessage = new ActivitySendMessage(getService(), TabEmergencyPresenterImpl.this, mContext);
                    sendEmergencyMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.EMERGENCY, pairList);
                }
            }
        });
    }

    /**
     * Encodes an emergency start for Bivy through the BivyConnection singleton; pairList carries
     * the manual location and the note.
     */
    public byte[] goEmergency(List<ParameterPair> pairList) {
        return BivyConnection.getObject().getBivySendData(mContext, CalAMP_Constants.ALONE_ACTION_TYPE.EMERGENCY, pairList);
    }

    /**
     * Same encoding as goEmergency, but for EMERGENCY_CANCEL.
     */
    public byte[] goEmergencyCancel(List<ParameterPair> pairList) {
        return BivyConnection.getObject().getBivySendData(mContext, CalAMP_Constants.ALONE_ACTION_TYPE.EMERGENCY_CANCEL, pairList);
    }

    /**
     * Side effects come first: the till-emergency timer is stopped and the click tracked even when
     * the service is unbound and null is returned.
     */
    private List<ParameterPair> getParameters(final String comments) {
        stopTillEmergencyTimer();
        mAnalytics.trackEvent(Events.buttonClicked("Emergency_Start_Button_Clicked"));

        // While bound it clears the pending flag and returns a list; otherwise it sets the flag
        // and returns null so the click can be replayed later.
        if (isServiceBound()) {
            mPendingEmergencySend = false;
            String manualLocation = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");

            // Warns only when GPS is not GOOD, no manual location is stored and a view is
            // attached; the emergency is still sent without a location.
            if ((getService().GetCurrentIndicatorStatus().statusOfGPS() != IndicatorImageManager.IndicatorState.GOOD) &&
                    (manualLocation.isEmpty()) &&
                    (emergencySendTime.get() != 0) &&
                    (getView() != null)) {

                getView().showManualLocationWarning();
            }
            if (getView() != null) {
                getView().toggleProgress(true);
                //Make phone call to emergency phone number if available; without a stored
                //configuration or monitor part there is none, and the emergency is still sent
                Configuration config = configRepo.getUserConfig(mUserSharedPreferences.getString(UserOptions.USER_LOGIN, ""));
                String emergencyPhoneNumber = config != null && config.getMonitor() != null ? config.getMonitor().getEmergencyPhoneNumber() : null;

                // The call needs both a non-empty number and a device that can place calls;
                // otherwise it is skipped without notice.
                if (!TextUtils.isEmpty(emergencyPhoneNumber) && Utilities.isPhoneAvailable(mContext)) {
                    getView().callEmergency(emergencyPhoneNumber);
                }
            }
            // A failure to report the request is logged and recorded, but the list is still built
            // and the emergency still sent.
            try {
                getService().reportingActivityMessageRequest(CalAMP_Constants.ALONE_ACTION_TYPE.EMERGENCY, LanneZaUIRequestsListener.RequestCause.SENDING);
            } catch (Exception e) {
                Timber.tag(TAG).d(e.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            List<ParameterPair> pairList = new ArrayList<>();

            // Pair order: manual location first, then the monitor note.
            if (!manualLocation.isEmpty()) {
                pairList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
            }
            // Example: comment "Fell" with extra cause "X" gives "Fell\nX", an empty comment with
            // cause "X" gives "X", and an empty comment with an empty cause adds no note.
            if (((comments != null) && !comments.isEmpty()) || !extraRequestCause.isEmpty()) {
                String newComments = comments;
                if (newComments.isEmpty()) {
                    newComments = extraRequestCause;
                } else if (!extraRequestCause.isEmpty()) {
                    newComments += "\n" + extraRequestCause;
                }
                pairList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, newComments));
            }
            return pairList;
        }
        mPendingEmergencySend = true;
        return null;

    }

    /**
     * Bivy counterpart of getParameters: it needs no service, so it always clears the pending flag
     * and returns a list, and it shows no warning or progress, places no call and reports nothing
     * to the service.
     */
    private List<ParameterPair> getBivyParameters(final String comments) {
        stopTillEmergencyTimer();
        mAnalytics.trackEvent(Events.buttonClicked("Emergency_Start_Button_Clicked"));
        mPendingEmergencySend = false;
        String manualLocation = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
        List<ParameterPair> pairList = new ArrayList<>();

        if (!manualLocation.isEmpty()) {
            pairList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        }
        if (((comments != null) && !comments.isEmpty()) || !extraRequestCause.isEmpty()) {
            String newComments = comments;
            if (newComments.isEmpty()) {
                newComments = extraRequestCause;
            } else if (!extraRequestCause.isEmpty()) {
                newComments += "\n" + extraRequestCause;
            }
            pairList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, newComments));
        }
        return pairList;
    }

    @Override
    public void onButtonCancelClicked(final String comments, final boolean checkManualLocation) {
        // Unlike the start flow, the cancel click is tracked before the route is chosen.
        mAnalytics.trackEvent(Events.buttonClicked("Emergency_Cancel_Button_Clicked"));

        new ConnectionSelector().getConnectionSelector(mContext, new ConnectionSelector.ConnectionCallback() {
            @Override
            public void bivy() {
                final List<ParameterPair> pairList = getBivyEmergencyCancelParameters(comments, checkManualLocation);

                // comments must be non-null here; the 30-character limit matches the start flow,
                // and the list has already been built when the limit rejects it.
                if (comments.length() > 30) {
                    getView().showBivyCommentLengthExceedError();
                } else {
                    byte[] data = goEmergencyCancel(pairList);
                    getView().bivySend(data, BivyService.BIVY_ACTION.EMERGENCY_CANCEL);
                }
            }

            @Override
            public void internet() {
                // Null means unbound; cancel sets no pending flag, so this click is dropped rather
                // than replayed.
                final List<ParameterPair> pairList = getEmergencyCancelParameters(comments, checkManualLocation);
                if (pairList == null) {
                    return;
                }
                synchronized (messageLock) {
                    sendEmergencyCancelMessage = new ActivitySendMessage(getService(), TabEmergencyPresenterImpl.this, mContext);
                    sendEmergencyCancelMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.EMERGENCY_CANCEL, pairList);
                }
            }
        });
    }

    /**
     * Warns about a missing manual location only when the caller asks for it, no location is
     * stored, a view is attached and Bivy reports itself not connected; GPS is not checked here.
     */
    private List<ParameterPair> getBivyEmergencyCancelParameters(final String comments, final boolean checkManualLocation) {
        List<ParameterPair> pairList;
        String manualLocation = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");

        if (checkManualLocation && manualLocation.isEmpty() &&
                (getView() != null) && !BivyConnection.getObject().isBivyConnected()) {
            getView().showManualLocationWarning();
        }
        pairList = new ArrayList<>();
        if (!manualLocation.isEmpty()) {
            pairList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
        }
        // Requires a non-null comment; an empty one adds no note, and unlike start no extra cause
        // is appended.
        if (!comments.isEmpty()) {
            pairList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, comments));
        }
        return pairList;
    }

    /**
     * Returns null when the service is unbound; otherwise it may warn, then shows progress,
     * reports the cancel request and builds the list.
     */
    private List<ParameterPair> getEmergencyCancelParameters(final String comments, final boolean checkManualLocation) {
        List<ParameterPair> pairList = null;
        if (isServiceBound()) {
            String manualLocation = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");

            // Besides checkManualLocation and a missing manual location, the warning also requires
            // GPS not GOOD and an attached view.
            if ((checkManualLocation && (manualLocation.isEmpty() &&
                    (getService().GetCurrentIndicatorStatus().statusOfGPS() != IndicatorImageManager.IndicatorState.GOOD) &&
                    (emergencySendTime.get() != 0) &&
                    (getView() != null)))) {

                getView().showManualLocationWarning();
            }
            if (getView() != null) {
                getView().toggleProgress(true);
            }
            try {
                getService().reportingActivityMessageRequest(CalAMP_Constants.ALONE_ACTION_TYPE.EMERGENCY_CANCEL, LanneZaUIRequestsListener.RequestCause.SENDING);
            } catch (Exception e) {
                Timber.tag(TAG).d(e.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            pairList = new ArrayList<>();
            if (!manualLocation.isEmpty()) {
                pairList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION, manualLocation));
            }
            if (!comments.isEmpty()) {
                pairList.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE, comments));
            }
        }
        return pairList;
    }

    @Override
    public void addEmergencyTimerUIUpdatesListener(SafetyTimer.EmergencyTimerUIUpdatesListener listener) {
        // Timer and mode listeners are passed straight to SafetyTimer and
        // EmergencyModeCoordinator; the presenter keeps no list of its own.
        mSafetyTimer.addEmergencyTimerUIUpdatesListener(listener);
    }

    @Override
    public void removeEmergencyTimerUIUpdatesListener(SafetyTimer.EmergencyTimerUIUpdatesListener listener) {
        mSafetyTimer.removeEmergencyTimerUIUpdatesListener(listener);
    }

    @Override
    public void addEmergencyModeUpdatesListener(EmergencyModeCoordinator.EmergencyModeUpdatesListener listener) {
        mEmergencyModeCoordinator.addEmergencyModeUpdatesListener(listener);
    }

    @Override
    public void removeEmergencyModeUpdatesListener(EmergencyModeCoordinator.EmergencyModeUpdatesListener listener) {
        mEmergencyModeCoordinator.removeEmergencyModeUpdatesListener(listener);
    }

    @Override
    public void configureUI() {

        // Needs a bound service; handleServiceConnection calls this again once binding completes.
        if (!isServiceBound()) {
            return;
        }
        Timber.tag("testing_modes").i("configureUI");

        // The mode source depends on the route: a started Bivy link uses the state stored in
        // BivyShared, matched case-insensitively against "emergency", and otherwise the service's
        // monitor state is used.
        new ConnectionSelector().isBivyStarted(mContext, new ConnectionSelector.BivyStartedCallback() {
            @Override
            public void started() {
                if (new BivyShared(mContext).getCurrentState().equalsIgnoreCase("emergency")) {
                    startEmergencyMode();
                } else {
                    // Not in emergency: the countdown is started with emergencyDelayTime, and the
                    // view switches to the cancelled layout only when startTillEmergencyTimer
                    // returns true.
                    if (mSafetyTimer.startTillEmergencyTimer(emergencyDelayTime)) {
                        cancelEmergencyMode();
                    }
                }
            }

            @Override
            public void notStarted() {
                synchronized (messageLock) {
                    if (getService().GetCurrentMonitorState().monitorState.equals(MONITOR_CENTER_STATE.EMERGENCY)) {
                        startEmergencyMode();
                    } else if (mSafetyTimer.startTillEmergencyTimer(emergencyDelayTime)) {
                        cancelEmergencyMode();
                    }
                }
            }
        });


    }

    @Override
    public void stopTillEmergencyTimer() {
        // Logs under the fragment's class name, then stops the shared SafetyTimer countdown; both
        // start parameter builders call this first.
        Timber.tag(TabEmergencyFragment.class.getName()).i("stopTillEmergencyTimer");


        mSafetyTimer.stopTillEmergencyTimer();
    }

    @Override
    public void sendResult(int code, Object info, int resultType) {
        // RECEIVED_CONFIRM_ANSWER confirms the request; PROMPT_FATAL and MONITOR_TIMEOUT_ANSWER end it
        // without confirmation
        switch (resultType) {
            case ActivitySendMessage.RECEIVED_CONFIRM_ANSWER:
                // Progress is hidden and comments cleared before the action is checked, so this
                // also happens for a confirmation of any other action type.
                handleReceivedConfirmOnView();
                // getRequestedActionType gives the action that this confirmation belongs to;
                // EMERGENCY and EMERGENCY_CANCEL each release their own send, and other actions
                // change nothing more.
                CalAMP_Constants.ALONE_ACTION_TYPE requestedAction = getRequestedActionType(info);

                switch (requestedAction){
                    case EMERGENCY:
                        if (getView() != null) {
                            getView().onSendClicked();
                        }
                        mAnalytics.trackEvent(Events.just("Emergency_Start_Success"));
                        synchronized (messageLock) {
                            // Releasing the send under the lock stops later transmit results and
                            // confirmations from reaching the finished start.
                            sendEmergencyMessage.Cancel();
                            sendEmergencyMessage = null;
                        }
                        break;

                    case EMERGENCY_CANCEL:
                        if (getView() != null) {
                            getView().showSnackBar(mContext.getString(R.string.cancel_sent));
                        }
                        mAnalytics.trackEvent(Events.just("Emergency_Cancel_Success"));
                        synchronized (messageLock) {
                            sendEmergencyCancelMessage.Cancel();
                            sendEmergencyCancelMessage = null;
                        }
                        break;

                    default:
                        break;
                }
                break;
            case ActivitySendMessage.PROMPT_FATAL:
            case ActivitySendMessage.MONITOR_TIMEOUT_ANSWER:
                // Both sends are dropped, not only the failing one, and the timeout snackbar
                // appears only when Bivy is not connected.
                cancelSendMessage();
                if (getView() != null) {
                    getView().toggleProgress(false);
                    if (!BivyConnection.getObject().isBivyConnected()) {
                        getView().showSnackBar(mContext.getString(R.string.monitor_center_timeout));
                    }
                }
                break;
        }
    }

    /**
     * Protected so subclasses can change what a confirmation does to the view; it must tolerate a
     * detached view.
     */
    protected void handleReceivedConfirmOnView() {
        if (getView() != null) {
            getView().toggleProgress(false);
            getView().clearComments();
        }
    }

    @Override
    public void onTransmitFailed(CalAMP_Constants.ALONE_ACTION_TYPE actionType, String description) {
        // Same cleanup as a timeout: both sends are cancelled, progress is hidden, and the result
        // dialog appears only when Bivy is not connected.
        cancelSendMessage();
        if (getView() != null) {
            getView().toggleProgress(false);
            if (!BivyConnection.getObject().isBivyConnected()) {
                getView().showDialogWithResult(actionType, description);
            }
        }
    }

    /**
     * Both mode switches change the view only when one is attached; configureUI works out the mode
     * again after the next service connection.
     */
    private void cancelEmergencyMode() {
        Timber.tag("testing_modes").i("TabEmergencyPresenterImpl.cancelEmergencyMode");


        if (getView() != null) {
            getView().changeUIForEmergencyCancelled();
        }
    }

    private void startEmergencyMode() {
        Timber.tag("testing_modes").i("TabEmergencyPresenterImpl.startEmergencyMode");
        if (getView() != null) {
            getView().changeUIForEmergencyStarted();
        }
    }

    /**
     * These three status callbacks are required by LanneZaCommunicationsListener and do nothing
     * here.
     */
    @Override
    public void onCommunicationsStatusChange(CommunicationsState.Status newStatus, String description) {
    }
    @Override
    public void onCommunicationsConnectionStatusChange(ConnectionStatus newStatus) {
    }
    @Override
    public void onCommunicationsStateChange(CommunicationsState newState) {
    }

    @Override
    public void onCommunicationsTransmitResult(boolean success,
                                               int serverTransmitSeqNumber,
                                               String description) {
        // The start send takes precedence: a result goes to it when present, and to the cancel
        // send only when no start is in flight.
        synchronized (messageLock) {
            if (sendEmergencyMessage != null) {
                sendEmergencyMessage.TransmitResult(success, serverTransmitSeqNumber, description);
            } else if (sendEmergencyCancelMessage != null) {
                sendEmergencyCancelMessage.TransmitResult(success, serverTransmitSeqNumber, description);
            }
        }
    }

    @Override
    public void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE message, Object object) {
        // Only MONITOR_STATE signals are handled; the object is cast to MonitorCenterState, and a
        // ClassCastException is recorded and logged instead of being thrown.
        if (message == CalAMP_Constants.ALONE_MESSAGE_TYPE.MONITOR_STATE) {
            try {
                // Updates for MONITOR_CHANGE and REQUEST_STATE are not forwarded as confirmations;
                // others go to the in-flight send, start before cancel.
                if ((((MonitorCenterState) object).actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.MONITOR_CHANGE) &&
                        (((MonitorCenterState) object).actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.REQUEST_STATE)) {
                    synchronized (messageLock) {
                        if (sendEmergencyMessage != null) {
                            sendEmergencyMessage.ReceiveConfirm((MonitorCenterState) object);
                        } else if (sendEmergencyCancelMessage != null) {
                            sendEmergencyCancelMessage.ReceiveConfirm((MonitorCenterState) object);
                        }
                    }
                }
                // When monitorAccepts is true the layout is left unchanged; only other signals
                // reach handleMonitorState.
                if (((MonitorCenterState) object).monitorAccepts) {
                    return;
                    }
                handleMonitorState(((MonitorCenterState) object).monitorState);
            } catch (ClassCastException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                Timber.tag(TabEmergencyPresenterImpl.class.getName()).d("BAD MonitorCenterState object");
            }
        }
    }

    private void handleMonitorState(MONITOR_CENTER_STATE state) {
        // ON and OFF both show the cancelled layout and EMERGENCY the started one; any other state
        // leaves the view unchanged.
        if (state.equals(MONITOR_CENTER_STATE.ON) || state.equals(MONITOR_CENTER_STATE.OFF)) {
            cancelEmergencyMode();
            } else if (state.equals(MONITOR_CENTER_STATE.EMERGENCY)) {
                startEmergencyMode();
            }
    }

    @Override
    public void emergencyCanceledDialog(boolean canceled) {
        // Tracks the dialog outcome, passing the canceled flag to analytics as given.
        mAnalytics.trackEvent(Events.emergencyCanceledDialog(canceled));
    }
}
