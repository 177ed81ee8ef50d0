package com.application.aware.safetylink.screens.main;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.application.aware.safetylink.core.ConnectionStatus;
import com.application.aware.safetylink.core.IndicatorStatus;
import com.application.aware.safetylink.core.LanneZaCommunicationsListener;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.communication.CommunicationsState;
import com.application.aware.safetylink.core.companion.IndicatorImageManager;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.screens.base.BaseServiceCommunicationPresenter;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.utils.configuration.UserOptions;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Presenter of the main screen. It keeps SafetyLinkService running while the user is logged in,
 * follows the monitoring center's state and the link's indicators, and tells the MainView about
 * them. Signed on means the monitoring center reports an on-duty state.
 */
public class MainPresenter extends BaseServiceCommunicationPresenter<MainView> implements LanneZaCommunicationsListener {

    private final Application mApplication;
    private final SharedPreferences mUserData;

    private MONITOR_CENTER_STATE mDispatcherState = MONITOR_CENTER_STATE.INVALID;

    @Inject
    public MainPresenter(final Application application, @Named("user_data") final SharedPreferences userData) {
        super(application);
        mApplication = application;
        mUserData = userData;
    }

    /**
     * Starts the service when needed, then binds to it; the view hears from the service once bound.
     */
    @Override
    public void bind(final MainView view) {
        Utils.startService(mApplication, new Intent(mApplication, SafetyLinkService.class));
        super.bind(view);
    }

    @Override
    protected void handleServiceConnection() {
        getService().addLanneZaCommunicationsListener(this);
        applyMonitorState(getService().GetCurrentMonitorState());
    }

    @Override
    protected void handleServiceDisconnection() {
        getService().removeLanneZaCommunicationsListener(this);
    }

    /**
     * The link's indicators, or null while the service is not bound.
     */
    public IndicatorStatus getIndicatorStatus() {
        return isServiceBound() ? getService().GetCurrentIndicatorStatus() : null;
    }

    public MONITOR_CENTER_STATE getDispatcherState() {
        return mDispatcherState;
    }

    public boolean is10CodesAvailable() {
        return UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay.equals(mUserData.getString(
                UserOptions.TEXT_PRESENTATION, UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay));
    }

    public boolean isLoginStored() {
        return !mUserData.getString(UserOptions.USER_LOGIN, "").isEmpty();
    }

    /**
     * True when there is neither a good GPS fix nor a manual location to send.
     */
    public boolean isLocationMissing() {
        final IndicatorStatus status = getIndicatorStatus();
        final boolean gpsGood = status != null && status.statusOfGPS() == IndicatorImageManager.IndicatorState.GOOD;
        return !gpsGood && mUserData.getString(UserOptions.MANUAL_LOCATION, "").isEmpty();
    }

    /**
     * Ends the session on this device: the login flags are flipped, the manual location dropped and
     * the monitoring-center link stopped. The view opens the login screen.
     */
    public void logout() {
        mUserData.edit()
                .remove(UserOptions.MANUAL_LOCATION)
                .remove(UserOptions.MANUAL_LOCATION_COORDS)
                .putBoolean(UserOptions.IS_LOGGED_IN, false)
                .putBoolean(UserOptions.IS_LOGGED_OUT, true)
                .apply();
        unbind();
        Utils.stopService(mApplication);
    }

    private void applyMonitorState(final MonitorCenterState state) {
        final MainView view = getView();
        if (view == null) {
            return;
        }
        mDispatcherState = state.monitorState;
        final boolean signedOn = MONITOR_CENTER_STATE.isOn(state.monitorState);
        if (signedOn != isSignedOn()) {
            setSignedOn(signedOn);
            view.handleSignOn(signedOn);
        }
        view.updateMonitorStatus(state.monitorState.toString(is10CodesAvailable()), state.monitorState, false);
        view.updateMONState(state.monitorState);
    }

    @Override
    public void onCommunicationsSignalService(final CalAMP_Constants.ALONE_MESSAGE_TYPE type, final Object payload) {
        if (type != CalAMP_Constants.ALONE_MESSAGE_TYPE.MONITOR_STATE || getView() == null) {
            return;
        }
        final MonitorCenterState state = (MonitorCenterState) payload;
        // An "operator accepted" notice confirms the pending request without changing the state.
        if (state.monitorAccepts) {
            getView().setAccepted(true, state.monitorState);
        } else {
            applyMonitorState(state);
        }
    }

    @Override
    public void onCommunicationsStateChange(final CommunicationsState state) {
        // The service reports indicator changes this way.
        if (getView() != null) {
            getView().updateMONState(mDispatcherState);
        }
    }

    @Override
    public void onCommunicationsTransmitResult(final boolean sent, final int messageId, final String text) {
        // Each sender follows its own messages.
    }

    @Override
    public void onCommunicationsConnectionStatusChange(final ConnectionStatus status) {
        // The route does not change what the main screen shows.
    }

    @Override
    public void onCommunicationsStatusChange(final CommunicationsState.Status status, final String text) {
        // A link status change is followed by a state change, which refreshes the indicators.
    }
}
