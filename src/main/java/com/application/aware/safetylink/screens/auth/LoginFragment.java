/*
 * Runs the login screen: it collects the login, password, remember-me choice and platform, and
 * hands them with a DeviceUID to LoginPresenter, which reports back through the LoginView methods
 * (errors, loading, navigateNext, fillEditsAndLogin). A NetworkConnectionMonitor switches the
 * screen between normal login and Bivy mode. Offline, confirm starts a Bivy Bluetooth connection.
 * A "bivy" CONNECTED broadcast then starts a background poll for the Bivy IMEI, and login runs
 * after a delay only if that IMEI matches the registered one. A DeviceUID needs READ_PHONE_STATE,
 * so a login attempted without it is deferred until onPermissionsGranted. mIsLoginRequested and
 * mIsAutoLogin survive recreation through the saved instance state.
 */
package com.application.aware.safetylink.screens.auth;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.common.DialogResultListener;
import com.application.aware.safetylink.core.common.Dialog_YesNoOK;
import com.application.aware.safetylink.core.common.NetworkConnectionMonitor;
import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.core.common.Variables;
import com.application.aware.safetylink.screens.base.PermissionsCheckFragment;
import com.application.aware.safetylink.screens.main.NavigationControllerActivity;
import com.application.aware.safetylink.screens.preferences.help.HelpActivity;
import com.application.aware.safetylink.utils.BluetoothConnectionUtils;
import com.application.aware.safetylink.utils.NavigationIntentHelper;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.widgets.ColoredProgressDialog;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentLoginBinding;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class LoginFragment extends PermissionsCheckFragment implements LoginView, DialogResultListener {

    /**
     * Argument keys read in onCreateView to prefill the form and to decide whether to log in
     * automatically.
     */
    public static final String REMEMBER_ME = "remember_me";
    public static final String LOGGED_OUT = "logged_out";
    public static final String USER_LOGIN_KEY = "email";
    public static final String USER_PASSWORD_KEY = "user_password";
    public static final String IS_CALL_SIGN = "is_call_sign";

    @Inject
    AuthChainNavigationController mAuthChainNavigationController;

    @Inject
    LoginPresenter mPresenter;
    @Inject
    NavigationIntentHelper mNavigationIntentHelper;
    /**
     * Set in onCreateView and cleared in onDestroyView, so callbacks that can arrive without a
     * view must check it for null first.
     */
    private FragmentLoginBinding mBinding;

    private static final String[] PHONE_ID_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Saved-state keys for the two login flags, prefixed with the class name.
     */
    private static final String EXTRA_IS_LOGIN_REQUESTED = LoginFragment.class.getCanonicalName() + ".EXTRA_IS_LOGIN_REQUESTED";
    private static final String EXTRA_IS_AUTO_LOGIN = LoginFragment.class.getCanonicalName() + ".EXTRA_IS_AUTO_LOGIN";
    /**
     * Token passed to the forgot-password dialog and checked again in onDialogResult.
     */
    private static final int FORGOT_PASSWORD_TOKEN = 0;

    /**
     * Request code for the platform picker; its result is handled in onActivityResult.
     */
    private static final int REQ_PLATFORM_CLICK = 2;
    private ProgressDialog progressDialog;

    /**
     * True while a login waits for the phone-state permission; onPermissionsGranted clears it and
     * retries, and onResume skips auto-login while it is set.
     */
    private boolean mIsLoginRequested;
    private boolean mIsAutoLogin;
    private DeviceUID mDeviceUID;
    private final Handler mHandler = new Handler();
    private static final String TAG = "LoginFragment";
    private NetworkConnectionMonitor connectionMonitor;
    Activity appContext;
    /**
     * Written on the UI thread by the IMEI check and read by the delayed login runnable when it
     * fires, not when it is posted.
     */
    Boolean isPossibleToLogin = false;
    /**
     * The single IMEI polling thread; a new poll interrupts it, and so does onDestroy.
     */
    private Thread mImeiThread;
    /**
     * Reacts only to the CONNECTED action, and starts the IMEI poll only if the Bivy link reports
     * itself connected at that moment.
     */
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.CONNECTED.toString())) {
                if (BivyConnection.getObject().isBivyConnected()) {
                    asyncGetBivyIMEIInLoginFragment();
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIsLoginRequested = savedInstanceState.getBoolean(EXTRA_IS_LOGIN_REQUESTED);
            mIsAutoLogin = savedInstanceState.getBoolean(EXTRA_IS_AUTO_LOGIN);
        }
        // Registered here and unregistered in onDestroy, so it stays active across view recreation
        // and can fire while mBinding is null.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listener, new IntentFilter("bivy"));
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
        mPresenter.bind(this);
        /*Initialize Bivy*/
        BivyConnection.getObject().initializeBivySDK();
        // Asked for early so that mDeviceUID is usually set before the user presses login.
        requestPermissions(PHONE_ID_PERMISSIONS);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentLoginBinding.inflate(inflater, container, false);
        mBinding.appVersion.setText(String.format(getString(R.string.app_version), Utilities.getApplicationVersion(getContext())));
        progressDialog = new ColoredProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        setupListeners();

        // With no arguments, restoreData stays true and rememberMe false, so no auto-login
        // happens.
        boolean restoreData = true;
        boolean rememberMe = false;

        final Bundle savedData = getArguments();
        if (savedData != null) {
            rememberMe = savedData.getBoolean(REMEMBER_ME);
            restoreData = savedData.getBoolean(LOGGED_OUT);

            // The IS_CALL_SIGN flag only counts when the presenter enables call signs; otherwise
            // it is treated as false.
            boolean callSignEnabled = mPresenter.isCallSignEnabled();
            boolean isCallSign = false;
            if (callSignEnabled) {
                isCallSign = savedData.getBoolean(IS_CALL_SIGN);
            }
            mBinding.userLogin.setText(savedData.getString(USER_LOGIN_KEY));
            mBinding.rememberSwitcher.setChecked(rememberMe);
            // The saved password is filled in only for a non-call-sign login and only when it is
            // non-empty.
            if (!isCallSign && !TextUtils.isEmpty(savedData.getString(USER_PASSWORD_KEY))) {
                mBinding.userPassword.setText(savedData.getString(USER_PASSWORD_KEY));
            }
        }
        // Example: REMEMBER_ME true and LOGGED_OUT false give true, so onResume logs in by itself;
        // LOGGED_OUT true gives false. This recomputes the flag on every view creation, replacing
        // the value restored in onCreate.
        mIsAutoLogin = rememberMe && !restoreData;

        // Hides the soft keyboard when a field loses focus; getActivity is checked because focus
        // can change while the fragment is detaching.
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
            if (!hasFocus && getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

        };
        mBinding.userLogin.setOnFocusChangeListener(focusListener);
        mBinding.userPassword.setOnFocusChangeListener(focusListener);
        if (mPresenter.isCallSignEnabled()) {
            mBinding.loginLayout.setHint(getString(R.string.hint_email_or_callsign));
        } else {
            mBinding.loginLayout.setHint(getString(R.string.hint_email));
        }
        // With channels disabled, the platform field starts invisible and is shown only by holding
        // down the logo.
        if (!mPresenter.isChannelsEnabled()) {
            mBinding.platform.setVisibility(View.INVISIBLE);
            mBinding.logo.setOnTouchListener(mLogoTouchListener);
        }

        mBinding.platform.setText(mPresenter.getPlatform());

        // Covers a view recreated after the permission was already granted; otherwise the device
        // id row is shown later by onPermissionsGranted.
        if (mDeviceUID != null) {
            mBinding.deviceIdLayout.setVisibility(View.VISIBLE);
            mBinding.deviceId.setText(Utils.getSplitString(mDeviceUID.DeviceId, 3));
        }
        // Uses the application context for the monitor but the view lifecycle owner for
        // observation, so updates stop when the view is destroyed.
        updateLoginScreen(MyApp.getAppContext());
        appContext = getActivity();
        return mBinding.getRoot();
    }

    private final Runnable mLogoLongPressed = new Runnable() {
        @Override
        public void run() {
            mBinding.platform.setVisibility(View.VISIBLE);
        }
    };

    /**
     * On press it schedules the reveal after the platformSelectorAvailability delay; releasing
     * earlier cancels it. It returns true to consume every event, so it calls performClick itself
     * on release.
     */
    private final View.OnTouchListener mLogoTouchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mHandler.postDelayed(mLogoLongPressed, getResources().getInteger(R.integer.platformSelectorAvailability));
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mHandler.removeCallbacks(mLogoLongPressed);
            v.performClick();
        }
        return true;
    };

    private void setupListeners() {
        mBinding.loginButton.setOnClickListener(this::confirm);
        mBinding.platform.setOnClickListener(this::onPlatformClick);
        mBinding.helpMeButton.setOnClickListener(this::helpMeButtonClicked);
        mBinding.forgotPasswordButton.setOnClickListener(this::forgotPasswordButtonClicked);
        mBinding.userPassword.addTextChangedListener(new PasswordWatcher(this));

        View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        };
        mBinding.userLogin.setOnFocusChangeListener(focusListener);
        mBinding.userPassword.setOnFocusChangeListener(focusListener);
    }

    /*Update the login screen based on the Internet availability and set the login button modes and the normal login screen title*/
    public void updateLoginScreen(Context context) {
        connectionMonitor = new NetworkConnectionMonitor(context);
        // Only false disables the form and relabels the button for a Bivy connection; true
        // restores full opacity and the normal login label.
        connectionMonitor.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isAvailable) {
                if (!isAvailable) {
                    Log.d(TAG, "Bivy-Internet is gone and login screen is set to bivy connection.");
                    setLoginScreenEnabled(false, 0.5f);
                    mBinding.loginButton.setText(R.string.connect_with_bivy_button);

                } else {
                    Log.d(TAG, "Bivy-Internet is available and the login screen is set to normal.");
                    setLoginScreenEnabled(true, 1.0f);
                    mBinding.loginButton.setText(R.string.login_button);
                }
            }
        });
    }

    /*Set the alpha of the login views with the given value and enable or disable with the given boolean value*/
    private void setLoginScreenEnabled(boolean enabled, float alpha) {
        mBinding.userLogin.setEnabled(enabled);
        mBinding.userLogin.setAlpha(alpha);

        mBinding.platform.setEnabled(enabled);
        mBinding.platform.setAlpha(alpha);

        mBinding.userPassword.setEnabled(enabled);
        mBinding.userPassword.setAlpha(alpha);

        mBinding.forgotPasswordButton.setEnabled(enabled);
        mBinding.forgotPasswordButton.setAlpha(alpha);

        mBinding.rememberSwitcher.setEnabled(enabled);
        mBinding.rememberSwitcher.setAlpha(alpha);
    }

    /*Register the network callback and auto-login if requested*/
    @Override
    public void onResume() {
        super.onResume();
        // connectionMonitor is created in onCreateView, so this relies on the view existing before
        // resume. Variables.isRegistered is a shared static flag that onPause checks.
        connectionMonitor.registerDefaultNetworkCallback();
        Variables.isRegistered = true;
        // Auto-login runs on each resume while the flag holds, but not while a permission-deferred
        // login is pending.
        if (mIsAutoLogin && !mIsLoginRequested) {
            login();
        }
    }

    /*If network callback registered, then it will be unregister*/
    @Override
    public void onPause() {
        super.onPause();
        if (Variables.isRegistered) {
            connectionMonitor.unregisterDefaultNetworkCallback();
            Variables.isRegistered = false;
        }
        // Drops a pending logo reveal so it does not fire after the fragment leaves the
        // foreground.
        mHandler.removeCallbacks(mLogoLongPressed);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_LOGIN_REQUESTED, mIsLoginRequested);
        outState.putBoolean(EXTRA_IS_AUTO_LOGIN, mIsAutoLogin);
    }

    /*This is to avoid getting while condition loop data in the main thread and get IMEI through worker thread.
     *if IMEI is null, then the worker thread will initiate if not, then it will stop and call the post execution
     * method to continue with login process*/
    public void asyncGetBivyIMEIInLoginFragment() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String imei = null;
                try {
                    // Polls every 300 ms with no upper bound until the IMEI is non-null. Only an
                    // interrupt stops the loop early (the next connection's poll or onDestroy), and
                    // then no completion callback runs.
                    while (imei == null) {
                        Thread.sleep(300);
                        imei = BivyConnection.getObject().getBivyIMEI();
                    }
                    // Called on the worker thread; the method switches to the UI thread itself.
                    onAsyncGetBivyIMEITaskCompletedInLoginFragment(imei);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // Interrupting the previous poller keeps at most one thread polling. The interrupted
        // thread ends through the InterruptedException without calling the completion method.
        if (mImeiThread != null) {
            mImeiThread.interrupt();
        }
        mImeiThread = new Thread(runnable);
        mImeiThread.start();
    }

    /*After finishing the Bivy connection, the Bivy IMEI will be gotten and checked for proceeding
     * to login or not and informing the user through pop-up message*/
    public void onAsyncGetBivyIMEITaskCompletedInLoginFragment(String result) {
        // Reset first so that a stale true from an earlier connection cannot trigger a login.
        isPossibleToLogin = false;
        if (result != null) {
            // The fragment may have detached during the poll; then no dialog or login follows.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    BluetoothConnectionUtils.dismissBivyDialog();
                    String imeiNoStored = BivyShared.getRegisteredBivyImei(MyApp.getAppContext());
                    // The match ignores case, and the stored value comes from BivyShared. Only a
                    // match allows login. A mismatch shows the not-registered dialog and drops the
                    // Bivy link if it is still up.
                    if (result.equalsIgnoreCase(imeiNoStored)) {
                        Log.d(TAG, "Bivy-Connected to Bivy and IMEI: " + result);
                        BluetoothConnectionUtils.showConfirmationDialog(appContext, "Bivy Connected",
                                "IMEI: " + result);
                        isPossibleToLogin = true;

                    } else {
                        Log.d(TAG, "Bivy-Couldn't connect to bivy because bivy is not registered.");
                        isPossibleToLogin = false;
                        BluetoothConnectionUtils.showConfirmationDialog(appContext, "Bivy is not registered",
                                "The Bivy is not registered yet. To register the device, simply connect when the internet is available.");
                        if (BivyConnection.getObject().isBivyConnected()) {
                            BivyConnection.getObject().disconnectBivy();
                            Log.d(TAG, "Bivy-Bivy disconnects.");
                        }
                    }

                    /*Wait 2500 milliseconds before calling the login method*/
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The receiver outlives the view, so the login fields can be gone by now.
                            if (isPossibleToLogin && mBinding != null) {
                                Log.d(TAG, "Bivy-The Bivy connection was successful and the login process is now occurring.");
                                login();
                            }
                        }
                    }, 2500);
                }
            });
        }
    }

    // Without network the login goes through a Bivy Bluetooth connection
    public void confirm(View view) {
        // Offline, no login happens here: the Bluetooth path leads to the CONNECTED broadcast, the
        // IMEI check and then a delayed login.
        if(!ConnectionSelector.isNetworkAvailable(appContext)){
            BluetoothConnectionUtils.handleBluetoothConnection(appContext,588);
        }
        else {
            login();
        }
    }

    /*Call the login method in presenter*/
    private void login() {
        // With a device id, the current field values and mIsAutoLogin go to the presenter. Without
        // one, the request is remembered and the permission is asked again; onPermissionsGranted
        // then retries through confirm.
        if (mDeviceUID != null)
            mPresenter.login(Objects.toString(mBinding.userLogin.getText()), Objects.toString(mBinding.userPassword.getText()),
                    mBinding.rememberSwitcher.isChecked(), mBinding.platform.getText().toString(), mDeviceUID, mIsAutoLogin);
        else {
            mIsLoginRequested = true;
            requestPermissions(PHONE_ID_PERMISSIONS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen server name arrives in the ServersFragment.TAG_SERVER_CHANGED extra; a cancel
        // or empty result leaves the platform unchanged.
        if (requestCode == REQ_PLATFORM_CLICK && resultCode == Activity.RESULT_OK && data != null)
            mBinding.platform.setText(data.getStringExtra(ServersFragment.TAG_SERVER_CHANGED));
    }

    private void onPlatformClick(View view) {
        startActivityForResult(NavigationControllerActivity.getIntentToShowFragment(getContext(), ServersFragment.class, null), REQ_PLATFORM_CLICK);
    }

    private void forgotPasswordButtonClicked(View view) {
        // The dialog answers through onDialogResult on this fragment, tagged with
        // FORGOT_PASSWORD_TOKEN.
        Dialog_YesNoOK dialog = new Dialog_YesNoOK(this, getContext());
        dialog.adviseUser(null,
                getString(R.string.reset_password_confirmation_message),
                Dialog_YesNoOK.DialogType.YES_NO, FORGOT_PASSWORD_TOKEN, null);
    }

    private void helpMeButtonClicked(View view) {
        Intent intent = new Intent(getContext(), HelpActivity.class);
        // Extra read by HelpActivity when it opens.
        intent.putExtra("use_default", true);
        startActivity(intent);
    }

    @Override
    public void navigateNext(List<AuthChainNavigationController.NextPage> data) {

        // Skipped when the fragment is detached, so a late presenter result does not navigate.
        if (getActivity() != null) {
            mAuthChainNavigationController.startNavigationChain(getActivity(), data);
        }
    }

    @Override
    public void showLoading(String message) {
        // progressDialog is created in onCreateView, so before that this does nothing.
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    @Override
    public void cancelLoading() {
        Utils.cancelDialogs(progressDialog);
    }

    @Override
    public void showEmptyLoginError() {
        mBinding.loginLayout.setErrorEnabled(true);
        // The wording follows the same call-sign setting that chose the field hint.
        if (mPresenter.isCallSignEnabled()) {
            mBinding.loginLayout.setError(getString(R.string.empty_email_or_callsign_error));
        } else {
            mBinding.loginLayout.setError(getString(R.string.empty_email_error));
        }
    }

    @Override
    public void showSnackBar(String msg) {
        if (getContext() != null) {
            // The snackbar gets extra bottom padding from the empty_bottom_snackbar_padding
            // dimension.
            tryToDisplaySnackBar(msg, getResources().getDimension(R.dimen.empty_bottom_snackbar_padding));
        }
    }

    @Override
    public void showToast(String msg) {
        tryToDisplayToast(msg, false);
    }


    @Override
    public void showEmptyPasswordError() {
        enableErrorInPasswordInputs(R.string.empty_password_error);
    }

    @Override
    public void showIncorrectEmailError() {
        mBinding.loginLayout.setErrorEnabled(true);
        mBinding.loginLayout.setError(getString(R.string.incorrect_email_error));
    }

    @Override
    public void showIncorrectCallSignError() {
        mBinding.loginLayout.setErrorEnabled(true);
        mBinding.loginLayout.setError(getString(R.string.incorrect_callsign_error));
    }

    @Override
    public void clearErrors() {
        // Clears both the password and login layouts, and turns error mode off as well as removing
        // the text.
        hideErrorsInPasswordInputs();
        mBinding.loginLayout.setError(null);
        mBinding.loginLayout.setErrorEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        // The receiver and the IMEI poller are stopped here, so neither can start a login after
        // the fragment is gone. The presenter is unbound last, after super.onDestroy.
        Utils.dismissDialogs(progressDialog);
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(listener);
        if (mImeiThread != null) {
            mImeiThread.interrupt();
        }
        super.onDestroy();
        mPresenter.unbind();
    }

    @Override
    public void onDialogResult(int answer, int token, Context context, CalAMP_Constants.ALONE_ACTION_TYPE param) {
        // Only token 0 acts. The forgot-password request uses whatever login and platform the
        // fields hold at that moment.
        if (token == 0) {
            switch (answer) {
                case FORGOT_PASSWORD_TOKEN:
                    mPresenter.forgotPassword(Objects.toString(mBinding.userLogin.getText()), mBinding.platform.getText().toString());
                    break;
            }
        }
    }

    @Override
    public void onPermissionsGranted(String... permissions) {
        super.onPermissionsGranted(permissions);

        if (getContext() == null)
            return;

        // deepEquals needs the same permissions in the same order, so a grant reported for any
        // other set does not build the DeviceUID.
        if (Arrays.deepEquals(PHONE_ID_PERMISSIONS, permissions)) {
            mDeviceUID = new DeviceUID(getContext());
            // The grant can arrive after the view is destroyed; the id is still kept and is shown
            // by the next onCreateView.
            if (mBinding != null) {
                mBinding.deviceIdLayout.setVisibility(View.VISIBLE);
                mBinding.deviceId.setText(Utils.getSplitString(mDeviceUID.DeviceId, 3));
            }

            if (mIsLoginRequested) {
                mIsLoginRequested = false;
                // Goes through confirm rather than login, so the network check is made again and
                // an offline retry takes the Bivy path.
                confirm(null);
            }
        }
    }

    @Override
    public void fillEditsAndLogin(String username, String password) {
        // Needs a live view; the values go into the fields first because login reads them from
        // there.
        mBinding.userLogin.setText(username);
        mBinding.userPassword.setText(password);
        login();
    }

    @Override
    public void enableErrorInPasswordInputs(int errorResId) {
        // Turns error mode on before setting the text, so the message is shown under the password
        // field.
        mBinding.passwordLayout.setErrorEnabled(true);
        mBinding.passwordLayout.setError(getString(errorResId));
    }

    @Override
    public void hideErrorsInPasswordInputs() {
        mBinding.passwordLayout.setErrorEnabled(false);
        mBinding.passwordLayout.setError(null);
    }

}
