/*
 * Runs the emergency tab: it shows start and cancel controls and hands each decision to an
 * injected presenter, which calls back through the view and listener methods to change the screen,
 * run timers, show dialogs or send data. Two local broadcast receivers live from onCreate to
 * onDestroy and link the tab to BivyService. The "bivy" broadcasts switch the UI between emergency
 * and normal mode and store the current action and state in BivyShared. The "bivyRetry" broadcasts
 * send a start or cancel again. While in Bivy emergency mode, a one-second CountDownTimer shows
 * the time since emergencyStartTimer, and it stops by itself once the stored current action is no
 * longer EMERGENCY.
 */
package com.application.aware.safetylink.screens.main.tabs.emergency;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyDataSendingDialog;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.bivy.app.utils.BivyDataSending;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.common.DialogResultListener;
import com.application.aware.safetylink.core.common.Dialog_YesNoOK;
import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.screens.main.tabs.BaseTabFragment;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.TabFragmentEmergencyBinding;

import java.io.IOException;

import javax.inject.Inject;

import timber.log.Timber;

public class TabEmergencyFragment extends BaseTabFragment
    implements DialogResultListener,
    TabEmergencyView,
    SafetyTimer.EmergencyTimerUIUpdatesListener,
    EmergencyModeCoordinator.EmergencyModeUpdatesListener {

  /**
   * Inflated in onCreateView; every view-changing method below reads its widgets.
   */
  private TabFragmentEmergencyBinding mBinding;

  private static final String TAG = "TabEmergencyFragment";

  /**
   * Injected in onCreate, bound to this view right after injection and unbound at the end of
   * onDestroy.
   */
  @Inject
  protected TabEmergencyPresenter mPresenter;
  /**
   * Holds the most recently created Dialog_YesNoOK, either the cancel prompt or a send-error
   * dialog; onDialogResult and onDestroy close whichever one it holds.
   */
  private Dialog_YesNoOK dialog;
  /**
   * Request codes of the cancel prompt and of the send-error dialog, which for an emergency start
   * asks whether to send again.
   */
  private static final int PROMPT_CANCEL_EMERGENCY_WARNING = 1;
  private static final int PROMPT_SEND_ERROR = 2;
  /**
   * The progress dialog shown by showBivyDialog while data goes to the Bivy service; the "bivy"
   * broadcasts dismiss it with the action type that ended the send.
   */
  private BivyDataSendingDialog bivyDialog;
  /**
   * Used as an endless one-second ticker for the in-emergency time; it stops only when cancelled.
   */
  private CountDownTimer countDownTimer;
  /**
   * Wall-clock milliseconds at which the Bivy emergency began; 0 means no start time has been
   * recorded yet.
   */
  private long emergencyStartTimer = 0L;

  /**
   * Found in the activity's layout, not in this fragment's binding.
   */
  ImageView waitingBivyMsgIcon;
  private Handler handler ;
  /**
   * Handles "bivy" broadcasts by matching the "action" extra against BIVY_ACTION names, ignoring
   * case; actions that match none of the branches are ignored.
   */
  private BroadcastReceiver listener = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getStringExtra("action");
      // The receiver stores the current state, which onResume reads to restore the display;
      // startEmergencyLogic stores the current action, which the ticker checks.
      if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY.toString())) {
        startEmergencyLogic();
        playMusic();
        new BivyShared(getActivity()).setCurrentState(BivyService.BIVY_ACTION.EMERGENCY);
      } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY_CANCEL.toString())) {
        // Setting both stored values to NONE also makes the ticker cancel itself on its next tick,
        // because onTick requires the current action to be EMERGENCY.
        dismissBivyDialog(BivyService.BIVY_ACTION.EMERGENCY_CANCEL);
        changeUIForEmergencyCancelled();
        ((MainActivity) getActivity()).updateUI(BivyService.BIVY_ACTION.EMERGENCY_CANCEL);
        // Lets the next EMERGENCY record a fresh start time.
        emergencyStartTimer = 0L;
        new BivyShared(getActivity()).setCurrentAction(BivyService.BIVY_ACTION.NONE);
        new BivyShared(getActivity()).setCurrentState(BivyService.BIVY_ACTION.NONE);
      } else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.ERROR.toString())) {
        // An error only closes the progress dialog; the tab stays in whichever mode it was in.
        dismissBivyDialog(BivyService.BIVY_ACTION.ERROR);
      }
      else if (action.equalsIgnoreCase(BivyService.BIVY_ACTION.SENDING_SUCCESSFUL.toString())) {
        // The "previousAction" extra names what was sent: EMERGENCY or EMERGENCY_CANCEL closes the
        // dialog and shows the waiting icon, and any other value returns without changing
        // anything.
        try {
          String previousData = intent.getStringExtra("previousAction");
          if (previousData != null) {
            Runnable dialogRunnable = new Runnable() {
              @Override
              public void run() {
                try {
                  BivyService.BIVY_ACTION actionType = null;
                  String message = "";
                  if (previousData.equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY.toString())) {
                    actionType = BivyService.BIVY_ACTION.EMERGENCY;
                    // The message text is only written to the log.
                    message = "Sending Emergency.. Waiting for Confirmation...";
                  } else if (previousData.equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY_CANCEL.toString())) {
                    actionType = BivyService.BIVY_ACTION.EMERGENCY_CANCEL;
                    message = "Cancelling Emergency.. Waiting for Confirmation...";
                  } else {
                    return;
                  }

                  dismissBivyDialog(actionType);

                  showWaitingBivyMsgIcon(actionType.toString());

                  Log.d(TAG, ("Bivy-Transaction Message-"+message));

                } catch (Exception e) {
                  Log.e(TAG, "An error occurred inside dialogRunnable: " + e.getMessage());
                }
              }
            };

            // The runnable is posted to the main looper because it touches views, and it runs 2000
            // ms later.
            new Handler(Looper.getMainLooper()).postDelayed(dialogRunnable, 2000);
          } else {
            Log.e(TAG, "previousData is null.");
          }
        } catch (Exception e) {
          Log.e(TAG, "An error occurred: " + e.getMessage());
        }
      }
    }
  };

  /**
   * Shows the waiting icon and records the action name in BivyDataSending.
   */
  private void showWaitingBivyMsgIcon(String actionTypeName) {

    handler = new Handler();
    waitingBivyMsgIcon.setImageResource(R.drawable.ic_waiting_bivy);
    waitingBivyMsgIcon.setVisibility(View.VISIBLE);
    BivyDataSending.setLastActionTypeName(actionTypeName);
  }

  /**
   * Puts the UI into emergency mode and restarts the ticker. It is reached from an EMERGENCY
   * broadcast and from onResume when the stored state is emergency.
   */
  private void startEmergencyLogic() {
    dismissBivyDialog(BivyService.BIVY_ACTION.EMERGENCY);
    changeUIForEmergencyStarted();
    ((MainActivity) getActivity()).updateUI(BivyService.BIVY_ACTION.EMERGENCY);
    new BivyShared(getActivity()).setCurrentAction(BivyService.BIVY_ACTION.EMERGENCY);
    // The start time is set only while it is 0 (until EMERGENCY_CANCEL resets it), so calling
    // this again (a repeat EMERGENCY broadcast or onResume) keeps the first start time and the
    // display does not jump back to zero.
    if (emergencyStartTimer == 0L) emergencyStartTimer = System.currentTimeMillis();

    // Cancel existing countdown timer, if any, and start a new one
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    // With a total of Long.MAX_VALUE ms and a 1000 ms interval, the timer never reaches onFinish
    // in practice, so onFinish is left empty.
    countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Each tick reads the stored current action again, so a cancel that arrives through
        // BivyShared stops the display even without a reference to this timer.
        BivyShared bivyDataManipulator = new BivyShared(getActivity());
        if (!bivyDataManipulator.getCurrentAction()
            .equalsIgnoreCase(BivyService.BIVY_ACTION.EMERGENCY.toString())) {
          countDownTimer.cancel();
          return;
        }

        // For example, a start at 10:00:00.000 and a tick at 10:01:05.000 give an elapsed time of
        // 65000 ms, which is passed on for formatting.
        long elapsed = System.currentTimeMillis() - emergencyStartTimer;
        updateUIEmergencyTimer(elapsed);
      }

      @Override
      public void onFinish() {

      }

    };
    countDownTimer.start();
  }

  /**
   * Plays the emergency_notification raw resource once on the notification stream, using a new
   * MediaPlayer for each call.
   */
  private void playMusic() {
    // Addresses the raw resource through the android.resource scheme, using the package name and
    // the resource id.
    Uri dingDong = Uri.parse(
        "android.resource://" + getActivity().getPackageName() + "/" + R.raw.emergency_notification
    );

    MediaPlayer mediaPlayer = new MediaPlayer();

    try {
      mediaPlayer.setDataSource(getActivity(), dingDong);
    } catch (IOException e) {
      // A failed setDataSource releases the player right away and skips playback.
      mediaPlayer.release();
      return;
    }

    mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
    mediaPlayer.setLooping(false);
    mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
      }
    });
    mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback begins only after preparation; the completion listener then releases the
        // player.
        mediaPlayer.start();
      }
    });

    try {
      mediaPlayer.prepare();
    } catch (IOException e) {
      mediaPlayer.release();
      return;
    }
  }

  /**
   * Sends a Bivy start or cancel again, but only while BivyConnection reports a connection and the
   * "action" extra contains the EMERGENCY action text.
   */
  private BroadcastReceiver mBivyRetryReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getStringExtra("action");
      if(BivyConnection.getObject().isBivyConnected()) {
        if (action != null && action.contains(BivyService.BIVY_ACTION.EMERGENCY.toString())) {
          Log.d(TAG, "BivyRetry-Received intent action: " + action);
          // Any pending presenter send is cancelled, and the progress indicator is hidden when a
          // view exists, before the request is made again.
          mPresenter.cancelSendMessage();
          if (getView() != null) {
            toggleProgress(false);
          }

          // Only an exact EMERGENCY match starts again; any other action containing that text is
          // treated as a cancel and uses the current comment.
          if (BivyService.BIVY_ACTION.EMERGENCY.toString().equals(action)) {
            Log.d(TAG, "BivyRetry-Action is to start emergency");
            mPresenter.onButtonStartEmergencyClicked(mPresenter.getComment());
          } else {
            Log.d(TAG, "BivyRetry-Action is to cancel");
            mPresenter.onButtonCancelClicked(mPresenter.getComment(), true);
          }
        }
      }
    }
  };

  /**
   * Injection has to come before mPresenter.bind. The receivers are registered here rather than
   * with the view, so broadcasts are still handled while the tab is hidden.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((MyApp) requireActivity().getApplication()).getInjector()
                                                .getActivityComponent(this)
                                                .inject(this);
    mPresenter.bind(this);

    LocalBroadcastManager.getInstance(getActivity())
                         .registerReceiver(listener, new IntentFilter("bivy"));

    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(mBivyRetryReceiver, new IntentFilter("bivyRetry"));
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup container,
      Bundle savedInstanceState) {

    mBinding = TabFragmentEmergencyBinding.inflate(inflater, container, false);
    // The waiting icon belongs to the activity, so it is looked up there instead of in mBinding.
    waitingBivyMsgIcon=getActivity().findViewById(R.id.waiting_bivy_msg_icon);

    updateLabels();

    // These presenter listeners are added with the view and removed in onDestroyView, so timer and
    // mode updates only reach a live view.
    mPresenter.addEmergencyTimerUIUpdatesListener(this);
    mPresenter.addEmergencyModeUpdatesListener(this);

    setupListeners();

    return mBinding.getRoot();
  }

  private void setupListeners() {
    // Both click handlers ignore the View argument they receive through these method references.
    mBinding.buttonCancel.setOnClickListener(this::onButtonCancelClicked);
    mBinding.buttonEmergency.setOnClickListener(this::onButtonStartEmergencyClicked);
  }

  @Override
  public void onDestroyView() {
    Timber.tag(TabEmergencyFragment.class.getName()).i("onDestroyView");
    super.onDestroyView();

    // Stops the till-emergency countdown so it cannot start an emergency after the view is gone.
    mPresenter.stopTillEmergencyTimer();
    mPresenter.removeEmergencyTimerUIUpdatesListener(this);
    mPresenter.removeEmergencyModeUpdatesListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // The state is read before the asynchronous callbacks run; on a Bivy connection, a stored
    // "emergency" state (any case) restores the emergency display and ticker.
    String currentState=new BivyShared(requireActivity()).getCurrentState();
    new ConnectionSelector().getConnectionSelector(requireActivity(),new ConnectionSelector.ConnectionCallback() {
      @Override
      public void internet() {

      }

      @Override
      public void bivy() {
        if(currentState.equalsIgnoreCase("emergency")) {
          startEmergencyLogic();
        }
      }
    });

    updateLabels();

    new ConnectionSelector().isBivyStarted(requireActivity(), new ConnectionSelector.BivyStartedCallback() {
      @Override
      public void started() {
      }

      @Override
      public void notStarted() {
        // When Bivy is not started and the tab is shown, the presenter reconfigures the UI as it
        // does on becoming visible.
        if (!isHidden())
          handleVisibilityStateChange(true);
      }
    });
  }

  /**
   * With Bivy started, the button shows the fixed word "EMERGENCY". Otherwise the button and both
   * timer captions use the MONITOR_CENTER_STATE name that fits whether 10-codes are available.
   */
  private void updateLabels() {

    new ConnectionSelector().isBivyStarted(requireActivity(), new ConnectionSelector.BivyStartedCallback() {
      @Override
      public void started() {
        mBinding.buttonEmergency.setText(String.format(
                getString(R.string.start_emergency), "EMERGENCY")
        );
      }

      @Override
      public void notStarted() {
        final String stateName = MONITOR_CENTER_STATE.EMERGENCY.toString(mPresenter.is10CodesAvailable());
        mBinding.buttonEmergency.setText(String.format(
                getString(R.string.start_emergency), stateName)
        );
        mBinding.timeInEmergencyText.setText(String.format(
                getString(R.string.time_in_template), stateName)
        );
        mBinding.timeTillEmergencyText.setText(String.format(
                getString(R.string.time_till_emergency_send), stateName)
        );
      }
    });
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);

    handleVisibilityStateChange(!hidden);
  }

  /**
   * Becoming visible lets the presenter configure the UI and then checks for a companion request;
   * becoming hidden stops the till-emergency countdown.
   */
  private void handleVisibilityStateChange(boolean visible) {
    if (visible) {
      mPresenter.configureUI();

      processCompanionIntent();
    } else {
      mPresenter.stopTillEmergencyTimer();
    }
  }

  /**
   * Starts an emergency with a null comment only when the activity intent carries both
   * "companion_requested" and "instant_emergency" as true.
   */
  protected void processCompanionIntent() {
    if (getActivity() == null) {
      return;
    }

    Intent intent = getActivity().getIntent();
    if (intent != null) {
      boolean companion = intent.getBooleanExtra("companion_requested", false);
      boolean instantEmergency = intent.getBooleanExtra("instant_emergency",
          false
      );

      // Both extras are removed before acting, so a later resume or show does not trigger the same
      // request again.
      intent.removeExtra("companion_requested");
      intent.removeExtra("instant_emergency");

      if (companion && instantEmergency) {
        mPresenter.onButtonStartEmergencyClicked(null);
      }
    }
  }

  @Override
  public void showBivyCommentLengthExceedError() {
      if (getActivity() != null) {
          // The snackbar is shown on the UI thread, so the presenter can report this from another
          // thread.
          getActivity().runOnUiThread(() ->
                  tryToDisplaySnackBar(
                          "Comments should be below 30 characters",
                          getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding)));
      }
  }

  /**
   * Closes both dialogs, unregisters the receivers from onCreate and stops the ticker; the
   * presenter is unbound last, after super.onDestroy.
   */
  @Override
  public void onDestroy() {
    Utils.cancelDialogs(dialog);
    Utils.dismissDialogs(bivyDialog);
    if (getActivity() != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listener);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBivyRetryReceiver);
    }
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }

    super.onDestroy();
    mPresenter.unbind();
  }

  private void onButtonStartEmergencyClicked(final View view) {
    mPresenter.onButtonStartEmergencyClicked(mPresenter.getComment());
  }

  private void onButtonCancelClicked(final View view) {
    // The user's answer comes back in onDialogResult with the PROMPT_CANCEL_EMERGENCY_WARNING
    // token.
    dialog = new Dialog_YesNoOK(this, getContext());
    dialog.adviseUser(
        String.format(
            getString(R.string.cancel_mode_title),
            MONITOR_CENTER_STATE.EMERGENCY.toString(mPresenter.is10CodesAvailable())
        ),
        String.format(getString(R.string.cancel_mode_template),
            MONITOR_CENTER_STATE.EMERGENCY.toString(mPresenter.is10CodesAvailable())
        ),
        Dialog_YesNoOK.DialogType.YES_NO, PROMPT_CANCEL_EMERGENCY_WARNING, null
    );
  }

  @Override
  public void changeUIForEmergencyStarted() {
    mBinding.timeTillEmergencyLayout.setVisibility(View.GONE);
    mBinding.timeInEmergencyLayout.setVisibility(View.VISIBLE);
    mBinding.buttonEmergency.setVisibility(View.GONE);
    mBinding.layoutModeEmergency.setVisibility(View.VISIBLE);

    updateLabels();

    if (getContext() != null) {
      final int colorEmergency = ContextCompat.getColor(getContext(),
          R.color.tab_emergency_selected
      );
      mBinding.timeInEmergencyText.setTextColor(colorEmergency);
      mBinding.timeInEmergency.setTextColor(colorEmergency);
    }
  }

  @Override
  public void changeUIForEmergencyCancelled() {
    mBinding.timeInEmergencyLayout.setVisibility(View.GONE);
    mBinding.timeTillEmergencyLayout.setVisibility(View.VISIBLE);
    mBinding.buttonEmergency.setVisibility(View.VISIBLE);
    mBinding.layoutModeEmergency.setVisibility(View.GONE);

    updateLabels();

    if (getContext() != null) {
      final int colorGray = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
      mBinding.timeTillEmergencyText.setTextColor(colorGray);
      mBinding.timeTillEmergency.setTextColor(colorGray);
    }
  }

  @Override
  public void onSendClicked() {
    tryToDisplaySnackBar(
        MONITOR_CENTER_STATE.EMERGENCY.toString(mPresenter.is10CodesAvailable()) + getString(R.string.sent_successfully),
        getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding)
    );
  }

  @Override
  public void showSnackBar(String message) {
    if (getActivity() != null) {
      // The work is posted to the UI thread so that callers on other threads can use it; nothing
      // happens once the fragment is detached.
      getActivity().runOnUiThread(() -> {
        tryToDisplaySnackBar(
            message,
            getResources().getDimension(R.dimen.main_screen_bottom_snackbar_padding)
        );
      });
    }
  }

  @Override
  public void clearComments() {
    mPresenter.setComment("");
  }

  /**
   * Nothing is drawn when the fragment is not added. A negative elapsed time, as when the system
   * clock is set back after the start was recorded, shows the start text instead.
   */
  @Override
  public void updateUIEmergencyTimer(long elapsedTime) {
    if (!this.isAdded()) {
      return;
    }

    if (elapsedTime < 0L) {
      mBinding.timeInEmergency.setText(getString(R.string.time_start));

    } else {
      mBinding.timeInEmergency.setText(Utilities.formatInterval(elapsedTime));
    }
  }

  @Override
  public void updateUITillEmergencyTimer(long elapsedTime) {

    // When the remaining time reaches zero or less, the countdown is stopped before the emergency
    // starts, so the start is not triggered by further ticks.
    if (elapsedTime <= 0L) {
      mBinding.timeTillEmergency.setText(getString(R.string.time_start));
      mPresenter.stopTillEmergencyTimer();
      mPresenter.onButtonStartEmergencyClicked(mPresenter.getComment());

    } else {
      mBinding.timeTillEmergency.setText(Utilities.formatInterval(elapsedTime));
    }
  }

  @Override public void onStartEmergencyClicked() {
  // Starts the emergency with the current comment, the same way the button does.
  mPresenter.onButtonStartEmergencyClicked(mPresenter.getComment());

  }

  @Override
  public void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE actionType, String result) {
    if(getActivity()!=null) {
      getActivity().runOnUiThread(() -> {
        if(getContext()!=null) {
          // For an EMERGENCY action the error dialog is YES_NO with retry text, and otherwise it
          // is a plain OK. The PROMPT_SEND_ERROR token and the action type come back in
          // onDialogResult.
          boolean retry = CalAMP_Constants.ALONE_ACTION_TYPE.EMERGENCY.equals(actionType);
          dialog = new Dialog_YesNoOK(this, getContext());
          dialog.adviseUser(String.format(getString(R.string.send_request_error),
              Utils.getAloneActionTypeText(actionType, mPresenter.is10CodesAvailable())),
              retry ? result + getString(R.string.send_request_retry) : result,
              retry ? Dialog_YesNoOK.DialogType.YES_NO : Dialog_YesNoOK.DialogType.OK, PROMPT_SEND_ERROR, actionType
          );
        }
      });
    }
  }

  @Override
  public void callEmergency(String emergencyNumber) {
    if (getContext() == null || getActivity() == null) {
      return;
    }

    final Intent intent;

    // With CALL_PHONE granted, ACTION_CALL places the call directly; without it, ACTION_DIAL opens
    // the dialer with the number filled in.
    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
        == PackageManager.PERMISSION_GRANTED) {
      intent = new Intent(Intent.ACTION_CALL);

    } else {
      intent = new Intent(Intent.ACTION_DIAL);
    }

    intent.setData(Uri.parse("tel:" + emergencyNumber));

    try {
      // When no app handles the intent, the user sees a snackbar instead; a SecurityException is
      // shown and also recorded in Crashlytics.
      if (Utils.isActionAvailable(getContext(), intent)) {
        startActivity(intent);
      } else {
        showSnackBar(getString(R.string.error_no_phone_clients));
      }
    } catch (SecurityException e) {
      showSnackBar(e.getMessage());
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  @Override
  public void showManualLocationWarning() {
    showSnackBar(getString(R.string.manual_location_warning));
  }

  @Override
  public void showBivyDialog(String title, String data, BivyService.BIVY_ACTION actionType) {

    // A new dialog replaces the stored reference. It cannot be cancelled by the user, so it stays
    // until dismissBivyDialog closes it.
    bivyDialog = new BivyDataSendingDialog(getActivity(), actionType);
    bivyDialog.setData(title, data);
    bivyDialog.setCancelable(false);
    bivyDialog.show();

  }

  @Override
  public void dismissBivyDialog(BivyService.BIVY_ACTION actionType) {
    // Does nothing when no dialog exists or it is no longer showing; the action type is passed to
    // the dialog's own dismiss.
    if (bivyDialog != null) {
      if (bivyDialog.isShowing()) {
        bivyDialog.dismiss(actionType);
      }
    }
  }

  @Override
  public void bivySend(byte[] data, BivyService.BIVY_ACTION actionType) {
    // Asks BivyService to send the bytes with the SEND_DATA operation and the action name; the
    // service's progress and results come back as "bivy" broadcasts handled by listener.
    Intent serviceIntent = new Intent(getActivity(), BivyService.class);
    serviceIntent.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.SEND_DATA.toString());
    serviceIntent.putExtra("bivy_data", data);
    serviceIntent.putExtra("bivy_action", actionType.toString());
    getActivity().startService(serviceIntent);

    String message = "Sending Emergency..";
    // EMERGENCY_CANCEL gets the cancelling text, and every other action type gets the sending
    // text.
    if (actionType.equals(BivyService.BIVY_ACTION.EMERGENCY_CANCEL))
      message = "Cancelling Emergency..";
    showBivyDialog("Bivy", message, actionType);

    Log.d(TAG, ("Bivy-showBivyDialog-"+message));
  }

    /**
     * Only YES acts. The cancel prompt cancels the emergency with the current comment; any other
     * dialog retries the start if it was for an EMERGENCY action. emergencyCanceledDialog
     * is set false before handling and true afterwards.
     */
    @Override
    public void onDialogResult(int answer, int token, Context context, CalAMP_Constants.ALONE_ACTION_TYPE actionType) {
        mPresenter.cancelSendMessage();
        if (answer == Dialog_YesNoOK.YES_CLICKED) {
            mPresenter.emergencyCanceledDialog(false);
            if (token == PROMPT_CANCEL_EMERGENCY_WARNING) {
                mPresenter.onButtonCancelClicked(mPresenter.getComment(), true);
            } else if (CalAMP_Constants.ALONE_ACTION_TYPE.EMERGENCY.equals(actionType)) {
                onButtonStartEmergencyClicked(null);
            }
        }
        // Closes whichever dialog the field holds at that moment, which is the one created last.
        dialog.cancel();
        mPresenter.emergencyCanceledDialog(true);
    }
}
