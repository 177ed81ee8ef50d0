/*
 * Hosts the settings screens. A PreferencesFragment is added once to preference_content as the
 * first back stack entry, and other fragments replace it, each also pushed on the back stack. Back
 * and toolbar up pop that stack until only the first entry remains, then navigate up to a parent
 * activity whose class name comes from an injected provider, with the manifest parent as fallback.
 * Sign-off, logout and retry actions are forwarded to the bound presenter, which reports back
 * through progress dialogs, snackbars, a yes/no retry prompt and finishLogout, which clears login
 * state and restarts at the login screen. It also shares log files, zipped when there are several,
 * and while resumed it shows local message-alert broadcasts as dialogs.
 */
package com.application.aware.safetylink.screens.preferences;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.common.DialogResultListener;
import com.application.aware.safetylink.core.common.Dialog_YesNoOK;
import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.data.models.MessageRecord;
import com.application.aware.safetylink.screens.auth.LoginActivity;
import com.application.aware.safetylink.screens.base.ToolBarActivity;
import com.application.aware.safetylink.screens.preferences.companion.DeviceScanFragment;
import com.application.aware.safetylink.utils.PreferencesActivityParentProvider;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.utils.configuration.LogbackRollingFileTree;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.application.aware.safetylink.widgets.ColoredProgressDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

public class PreferencesActivity extends ToolBarActivity implements PreferencesView, PreferencesClickListener,
        RefreshableItemClickListener, DialogResultListener {

    private static final String TAG = PreferencesActivity.class.getSimpleName();

    @Inject
    PreferencesPresenter mPresenter;
    @Inject
    protected PreferencesActivityParentProvider mPreferencesActivityParentProvider;
    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    private ProgressDialog archivingProgress;
    private ProgressDialog signOffProgress;

    private Dialog_YesNoOK dialog;

    @Override
    public Intent getSupportParentActivityIntent() {
        // The parent is resolved by reflection from a class name. An unknown name is logged and
        // reported, and the null result makes onBackPressed fall back to the manifest parent.
        final String parentActivityName = mPreferencesActivityParentProvider.getParentActivityName();
        Intent resultIntent = null;

        try {
            final Class<?> parentClassName = Class.forName(parentActivityName);
            resultIntent = new Intent(this, parentClassName);
        } catch (ClassNotFoundException e) {
            Timber.tag(TAG).d(e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return resultIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preferences);
        super.onCreate(savedInstanceState);

        ((MyApp) getApplication()).getInjector().getActivityComponent(this).inject(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            // The title is shown by toolbar_title.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Both progress dialogs are built once here and are later only shown or cancelled through
        // the presenter's callbacks.
        archivingProgress = new ColoredProgressDialog(this);
        archivingProgress.setMessage(getString(R.string.archive_creation_process));
        archivingProgress.setCancelable(false);

        signOffProgress = new ColoredProgressDialog(this);
        signOffProgress.setMessage(getString(R.string.sign_off_progress));
        signOffProgress.setCancelable(false);

        // Display the fragment as the main content.
        initMainContent();

        // The presenter is bound only after the dialogs and content exist, so its callbacks find
        // them ready.
        mPresenter.bind(this);
    }

    /**
     * Adds the preferences fragment if it is not shown yet.
     */
    protected void initMainContent() {
        PreferencesFragment fragment;
        String FRAGMENT_TAG = PreferencesFragment.class.getSimpleName();

        // After recreation the fragment manager restores the fragment under its tag, so this check
        // keeps a second copy from being added.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            fragment = new PreferencesFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.preference_content, fragment, FRAGMENT_TAG)
                    .addToBackStack("preference")
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialogs are dismissed before the activity's window goes away; dialog stays null
        // until a retry prompt has been shown.
        Utils.dismissDialogs(archivingProgress, signOffProgress, dialog);
        super.onDestroy();
        mPresenter.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Toolbar up is routed through onBackPressed, so it pops sub-screens first just like the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //if there is only one fragment in the stack, this mean we are on PreferencesFragment
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            Intent upIntent;
            upIntent = getSupportParentActivityIntent();
            if (upIntent == null) {
                upIntent = NavUtils.getParentActivityIntent(this);
                // With neither a provider parent nor a manifest parent, back does nothing and the
                // activity stays open.
                if(upIntent == null) return;
            }

            // As task root there is no parent activity below it, so a new task is built with the
            // parent's own parent stack; otherwise NavUtils brings back the existing parent and
            // finishes this activity.
            if (isTaskRoot()) {
                // This activity is the root of the task. So when we navigate up, we do so by creating a new task.
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                // This activity belongs to another parent's task. Navigate up the parent chain.
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registration is paired with onResume, so alerts are shown only while the activity is in
        // the foreground.
        broadcastManager.unregisterReceiver(localAlertBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("com.gps1.service.LanneZaService.message_alert");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(localAlertBroadcastReceiver, intentFilter);
    }

    /*
    * AlertDialog reaction to local alert message
    * */
    private final BroadcastReceiver localAlertBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Besides showing the alert, the handler cancels the matching notification and marks
            // the stored message read.
            if ("com.gps1.service.LanneZaService.message_alert".equals(intent.getAction())) {
                AlertDialog alertDialog = new AlertDialog.Builder(PreferencesActivity.this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(intent.getStringExtra("message_alert_from"))
                        .setMessage(intent.getStringExtra("message_alert_msg"))
                        .setCancelable(false)
                        .setPositiveButton("CLOSE", (dialog, id) -> dialog.dismiss())
                        .create();
                alertDialog.show();

                final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(R.integer.notificationLanneZaNewMessage);
                // update DataBase
                final long id = intent.getLongExtra("message_alert_id", -1);
                final MessageRecord record = MessageRecord.getMessageById(id);
                if (record != null) {
                    record.markRead();
                }

                // The message view exists only after show(), so the font is set afterwards.
                final TextView textView = alertDialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTypeface(ResourcesCompat.getFont(alertDialog.getContext(), R.font.hn_for_telus));
                }
            }
        }
    };

    @Override
    public void logout() {
        mPresenter.autoSignOff();
    }

    // Send logs via email or share via other apps
    @Override
    public void sendLogs() {
        // first let's check if log files exist
        List<File> logFiles = LogbackRollingFileTree.getLogFilesList(this);

        // With no log files there is nothing to attach, so a snackbar explains this instead.
        if (!logFiles.isEmpty()) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // grant both read and write permissions to the content provider (FileProvider)
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            emailIntent.setType("message/rfc822");
            // Recipient, subject and body come from string resources; the body is filled with the
            // app version, platform name, OS release, device brand and model, and user login.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.send_logs_report_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_logs_report_subject, getString(R.string.app_name)));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_logs_report_body, Utilities.getApplicationVersion(this),
                    mPresenter.getPlatformName(), Build.VERSION.RELEASE, Build.BRAND + " " + Build.MODEL, mPresenter.getUserLogin()));

            // Several files go out as one archive, and if the archive can't be built the email is
            // still offered without an attachment; a single file is attached directly.
            if (logFiles.size() > 1) {
                File zipFile = createZipFile(getApplicationContext(), logFiles, "logs.zip");
                if (zipFile != null) {
                    final Uri fileUri = getUriFromFileProvider(zipFile);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                }
            } else {
                emailIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFileProvider(logFiles.get(0)));
            }

            try {
                // The chooser lets the user pick any app that accepts the intent; with none
                // available the exception is logged and reported, and a snackbar is shown.
                startActivity(Intent.createChooser(emailIntent, "Send email via:"));
            } catch (ActivityNotFoundException ex) {
                Timber.tag(TAG).e(ex, "Unable to launch mail client app");
                tryToDisplaySnackBar(getString(R.string.send_logs_error_launch_activity), getResources().getDimension(R.dimen.empty_bottom_snackbar_padding));
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        } else {
            Timber.tag(TAG).i("Trying to send logs, but no log files found");
            tryToDisplaySnackBar(getString(R.string.send_logs_error_no_log_files), getResources().getDimension(R.dimen.empty_bottom_snackbar_padding));
        }
    }

    // generates a 'content://...' Uri for the given file through the FileProvider
    private Uri getUriFromFileProvider(File file) {
        if (file == null) {
            return null;
        }
        // The authority must match the FileProvider declared for this package, and the file must
        // lie under one of its configured paths, or getUriForFile throws.
        return FileProvider.getUriForFile(this, getPackageName() + ".filesProvider", file);
    }

    // creates a zip file on the external storage using the list of given log files
    public static File createZipFile(Context context, List<File> logFiles, String zipFileName) {
        // A fixed name in app-specific external storage, so each call overwrites the previous
        // archive. Without that storage there is no archive.
        final File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            return null;
        }
        File zipFile = new File(directory, zipFileName);

        // Files are copied in 8 KB chunks through one shared buffer.
        final int BUFFER_SIZE = 8192;

        // Closing the stream at the end of the try writes the zip's central directory, so the
        // archive is complete only after this block exits.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (File file : logFiles) {
                // Entry names are bare file names; two files with the same name make putNextEntry
                // throw, which ends the loop through the catch below and drops the archive.
                zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                // Each log file's stream is closed before its entry is closed and the next file
                // begins.
                try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        zipOutputStream.write(buffer, 0, bytesRead);
                    }
                }
                zipOutputStream.closeEntry();
            }
        } catch (IOException e) {
            // A missing or unreadable log file also lands here, because opening it throws
            // FileNotFoundException, a subclass of IOException.
            Timber.tag(TAG).e(e, "Unable to archive the log files");
            // A partial archive is not sent.
            zipFile.delete();
            return null;
        }

        return zipFile;
    }

    @Override
    public void showArchivingLoading() {
        if (archivingProgress != null) archivingProgress.show();
    }

    @Override
    public void cancelArchivingLoading() {
        Utils.cancelDialogs(archivingProgress);
    }

    @Override
    public void navigateTo(PreferencesAdapter.PREFERENCES preference) {
        // Messages open in a separate activity taken from the provider; other items open their
        // fragment, and items without one are ignored.
        if (preference.equals(PreferencesAdapter.PREFERENCES.MESSAGES)) {
            startActivity(new Intent(this, mPreferencesActivityParentProvider.getMessagesActivity()));
        } else {
            final Class<? extends Fragment> clazz = preference.fragment;
            if (clazz != null) {
                setToolbarTitle(getString(preference.text));
                showFragment(clazz);
            }
        }
    }

    @Override
    public void navigateTo(Fragment fragment, String titleName) {
        // Only the fragment's class is used: showFragment reuses a fragment already tagged with
        // that class name or creates a fresh one, so the passed instance itself is not added.
        setToolbarTitle(titleName);
        showFragment(fragment.getClass());
    }

    @Override
    public void registerBivy(String imei, String userLogin) {
        mPresenter.autoBivyRegister(imei, userLogin);
    }

    /**
     * Opens the device scan screen.
     */
    @Override
    public void onItemClick() {
        setToolbarTitle(R.string.CompanionDeviceFitkatBand);
        showFragment(DeviceScanFragment.class);
    }

    private void showFragment(Class<? extends Fragment> clazz) {
        // Fragments are tagged by simple class name, so a screen of the same class that is already
        // added is reused instead of created again.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());

        if (fragment == null) {
            try {
                // Creation needs a public no-argument constructor; on failure the error is
                // reported, fragment stays null and nothing is shown.
                fragment = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // No transaction is started once the activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            // Only the escalations screen gets arguments: a fromPreference flag set to true.
            if (clazz.getSimpleName().equals("EscalationsFragment")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromPreference", true);
                if (fragment != null) {
                    fragment.setArguments(bundle);
                }
            }

            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.preference_content, fragment, clazz.getSimpleName())
                        .addToBackStack("preference")
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void showSignLoading() {
        if (signOffProgress != null) signOffProgress.show();
    }

    @Override
    public void cancelSignLoading() {
        Utils.cancelDialogs(signOffProgress);
    }

    @Override
    public void showSnackBar(String message) {
        // The call is posted to the UI thread, so the presenter may call it from any thread.
        runOnUiThread(() -> tryToDisplaySnackBar(message, getResources().getDimension(R.dimen.empty_bottom_snackbar_padding)));
    }

    @Override
    public void promptUserForRetry(String messageToEcho) {
        runOnUiThread(() -> {
            // Each prompt replaces the dialog field; its answer comes back through onDialogResult,
            // which cancels this dialog.
            dialog = new Dialog_YesNoOK(this, this);
            dialog.adviseUser(getString(R.string.send_request_error_title),
                    String.format(getString(R.string.send_request_error_template), messageToEcho),
                    Dialog_YesNoOK.DialogType.YES_NO, 2, null);
        });
    }

    @Override
    public void finishLogout() {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Logout drops the manual location, sets the logged-in flag false and the logged-out flag
        // true, and stores them asynchronously with apply before the service is stopped.
        editor.remove(UserOptions.MANUAL_LOCATION)
                .remove(UserOptions.MANUAL_LOCATION_COORDS)
                .putBoolean(UserOptions.IS_LOGGED_IN, false);
        editor.putBoolean(UserOptions.IS_LOGGED_OUT, true);
        editor.apply();
        Utils.stopService(this);

        /* go to Login */
        final Intent loginPage = new Intent(this, LoginActivity.class);
        // Clearing the task leaves the login screen as the only activity, so back cannot return to
        // the signed-in screens.
        loginPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginPage);
    }

    @Override
    public void makeLogout() {
        mPresenter.logout();
    }

    @Override
    public void onDialogResult(int answer, int token, Context context, CalAMP_Constants.ALONE_ACTION_TYPE action) {
        /* always cancel sending */
        mPresenter.cancelSendMessage();

        // YES retries sign-off, NO reports failure, any other answer only cancels the pending send.
        if (answer == Dialog_YesNoOK.YES_CLICKED) {
            mPresenter.autoSignOff();
        } else if (answer == Dialog_YesNoOK.NO_CLICKED) {
            mPresenter.onSignOffFailed();
        }
        // Cancels the latest retry prompt, the one stored by promptUserForRetry.
        dialog.cancel();
    }
}
