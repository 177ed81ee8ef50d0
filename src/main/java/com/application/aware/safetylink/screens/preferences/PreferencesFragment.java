/*
 * Shows the preferences screen as a list of row kinds, built from the stored user options and the
 * Bivy connection state, and reacts to Bivy connect and disconnect broadcasts. onCreate injects
 * dependencies and loads the options for the stored login. onCreateView registers a local
 * broadcast receiver, which onDestroyView removes, and builds the adapter only when options were
 * loaded. On a broadcast while connected, a background thread polls for the IMEI; back on the UI
 * thread the rows are rebuilt, and with network the IMEI goes to the host activity for
 * registration, while offline an IMEI not stored as registered forces a disconnect. The static
 * noInternetAndNotRegistered flag carries that forced disconnect to the next disconnect broadcast
 * so its dialog is skipped.
 */
package com.application.aware.safetylink.screens.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.BivyConfirmationDialog;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyDataSendingDialog;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.data.models.Options;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.application.aware.safetylink.screens.base.ToolBarTitleUpdateListener;
import com.application.aware.safetylink.utils.NavigationIntentHelper;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.application.aware.safetylink.widgets.DividerItemDecoration;
import com.syrolix.bivy.bluetooth.BivystickAppSDK;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentPreferencesListBinding;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import retrofit2.Call;

public class PreferencesFragment extends BaseFragment
        implements PreferencesAdapter.BivyConnectCallback {

  /**
   * Stays null when the options did not load, since onCreateView builds it only then.
   */
  PreferencesAdapter adapter;
  /**
   * Static, so it is shared by every instance of this fragment. It is set true just before an
   * offline forced disconnect and read and cleared by the receiver.
   */
  public static boolean noInternetAndNotRegistered;

  @Inject
  ConfigurationRepository mConfigurationRepository;
  @Inject
  @Named("user_data")
  SharedPreferences mSharedPreferences;
  @Inject
  NavigationIntentHelper mNavigationIntentHelper;

  private final String TAG = "PreferencesFragment";
  private FragmentPreferencesListBinding mBinding;

  private PreferencesClickListener mPreferencesClickListener;
  private ToolBarTitleUpdateListener mToolBarTitleUpdateListener;
  private Options mAppOptions;

  /**
   * showLoading replaces this with a new dialog each time, so dismissLoading closes only the
   * latest one.
   */
  private BivyDataSendingDialog dialog;
  private final List<Call<?>> apiRequests = new ArrayList<>();
  /**
   * The running IMEI poll, kept so that a new poll can interrupt it.
   */
  private Thread imeiPoll;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Both casts throw ClassCastException unless the host activity implements both listener
    // interfaces.
    mPreferencesClickListener = (PreferencesClickListener) context;
    mToolBarTitleUpdateListener = (ToolBarTitleUpdateListener) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mBinding = FragmentPreferencesListBinding.inflate(inflater, container, false);
    View view = mBinding.getRoot();
    // Listens only to in-process broadcasts with the action "bivy". This runs on every view
    // creation, so the matching unregister in onDestroyView is needed to avoid duplicate
    // receivers.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listener,
            new IntentFilter("bivy"));
    // Without options the list gets no adapter and stays empty.
    if (mAppOptions != null && getActivity() != null) {
      List<PreferencesAdapter.PREFERENCES> content = populateContent();
      adapter = new PreferencesAdapter(content, getUserLogin(), mPreferencesClickListener, this);
      adapter.setContext(getActivity());
      mBinding.preferencesList.setLayoutManager(new LinearLayoutManager(getActivity()));
      mBinding.preferencesList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider)));

      // Handed to the adapter up front. A later showLoading changes this field but not the
      // adapter's reference.
      dialog = new BivyDataSendingDialog(getActivity(), null);
      adapter.initializeShowBivyDialog(dialog);
      mBinding.preferencesList.setAdapter(adapter);
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set on every resume, so the title comes back when the user returns from another screen.
    mToolBarTitleUpdateListener.setToolbarTitle(R.string.app_preferences);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Paired with the registration in onCreateView, which runs again on each return from a
    // sub-screen.
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(listener);
    mBinding = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((MyApp) requireActivity().getApplication()).getInjector()
            .getActivityComponent(this).inject(this);

    String userLogin = getUserLogin();
    // The options come from the configuration repository for this login. An empty login from
    // getUserLogin is passed through as "".
    if (userLogin != null) {
      mAppOptions = mConfigurationRepository.getUserConfig(userLogin).getOptions();
    }
  }

  protected String getUserLogin() {
    // Returns "" when no login is stored.
    return mSharedPreferences.getString(UserOptions.USER_LOGIN, "");
  }

  /**
   * List order is the row order on screen, and NONE entries sit between the groups. Example: Bivy
   * connected, escalations editable, companion off gives USER_INFO, NONE, MESSAGES,
   * BIVY_CONNECTED, NONE, ESC_CONTACTS, NOTIFICATIONS, and then the fixed tail, 18 entries in all;
   * the count ranges from 17 to 19.
   */
  protected List<PreferencesAdapter.PREFERENCES> populateContent() {
    List<PreferencesAdapter.PREFERENCES> content = new ArrayList<>();

    content.add(PreferencesAdapter.PREFERENCES.USER_INFO);
    content.add(PreferencesAdapter.PREFERENCES.NONE);

    content.add(PreferencesAdapter.PREFERENCES.MESSAGES);

    // Read live from the SDK each time, so a rebuild after connect or disconnect swaps
    // BIVY_CONNECT and BIVY_CONNECTED.
    if (BivystickAppSDK.INSTANCE.isConnected()) {
      content.add(PreferencesAdapter.PREFERENCES.BIVY_CONNECTED);
    } else {
      content.add(PreferencesAdapter.PREFERENCES.BIVY_CONNECT);
    }
    content.add(PreferencesAdapter.PREFERENCES.NONE);
    if (mAppOptions != null) {
      // The escalation contacts row appears for any value other than the off constant.
      if (!mAppOptions.getEditEscalations().equals(Options.EDIT_ESCALATIONS_OFF)) {
        content.add(PreferencesAdapter.PREFERENCES.ESC_CONTACTS);
      }
      if (mAppOptions.getSlCompanion()) {
        content.add(PreferencesAdapter.PREFERENCES.COMPANION);
      }
    }
    content.add(PreferencesAdapter.PREFERENCES.NOTIFICATIONS);
    content.add(PreferencesAdapter.PREFERENCES.DISPLAY);
    content.add(PreferencesAdapter.PREFERENCES.NONE);
    content.add(PreferencesAdapter.PREFERENCES.APP_INFO);
    content.add(PreferencesAdapter.PREFERENCES.CONTACT_INFO);
    content.add(PreferencesAdapter.PREFERENCES.NEW);
    content.add(PreferencesAdapter.PREFERENCES.PRIVACY_POLICY);
    content.add(PreferencesAdapter.PREFERENCES.SEND_LOGS);
    content.add(PreferencesAdapter.PREFERENCES.HELP);
    content.add(PreferencesAdapter.PREFERENCES.NONE);

    content.add(PreferencesAdapter.PREFERENCES.LOGOUT);
    content.add(PreferencesAdapter.PREFERENCES.APP_LOGO);

    return content;
  }

  @Override
  public void requestPermission() {
    // Request code 534 identifies this request when the result reaches the activity.
    ActivityCompat.requestPermissions(getActivity(),
            new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, 534);
  }

  @Override
  public void connectSuccess(String imei) {
    // The IMEI is not used here; only the rows are rebuilt.
    adapter.update(populateContent());
  }

  @Override
  public void connectDisconnected() {
    adapter.update(populateContent());
  }

  @Override
  public void showLoading(String title, String desc) {
    dialog = new BivyDataSendingDialog(getActivity(), null);
    dialog.setData(title, desc);
    dialog.show();
  }

  @Override
  public void dismissLoading() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * Shared final step for both connect and disconnect: close the loading dialog, then refresh the
   * Bivy row.
   */
  private void bivyConnectingOperations() {
    dismissLoading();
    // No adapter when the options did not load (see onCreateView).
    if (adapter != null) {
      adapter.update(populateContent());
    }
  }

  /**
   * Polls every 300 ms on a new thread until the IMEI is non-null. The loop ends without an IMEI
   * once the Bivy is no longer connected, or on interrupt; a new call interrupts the previous
   * poll, so one runs at a time.
   */
  public void asyncGetBivyIMEI() {
    Runnable task = new Runnable() {
      public void run() {
        String imei = null;
        try {
          // The connection is checked before each sleep. If the Bivy is not connected at the
          // start, the task reports null at once, and a null result is ignored.
          while (imei == null && BivyConnection.getObject().isBivyConnected()) {
            Thread.sleep(300);
            imei = BivyConnection.getObject().getBivyIMEI();
          }
          // Runs on the poll thread; the callback moves the UI work to the main thread itself.
          onAsyncGetBivyIMEITaskCompleted(imei);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    };
    if (imeiPoll != null) {
      // An interrupt makes the old thread's sleep throw, so it ends without reporting a result.
      imeiPoll.interrupt();
    }
    imeiPoll = new Thread(task);
    imeiPoll.start();
  }

  public void registerBivyToCC(String imei) {
    String userLogin = getUserLogin();
    Log.d(TAG, "Bivy-Login username: " + userLogin);
    // Registration is delegated to the host activity, together with the stored login.
    mPreferencesClickListener.registerBivy(imei, userLogin);
  }

  public void onAsyncGetBivyIMEITaskCompleted(String result) {
    // A null result, meaning the poll ended because the Bivy was no longer connected, does
    // nothing. A detached fragment drops the result.
    if (result != null) {
      if (getActivity() == null) {
        return;
      }
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          bivyConnectingOperations();
          // With network the IMEI is registered at once and confirmed, and any earlier
          // forced-disconnect state is cleared.
          if (ConnectionSelector.isNetworkAvailable(getContext())) { // Internet available
            registerBivyToCC(result);
            Log.d(TAG, "Bivy-Connected to Bivy and IMEI: " + result);
            showConfirmationDialog("Bivy Connected", "IMEI: " + result);
            noInternetAndNotRegistered = false;
          } else { // No internet connection
            // Offline, the connection is kept only if this IMEI equals the one stored as
            // registered.
            String IMEI = BivyShared.getRegisteredBivyImei(getContext());
            if (IMEI != null && IMEI.equals(result)) { // already registered
              Log.d(TAG, "Bivy-Connected to Bivy and IMEI: " + result);
              showConfirmationDialog("Bivy Connected", "IMEI: " + result);
              noInternetAndNotRegistered = false;
            } else { // not registered
              BivyConfirmationDialog dialog = new BivyConfirmationDialog(getActivity());
              dialog.setData("No Internet connection", "Please connect to a working internet connection to connect to bivy");
              dialog.show();
              Log.d(TAG, "Bivy-There is no network, so registration cannot be done");
              // Set before the disconnect, so the DISCONNECTED broadcast that follows skips the
              // generic "Bivy Disconnected" dialog.
              noInternetAndNotRegistered = true;
              BivyConnection.getObject().disconnectBivy();
            }
          }
        }
      });
    }
  }

  private BroadcastReceiver listener = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getStringExtra("action");
      // Both actions lead to the same check of the real connection state, so the branch follows
      // BivyConnection and not which action arrived.
      if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.CONNECTED.toString()) ||
              action.equalsIgnoreCase(BivyService.BIVY_ACTION.DISCONNECTED.toString())) {
        if (BivyConnection.getObject().isBivyConnected()) {
          asyncGetBivyIMEI();
        } else {
          //Disconnected bivy
          bivyConnectingOperations();
          if (getActivity() != null && !getActivity().isFinishing()) {
            if (!noInternetAndNotRegistered) {
              showConfirmationDialog
                      ("Bivy Status", "Bivy Disconnected!\n\n" +
                              "Briefly press the Bivy Power Button to reconnect.");
            }
            // The forced disconnect has been seen; later disconnects show the dialog again.
            noInternetAndNotRegistered = false;
          }
        }
      }
    }
  };

  private void showConfirmationDialog(String title, String desc) {
    // Skipped when the fragment is detached, since the dialog needs an activity.
    if (getActivity() != null) {
      BivyConfirmationDialog dialog = new BivyConfirmationDialog(getActivity());
      dialog.setData(title, desc);
      dialog.show();
    }
  }
}
