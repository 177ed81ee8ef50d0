/*
 * Hosts a MessagesFragment that lists control messages, with a menu action that clears them and Up
 * navigation to the declared parent. While the activity is resumed, a local broadcast receiver
 * shows each incoming message alert in a dialog, cancels the new-message notification, marks the
 * message read and asks the fragment to reload its list. Injection in onCreate must happen before
 * the menu handler uses mAnalytics, and the receiver is registered in onResume and removed in
 * onPause.
 */
package com.application.aware.safetylink.screens.preferences.messages;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.analytics.Events;
import com.application.aware.safetylink.data.models.MessageRecord;
import com.application.aware.safetylink.screens.base.ToolBarActivity;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;
import javax.inject.Named;

public class MessagesActivity extends ToolBarActivity {
    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    @Inject
    Analytics mAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists when ToolBarActivity's
        // onCreate runs.
        setContentView(R.layout.activity_with_fragment);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            // The title is shown by toolbar_title.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        ((MyApp) getApplication()).getInjector().getActivityComponent(this).inject(this);

        initMainContent();

        setToolbarTitle(R.string.control_messages);
    }

    private MessagesFragment mainContentFragment;

    private void initMainContent() {
        // After a recreation such as rotation, the fragment manager has already restored the
        // fragment into main_content; reusing it avoids stacking a second copy.
        mainContentFragment = (MessagesFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (mainContentFragment == null) {
            mainContentFragment = new MessagesFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mainContentFragment).commit();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // When this activity is the task root there is nothing beneath it to return to, so
                // the parent stack is built into a new task; otherwise the existing parent is
                // brought back.
                if (isTaskRoot()) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
            }
            // The event is consumed even when no parent is declared and nothing happens.
            return true;

        } else if (id == R.id.action_clear_all) {

            // The click is tracked before the fragment check, so it is logged even when no
            // fragment is attached.
            mAnalytics.trackEvent(Events.buttonClicked("Control_Messages_Clear_All_Button_Clicked"));
            if (mainContentFragment != null) {
                mainContentFragment.deleteMessages();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so alerts are shown only while this screen is
        // in the foreground and the receiver is not left registered after it leaves.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localAlertBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.gps1.service.LanneZaService.message_alert");
        LocalBroadcastManager.getInstance(this).registerReceiver(localAlertBroadcastReceiver, intentFilter);
    }

    private final BroadcastReceiver localAlertBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.gps1.service.LanneZaService.message_alert".equals(intent.getAction())) {

                // setCancelable(false) means neither Back nor a tap outside closes the dialog;
                // only CLOSE does.
                AlertDialog dialog = new AlertDialog.Builder(MessagesActivity.this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(intent.getStringExtra("message_alert_from"))
                    .setMessage(intent.getStringExtra("message_alert_msg"))
                    .setCancelable(false)
                    .setPositiveButton("CLOSE", (dialog1, which) -> {
                        dialog1.dismiss();
                    })
                    .create();

                dialog.show();

                // Dismiss the new-message notification
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The id passed is the resource id R.integer.notificationLanneZaNewMessage, not
                // the integer's value. The notification must be posted with that same id to be
                // cancelled here.
                notificationManager.cancel(R.integer.notificationLanneZaNewMessage);

                // Now mark the message read
                long messageId = intent.getLongExtra("message_alert_id", -1);
                // A missing extra gives -1. When no message matches, the read mark is skipped, but
                // the dialog still shows and the list still reloads.
                MessageRecord message = MessageRecord.getMessageById(messageId);
                if (message != null) {
                    message.markRead();
                }

                // Update the listing..
                if (mainContentFragment != null) {
                    mainContentFragment.loadMessages();

                }

                // The dialog's message TextView exists only after show has built the dialog's
                // content, so the font is applied here; a null view leaves the default font.
                TextView textView = dialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTypeface(ResourcesCompat.getFont(dialog.getContext(), R.font.hn_for_telus));
                }

            }
        }
    };
}
