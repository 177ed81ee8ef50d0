/*
 * Builds the rows of a settings list from a list of PREFERENCES constants, using each constant's
 * id as the RecyclerView view type so onCreateViewHolder can map it back with getById and inflate
 * the matching layout. onBindViewHolder fills in titles and attaches click handlers: most rows
 * pass their constant to PreferencesClickListener.navigateTo, while logout, send-logs and a long
 * press on the app logo call other listener methods. The two Bivy rows work differently. The
 * connect row runs a chain of checks (Bluetooth permissions, GPS provider, adapter presence and
 * state) before starting BivyService with CONNECT. The connected row broadcasts an unregister and
 * starts the service with DISCONNECT. The host must supply the Activity through setContext and may
 * supply a progress dialog through initializeShowBivyDialog; update swaps the list and rebinds
 * every row.
 */
package com.application.aware.safetylink.screens.preferences;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.aware.safetylink.bivy.app.BivyConfirmationDialog;
import com.application.aware.safetylink.bivy.app.BivyDataSendingDialog;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.screens.preferences.app.AppInfoFragment;
import com.application.aware.safetylink.screens.preferences.app.TeamMembersFragment;
import com.application.aware.safetylink.screens.preferences.companion.CompanionFragment;
import com.application.aware.safetylink.screens.preferences.contacts.ContactInfoFragment;
import com.application.aware.safetylink.screens.preferences.display.DisplayFragment;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationsFragment;
import com.application.aware.safetylink.screens.preferences.help.HelpFragment;
import com.application.aware.safetylink.screens.preferences.messages.MessagesFragment;
import com.application.aware.safetylink.screens.preferences.news.WhatsNewFragment;
import com.application.aware.safetylink.screens.preferences.notifications.NotificationsFragment;
import com.application.aware.safetylink.screens.preferences.privacy_policy.PrivacyFragment;
import com.application.aware.safetylink.screens.preferences.user.ProfileFragment;
import com.syrolix.bivy.bluetooth.BivyStickDeviceScanner;
import com.syrolix.bivy.bluetooth.BivyStickScannerCallback;
import com.syrolix.bivy.bluetooth.BivyStickStaticVariables;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.ItemPreferencesAppLogoBinding;
import com.lanneza.android.lanneza.databinding.ItemPreferencesDefaultBinding;
import com.lanneza.android.lanneza.databinding.ItemPreferencesEmptyBinding;
import com.lanneza.android.lanneza.databinding.ItemPreferencesLogoutBinding;
import com.lanneza.android.lanneza.databinding.ItemPreferencesUserInfoBinding;

import java.util.List;

public class PreferencesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PreferencesAdapter";

    /**
     * Ids must stay unique across constants: getById returns the first match, so two constants
     * sharing an id would make onCreateViewHolder build the holder of the earlier one for both.
     * Constants with iconId -1 (NONE, LOGOUT, APP_LOGO) get their own holders and never reach
     * setIcon.
     */
    public enum PREFERENCES {
        //text resource id, fragment class, preference id as unique adapter viewType, icon resource
        NONE(R.string.none, null, 1, -1),
        USER_INFO(R.string.user_profile, ProfileFragment.class, 2, R.drawable.user_info),
        MESSAGES(R.string.control_messages, MessagesFragment.class, 3, R.drawable.control_messages),
        BIVY_CONNECT(R.string.bivy_connect, MessagesFragment.class, 17, R.drawable.bivy_connect),
        ESC_CONTACTS(R.string.escalation_contacts_screen_name, EscalationsFragment.class, 4, R.drawable.escalation_contacts),
        COMPANION(R.string.companion_main_title, CompanionFragment.class, 5, R.drawable.sl_companion),
        NOTIFICATIONS(R.string.notifications, NotificationsFragment.class, 6, R.drawable.notifications),
        DISPLAY(R.string.display_main_title, DisplayFragment.class, 7, R.drawable.display),
        APP_INFO(R.string.app_information, AppInfoFragment.class, 8, R.drawable.app_info),
        CONTACT_INFO(R.string.contacts_info_label, ContactInfoFragment.class, 9, R.drawable.contacts),
        NEW(R.string.whats_new, WhatsNewFragment.class, 10, R.drawable.whats_new),
        HELP(R.string.help, HelpFragment.class, 11, R.drawable.help),
        PRIVACY_POLICY(R.string.privacy_policy, PrivacyFragment.class, 12, R.drawable.privacy_policy),
        LOGOUT(R.string.log_out, null, 13, -1),
        /**
         * text is null here, which the Integer type allows; the logo holder shows the app version
         * instead of a title, so this value is never passed to setText.
         */
        APP_LOGO(null, null, 14, -1),
        SEND_LOGS(R.string.send_logs, null, 15, R.drawable.ic_wrench),
        BIVY_CONNECTED(R.string.bivy_connected, MessagesFragment.class, 16, R.drawable.bivy_connect);

        public int id;

        public Integer text;
        public Class<? extends Fragment> fragment;
        public int iconId;

        PREFERENCES(Integer text, Class<? extends Fragment> fragment, int id, int iconId) {
            this.text = text;
            this.fragment = fragment;
            this.id = id;
            this.iconId = iconId;
        }

        /**
         * Linear scan over values(), for example getById(17) gives BIVY_CONNECT and getById(99)
         * gives null, which onCreateViewHolder does not expect.
         */
        public static PREFERENCES getById(int id) {
            for (PREFERENCES item : values()) {
                if (item.id == id) {
                    return item;
                }
            }
            return null;
        }
    }
    /**
     * Activity used for dialogs, startService, startActivityForResult, system services and
     * permission checks; it stays null until setContext is called.
     */
    Activity appContext;
    /**
     * Host hook for the Bivy rows; within this adapter only requestPermission is called, when a
     * Bluetooth permission is missing.
     */
    BivyConnectCallback bivyConnectCallback;

    public interface BivyConnectCallback {
        void connectSuccess(String macAddress);

        void connectDisconnected();

        void requestPermission();

        void showLoading(String title, String desc);

        void dismissLoading();
    }

    /**
     * Created with no Looper argument, so it posts to the thread that builds the adapter; it only
     * delays mLogoLongPressed.
     */
    private final Handler mHandler = new Handler();
    private boolean isConnected = false;
    /**
     * Fires only if the finger stays down for the configured delay, because ACTION_UP or
     * ACTION_CANCEL removes it first.
     */
    private final Runnable mLogoLongPressed = new Runnable() {
        @Override
        public void run() {
            // listener is final but can still be null if the host passed null, hence the check
            // before navigating.
            if (listener != null) listener.navigateTo(new TeamMembersFragment(), "SafetyAware Team");
        }
    };

    /**
     * ACTION_DOWN schedules the team screen after R.integer.developersListAvailability
     * milliseconds, and ACTION_UP or ACTION_CANCEL (the list took the gesture to scroll) cancels
     * it. Returning true claims the gesture so that the matching ACTION_UP is delivered here.
     */
    private final View.OnTouchListener mLogoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The delay is read from resources on every press, so changing
                // R.integer.developersListAvailability changes how long the press must last.
                mHandler.postDelayed(mLogoLongPressed, v.getContext().getResources().getInteger(R.integer.developersListAvailability));
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mLogoLongPressed);
            }
            return true;
        }
    };

    /**
     * Rows in display order; a null list is tolerated by getItemCount, which then reports zero
     * rows.
     */
    private List<PREFERENCES> content;
    private final PreferencesClickListener listener;

    /**
     * Shown under the USER_INFO title; it is fixed at construction, so a new login needs a new
     * adapter.
     */
    private final String userLogin;

    public PreferencesAdapter(List<PREFERENCES> content, String userLogin, PreferencesClickListener listener,
                              BivyConnectCallback bivyConnectCallback) {
        this.bivyConnectCallback = bivyConnectCallback;
        this.content = content;
        this.userLogin = userLogin;
        this.listener = listener;
    }

    /**
     * Progress dialog supplied by the host; while null, connectToBivy shows no progress and
     * dismissBivyDialog does nothing.
     */
    private BivyDataSendingDialog bivyDialog;
    /**
     * Kept so that repeated scan failures while it is on screen do not stack more dialogs.
     */
    private BivyConfirmationDialog bivyScanFailedDialog;

    /**
     * Must be called before a connect attempt for the progress dialog to appear.
     */
    public void initializeShowBivyDialog(BivyDataSendingDialog bivyDialog){
        this.bivyDialog = bivyDialog;
    }

    private void showBivyDialog(String title, String subtitle){
        if(bivyDialog != null){
            bivyDialog.setData(title, subtitle);
            bivyDialog.show();
        }
    }

    private void dismissBivyDialog(){
        if(bivyDialog != null){
            bivyDialog.dismiss();
        }
    }

    /**
     * Stores the given list and calls notifyDataSetChanged, so every visible row is rebound and
     * its click listeners are set again.
     */
    public void update(List<PREFERENCES> content) {
        this.content = content;
        notifyDataSetChanged();
    }

    /**
     * For example a SEND_LOGS row returns 15, so each kind of row gets its own view type and
     * holders are never recycled between kinds.
     */
    @Override
    public int getItemViewType(int position) {
        //return unique types
        return content.get(position).id;
    }

    /**
     * Listeners for LOGOUT and USER_INFO are attached here once per holder, because their action
     * does not depend on position; icons are also set here, because the view type already fixes
     * which constant the holder serves.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //return special types
        final PREFERENCES type = PREFERENCES.getById(viewType);
        switch (type) {
            case NONE: {
                ItemPreferencesEmptyBinding emptyBinding = ItemPreferencesEmptyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new EmptyViewHolder(emptyBinding);
            }
            case LOGOUT: {
                ItemPreferencesLogoutBinding logoutBinding = ItemPreferencesLogoutBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

                logoutBinding.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.logout();
                    }
                });
                return new LogOutViewHolder(logoutBinding);
            }
            case USER_INFO: {
                ItemPreferencesUserInfoBinding userInfoBinding = ItemPreferencesUserInfoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

                userInfoBinding.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.navigateTo(PREFERENCES.USER_INFO);
                    }
                });
                UserInfoViewHolder userInfoViewHolder = new UserInfoViewHolder(userInfoBinding);
                userInfoViewHolder.setIcon(type.iconId);
                return userInfoViewHolder;
            }
            case APP_LOGO: {
                ItemPreferencesAppLogoBinding appLogoBinding = ItemPreferencesAppLogoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

                return new AppLogoViewHolder(appLogoBinding);
            }
            // Covers every constant without a special case, including MESSAGES, SEND_LOGS and both
            // Bivy rows; their clicks are wired in onBindViewHolder.
            default: {
                ItemPreferencesDefaultBinding defaultBinding = ItemPreferencesDefaultBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

                DefaultViewHolder defaultViewHolder = new DefaultViewHolder(defaultBinding);
                defaultViewHolder.setIcon(type.iconId);
                return defaultViewHolder;
            }
        }
    }

    /**
     * Called only after the connect row has passed its permission, GPS and adapter checks. It
     * shows the progress dialog, registers a scan listener on the shared scanner and then starts
     * BivyService with CONNECT.
     */
    private void connectToBivy(){
        showBivyDialog("Bivy Connecting . . .", "Please wait... trying to connect bivy");

        BivyStickDeviceScanner.INSTANCE.addScanListener(new BivyStickScannerCallback() {
            @Override
            public void scanFailed(){}

            @Override
            public void scanFailedDueToDeviceSleeping() {
                // Creates a new failure dialog only when none exists or the previous one is
                // hidden, and dismisses the progress dialog first so the two never overlap.
                if(bivyScanFailedDialog == null || !bivyScanFailedDialog.isShowing()) {
                    dismissBivyDialog();
                    bivyScanFailedDialog = new BivyConfirmationDialog(appContext);
                    bivyScanFailedDialog.setData("Failed to connect to Bivy", "Press the Bivy device's power button once and try connecting again");

                    // Skips showing the dialog when the Activity is closing, since the window it
                    // would attach to is going away.
                    if(!appContext.isFinishing()){
                        bivyScanFailedDialog.showIndefinitely();
                    }
                }
            }
        });

        Intent bluetoothService = new Intent(appContext, BivyService.class);
        // The operation travels as the enum constant's name string under the "bivy_operation" key.
        bluetoothService.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.CONNECT.toString());
        appContext.startService(bluetoothService);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast below relies on onCreateViewHolder having built the holder for this same
        // constant, which the id-as-view-type mapping provides.
        final PreferencesAdapter.PREFERENCES data = content.get(position);

        switch (data) {
            // NONE and LOGOUT need no per-position binding; LOGOUT's click was wired when its
            // holder was created.
            case NONE: {
                break;
            }
            case LOGOUT: {
                break;
            }
            case USER_INFO: {
                final UserInfoViewHolder userInfoViewHolder = (UserInfoViewHolder) holder;
                userInfoViewHolder.title.setText(data.text);
                userInfoViewHolder.login.setText(userLogin);
                break;
            }
            case APP_LOGO: {
                AppLogoViewHolder appLogoViewHolder = (AppLogoViewHolder) holder;
                Context context = holder.itemView.getContext();
                // One shared listener and runnable serve the logo row, so a press on any bound
                // logo view schedules the same pending navigation.
                holder.itemView.setOnTouchListener(mLogoTouchListener);
                // Fills the app_version format string with the version from
                // Utilities.getApplicationVersion.
                appLogoViewHolder.appVersion.setText(String.format(context.getResources().getString(R.string.app_version), Utilities.getApplicationVersion(context)));
                break;
            }
            case SEND_LOGS: {
                DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;
                defaultViewHolder.title.setText(data.text);
                defaultViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    listener.sendLogs();
                                                                }
                                                            }
                );
                break;
            }
            // Checks run in order: permissions, then GPS provider, then adapter presence, then
            // adapter enabled. Any failure shows a prompt or asks the host and stops, and only the
            // last branch connects.
            case BIVY_CONNECT:{
                DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;
                defaultViewHolder.title.setText(data.text);
                defaultViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // On API 34 and above any running scan is stopped and continuous scanning
                        // turned off before a new connect attempt begins.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                            BivyStickDeviceScanner.INSTANCE.stopScan();
                            BivyStickStaticVariables.Companion.setScanConstantly(false);
                        }

                        // Missing permissions are handed to the host and the click ends, so the
                        // user must tap again once permission is granted.
                        boolean checkBluetooth = checkBluetoothPermission();
                        if(!checkBluetooth){
                            bivyConnectCallback.requestPermission();
                            return;
                        }

                        // With the GPS provider off, a dialog is shown whose cancel callback opens
                        // the system location settings; no connection is attempted.
                        LocationManager manager = (LocationManager) appContext.getSystemService( Context.LOCATION_SERVICE );
                        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                            BivyConfirmationDialog bivyDialog = new BivyConfirmationDialog(appContext);
                            bivyDialog.setData("Bivy", "Please enable location");
                            bivyDialog.setCancelCallback(new BivyConfirmationDialog.Callback() {
                                @Override
                                public void Click() {
                                    appContext.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
                            bivyDialog.show();
                        }
                        else {
                            // getDefaultAdapter returns null on devices without Bluetooth, which
                            // leads to the unsupported dialog.
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (mBluetoothAdapter == null) {
                                //Bluetooth not supported on this device
                                AlertDialog dialog = new AlertDialog.Builder(appContext, R.style.AppCompatAlertDialogStyle)
                                        .setTitle("Bluetooth not supported")
                                        .setMessage("Your device is not supported")
                                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                di.dismiss();
                                            }
                                        }).create();
                                dialog.show();
                                // The message view exists only after show(), so the custom font is
                                // applied after the dialog is displayed.
                                TextView textView = dialog.findViewById(android.R.id.message);
                                if (textView != null) {
                                    Typeface tf = ResourcesCompat.getFont(dialog.getContext(), R.font.hn_for_telus);
                                    textView.setTypeface(tf);
                                }
                            } else if (!mBluetoothAdapter.isEnabled()) {
                                //Bluetooth not on, ask the user to turn it on.
                                final AlertDialog dialog = new AlertDialog.Builder(appContext, R.style.AppCompatAlertDialogStyle)
                                        .setTitle("Please turn on Bluetooth.")
                                        .setMessage("Please turn on Bluetooth to continue.")
                                        .setPositiveButton("TURN ON", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                di.dismiss();
                                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                // Request code 123 returns the result to the host
                                                // Activity's onActivityResult; this row does not
                                                // retry the connection by itself.
                                                appContext.startActivityForResult(enableBtIntent, 123);
                                            }
                                        }).create();
                                dialog.show();
                                TextView textView = dialog.findViewById(android.R.id.message);
                                if (textView != null) {
                                    Typeface tf = ResourcesCompat.getFont(dialog.getContext(), R.font.hn_for_telus);
                                    textView.setTypeface(tf);
                                }
                            } else {
                                connectToBivy();
                            }
                        }
                    }
                });
                break;
            }
            case BIVY_CONNECTED:{
                DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;
                // The static flag on PreferencesFragment only changes the label to bivy_connect; a
                // click still runs the disconnect path below.
                if(!PreferencesFragment.noInternetAndNotRegistered){
                    defaultViewHolder.title.setText(data.text);
                }
                else{
                    defaultViewHolder.title.setText(R.string.bivy_connect);
                }

                defaultViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //disconnect bivy
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                            //scan permission missing: request again only if connect permission is missing too
                            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                bivyConnectCallback.requestPermission();
                            }
                            return;
                        } else {
                            // The local "bivy" broadcast with BIVY_UNREGISTER goes out before the
                            // service receives DISCONNECT, and both are sent on every permitted
                            // click.
                            Intent intent = new Intent("bivy");
                            intent.putExtra("action", "BIVY_UNREGISTER");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

                            Intent bluetoothService = new Intent(appContext, BivyService.class);
                            bluetoothService.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.DISCONNECT.toString());
                            appContext.startService(bluetoothService);
                        }
                    }
                });
                break;
            }
            // The listener captures this row's constant, so a click opens the screen for whatever
            // was bound last.
            default: {
                DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;
                defaultViewHolder.title.setText(data.text);
                defaultViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    listener.navigateTo(data);
                                                                }
                                                            }
                );
                break;
            }
        }
    }

    /**
     * Returns false only on API 31 and above without BLUETOOTH_SCAN or BLUETOOTH_CONNECT. Older versions
     * always pass.
     */
    private boolean checkBluetoothPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
            //build version is 31 (android 12) and scan or connect permission is not granted
            return false;
        }

        return true;
    }

    private boolean checkLocationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT);
            return false;
        }

        return true;
    }

    /**
     * Must be called before any Bivy row is clicked, because those handlers and connectToBivy use
     * appContext without a null check.
     */
    public void setContext(Activity appContext){
        this.appContext = appContext;
    }

    @Override
    public int getItemCount() {
        if (content != null) return content.size();
        else return 0;
    }

    /**
     * Holder for plain rows: layout is the clickable container and receives the click listener,
     * while title and icon are filled from the constant.
     */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        ImageView icon;
        public LinearLayout layout;

        public DefaultViewHolder(ItemPreferencesDefaultBinding binding) {
            this(binding.getRoot(), binding.title, binding.icon, binding.defaultPreference);
        }

        /**
         * Protected so a subclass can pass its own views instead of the generated binding.
         */
        protected DefaultViewHolder(View itemView, TextView title, ImageView icon, LinearLayout layout) {
            super(itemView);
            this.title = title;
            this.icon = icon;
            this.layout = layout;
        }

        /**
         * iconId must be a valid drawable resource; onCreateViewHolder calls this only for rows
         * that reach the default holder or USER_INFO.
         */
        public void setIcon(int iconId){
            icon.setImageResource(iconId);
        }
    }
    /**
     * Holder for the profile row; login shows the userLogin given to the adapter.
     */
    static class UserInfoViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        public TextView title;
        public TextView login;

        UserInfoViewHolder(ItemPreferencesUserInfoBinding binding) {
            super(binding.getRoot());
            this.icon = binding.icon;
            this.title = binding.title;
            this.login = binding.userLogin;
        }
        public void setIcon(int iconId){
            icon.setImageResource(iconId);
        }
    }
    /**
     * Holds no views of its own; the logout click is attached to the root in onCreateViewHolder.
     */
    static class LogOutViewHolder extends RecyclerView.ViewHolder {
        LogOutViewHolder(ItemPreferencesLogoutBinding binding) {
            super(binding.getRoot());
        }
    }
    /**
     * Holds the version text; the long-press listener is attached to itemView at bind time.
     */
    static class AppLogoViewHolder extends RecyclerView.ViewHolder {
        TextView appVersion;

        AppLogoViewHolder(ItemPreferencesAppLogoBinding binding) {
            super(binding.getRoot());
            this.appVersion = binding.appVersion;
        }
    }
    /**
     * Holder for NONE rows, which are bound to nothing and have no click action.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(ItemPreferencesEmptyBinding binding) {
            super(binding.getRoot());
        }
    }
}
