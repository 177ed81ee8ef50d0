/*
 * Runs logout for the preferences screen. When the monitor state is on, a sign-off message goes to
 * the monitoring center first. While the service is bound, transmit results and monitor-state
 * signals go to the pending ActivitySendMessage, whose sendResult either logs out after the
 * confirmation or reports a failure with a retry prompt. Logout clears stored comments and tracks
 * an analytics event, and on success clears WebView cookies before the view finishes logout. Bivy
 * registrations go through the profile repository, and failures show as a snackbar. Every view
 * call is guarded, because the view may already be gone.
 */
package com.application.aware.safetylink.screens.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;

import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.analytics.Events;
import com.application.aware.safetylink.core.ConnectionStatus;
import com.application.aware.safetylink.core.LanneZaCommunicationsListener;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.common.ActivitySendMessage;
import com.application.aware.safetylink.core.common.SendMessageListener;
import com.application.aware.safetylink.core.communication.CommunicationsState;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.data.rest.RegisterBivyResponse;
import com.application.aware.safetylink.data.rest.logout.LogoutResponse;
import com.application.aware.safetylink.screens.auth.Channel;
import com.application.aware.safetylink.screens.main.CommentRepository;
import com.application.aware.safetylink.screens.main.sign.SignInfo;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

import retrofit2.Call;

/**
 * Registers with the service as a communications listener, which passes the transmit result and
 * the confirmation of the sign-off sent before a logout.
 */
public class PreferencesPresenterImpl extends PreferencesPresenter
        implements LanneZaCommunicationsListener, SendMessageListener {

    protected Context mContext;
    protected ProfileRepository profileRepo;
    protected SharedPreferences mUserSharedPreferences;
    protected ActivitySendMessage sendMessage;
    protected SignInfo mSignInfo;
    private final CommentRepository mCommentRepository;
    private final Analytics mAnalytics;

    /**
     * Held so that unbind can cancel a logout still in flight.
     */
    private Call<LogoutResponse> logoutRequest = null;
    private Call<RegisterBivyResponse> registerBivyRequest = null;

    /**
     * Class constructor.
     */
    @Inject
    public PreferencesPresenterImpl(Context context, ProfileRepository profileRepo,
                                    @Named("user_data") SharedPreferences sharedPreferences,
                                    SignInfo signInfo, CommentRepository commentRepository,
                                    Analytics analytics) {
        super(context);
        mContext = context;
        this.profileRepo = profileRepo;
        mUserSharedPreferences = sharedPreferences;
        mSignInfo = signInfo;
        mCommentRepository = commentRepository;
        mAnalytics = analytics;
    }

    @Override
    protected void handleServiceConnection() {
        // Events are received only while bound; the listener is removed again in
        // handleServiceDisconnection.
        getService().addLanneZaCommunicationsListener(this);
    }

    @Override
    protected void handleServiceDisconnection() {
        getService().removeLanneZaCommunicationsListener(this);
    }

    @Override
    String getUserLogin() {
        return mUserSharedPreferences.getString(UserOptions.USER_LOGIN, "");
    }

    @Override
    String getPlatformName() {
        String platform = mContext.getString(R.string.default_platform);
        // A stored "platform" value overrides the default resource, and Channel maps the value to
        // its name.
        platform = mUserSharedPreferences.getString("platform", platform);
        return Channel.getNameByValue(platform);
    }

    @Override
    public void autoSignOff() {
        // Signed on, the monitoring center is told of the sign-off first; the logout follows its
        // confirmation.
        if (isServiceBound() && getService().GetCurrentMonitorState().isOn()) {
            if (getView() != null) {
                getView().showSignLoading();
            }
            // Kept in a field so that the communications callbacks can feed it transmit results
            // and the monitor confirmation; this presenter gets its outcome through sendResult.
            sendMessage = new ActivitySendMessage(getService(), this, mContext);
            sendMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_OFF, new ArrayList<>());
            // The logout is not run here; it waits for the confirmation in sendResult.
            return;
        }
        this.logout();
    }

    @Override
    public void autoBivyRegister(String imei, String userLogin) {
        // The result goes to mRegisterBivyListener, which reuses the logout listener type.
        registerBivyRequest = profileRepo.registerBivy(imei, userLogin, mRegisterBivyListener);
    }

    @Override
    public void unbind() {
        super.unbind();
        // The reference is cleared only when cancelCall reports true.
        if (Utils.cancelCall(logoutRequest)) {
            logoutRequest = null;
        }
    }

    @Override
    public void onSignOffFailed() {
    }

    @Override
    public void cancelSendMessage() {
        if (sendMessage != null) {
            sendMessage.Cancel();
            // Nulling it makes the communications callbacks ignore any later results for this
            // message.
            sendMessage = null;
        }
    }

    @Override
    public void sendResult(int code, Object info, int resultType) {
        // Three outcomes: a confirmation ends the sign-off and logs out; a transmit success keeps
        // waiting for the confirmation; any other result type is treated as a timeout failure.
        if (resultType == ActivitySendMessage.RECEIVED_CONFIRM_ANSWER) {
            cancelSendMessage();
            if (getView() != null) {
                getView().cancelSignLoading();
            }
            logout();
        } else if (resultType != ActivitySendMessage.TRANSMIT_SUCCESS_ANSWER) {
            onTransmitFailed(getRequestedActionType(info), mContext.getString(R.string.monitor_center_timeout));
        }
    }

    @Override
    public void onTransmitFailed(CalAMP_Constants.ALONE_ACTION_TYPE action, String message) {
        cancelSendMessage();
        if (getView() != null) {
            getView().cancelSignLoading();
            getView().promptUserForRetry(message);
        }
    }

    @Override
    public void logout() {
        // The stored comments are cleared at once, before the logout result arrives.
        logoutRequest = profileRepo.logout(mListener);
        mCommentRepository.clearComments();

        mAnalytics.trackEvent(Events.buttonClicked("Event_Log_Out"));
    }

    @Override
    public void onCommunicationsTransmitResult(boolean success, int message, String resultSource) {
        if (sendMessage != null) {
            sendMessage.TransmitResult(success, message, resultSource);
        }
    }

    @Override
    public void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE status, Object details) {
        if (status == CalAMP_Constants.ALONE_MESSAGE_TYPE.MONITOR_STATE && sendMessage != null) {
            // The cast holds only for MONITOR_STATE signals, which the check above ensures.
            sendMessage.ReceiveConfirm((MonitorCenterState) details);
        }
    }

    @Override
    public void onCommunicationsConnectionStatusChange(ConnectionStatus status) {
        // do nothing
    }

    @Override
    public void onCommunicationsStateChange(CommunicationsState status) {
        // do nothing
    }

    @Override
    public void onCommunicationsStatusChange(CommunicationsState.Status status, String details) {
        // do nothing
    }

    private final ProfileRepository.LogoutListener mListener = new ProfileRepository.LogoutListener() {

        @Override
        public void onSuccess() {
            final CookieManager cookieManager = CookieManager.getInstance();
            // On API 21 and later, cookie removal is asynchronous, so finishLogout waits for its
            // callback; older versions finish without clearing cookies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(value -> {
                    if (getView() != null) {
                        getView().finishLogout();
                    }
                });
            } else {
                if (getView() != null) {
                    getView().finishLogout();
                }
            }
        }

        @Override
        public void onFailure(String message) {
            // A failed logout leaves the user signed in and only shows the message.
            if (getView() != null) {
                getView().showSnackBar(message);
            }
        }
    };

    /**
     * A registration that went through leaves the session as it is; a failed one only shows the
     * message, as a failed logout does.
     */
    private final ProfileRepository.LogoutListener mRegisterBivyListener = new ProfileRepository.LogoutListener() {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(String message) {
            mListener.onFailure(message);
        }
    };
}
