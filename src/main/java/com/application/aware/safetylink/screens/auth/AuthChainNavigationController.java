package com.application.aware.safetylink.screens.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.data.repository.DeviceManagementRepository;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.application.aware.safetylink.widgets.ColoredProgressDialog;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Walks the user through the pages queued after a login. Each page of the chain runs in its own
 * AuthChainActivity whose intent carries the page type and the whole chain, so the chain survives
 * the activity being recreated. Moving on finishes the current screen; MAIN, the last page,
 * clears the task and opens the main screen.
 */
@Singleton
public class AuthChainNavigationController {

    /**
     * The pages a chain can hold, in the order a login queues them.
     */
    public enum NextPage {
        TERM_OF_USE,
        USER_INFO,
        ESCALATION_CONTACTS,
        DEVICE_ACTIVATION,
        MAIN
    }

    /**
     * Same key as AuthChainActivity's page type extra, which newInstance writes.
     */
    private static final String PAGE_TYPE = "auth_chain_page_type";
    private static final String PAGE_CHAIN = "auth_chain_pages";

    private final DeviceManagementRepository mDeviceManagementRepository;
    private final SharedPreferences mSharedPreferences;

    @Inject
    public AuthChainNavigationController(DeviceManagementRepository deviceManagementRepository,
                                         @Named("user_data") SharedPreferences sharedPreferences) {
        this.mDeviceManagementRepository = deviceManagementRepository;
        this.mSharedPreferences = sharedPreferences;
    }

    /**
     * Opens the first page of chain and finishes activity. An empty chain goes straight to MAIN.
     */
    public void startNavigationChain(Activity activity, List<NextPage> chain) {
        navigateTo(activity, new ArrayList<>(chain), 0);
    }

    /**
     * Opens the page that follows the one activity shows.
     */
    public void navigateNext(Activity activity) {
        ArrayList<NextPage> chain = getNavigationChain(activity);
        navigateTo(activity, chain, chain.indexOf(getCurrentPage(activity)) + 1);
    }

    /**
     * The whole chain activity belongs to, from its first page; empty when activity is no chain
     * page.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<NextPage> getNavigationChain(Activity activity) {
        Object chain = activity.getIntent().getSerializableExtra(PAGE_CHAIN);
        return chain instanceof Collection ? new ArrayList<>((Collection<NextPage>) chain) : new ArrayList<>();
    }

    /**
     * The page activity shows, or null when it shows none of the chain.
     */
    public NextPage getCurrentPage(Activity activity) {
        String pageType = activity.getIntent().getStringExtra(PAGE_TYPE);
        return pageType == null ? null : NextPage.valueOf(pageType);
    }

    /**
     * Leaves the chain for the login screen, dropping every screen of the task.
     */
    public void navigateToStartPage(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    private void navigateTo(Activity activity, ArrayList<NextPage> chain, int index) {
        // Past the end of the chain there is only the main screen.
        NextPage page = index < chain.size() ? chain.get(index) : NextPage.MAIN;
        switch (page) {
            case DEVICE_ACTIVATION:
                // No screen of its own: the device is registered from the current screen, which
                // stays until the server answers.
                activateDevice(activity, chain, index);
                return;
            case MAIN:
                activity.startActivity(new Intent(activity, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
            default:
                activity.startActivity(AuthChainActivity.newInstance(activity, page.name())
                        .putExtra(PAGE_CHAIN, chain));
        }
        activity.finish();
    }

    /**
     * Registers this device with the server. Success marks it activated and moves on; a failure
     * is shown and the user stays on the current screen to try again.
     */
    private void activateDevice(Activity activity, ArrayList<NextPage> chain, int index) {
        ProgressDialog progress = new ColoredProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.device_activation_message));
        progress.setCancelable(false);
        progress.show();
        try {
            mDeviceManagementRepository.registerDevice(new DeviceUID(activity).DeviceId,
                    new DeviceManagementRepository.Listener() {
                        @Override
                        public void onSuccess() {
                            progress.dismiss();
                            mSharedPreferences.edit().putBoolean(UserOptions.IS_DEVICE_ACTIVATED, true).apply();
                            if (!activity.isFinishing()) {
                                navigateTo(activity, chain, index + 1);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            progress.dismiss();
                            showActivationError(activity, message);
                        }
                    });
        } catch (InstantiationException e) {
            progress.dismiss();
            showActivationError(activity, null);
        }
    }

    private void showActivationError(Activity activity, String message) {
        String text = activity.getString(R.string.device_activation_error);
        if (message != null && !message.isEmpty()) {
            text = text + " " + message;
        }
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
