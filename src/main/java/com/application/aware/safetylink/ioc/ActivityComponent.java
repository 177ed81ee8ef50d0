/*
 * Declares one inject overload per screen class, each filling that screen's injected fields from
 * dependencies of the app component. Injector hands out one instance per activity class and gives
 * a fragment the instance of the activity holding it. So a fragment must be attached when it asks,
 * since requireActivity throws otherwise. An instance stays in Injector's map until
 * releaseComponent is called with that activity class; after that the next request builds a new
 * one.
 */
package com.application.aware.safetylink.ioc;

import com.application.aware.safetylink.screens.attachments.AttachmentsFragment;
import com.application.aware.safetylink.screens.auth.AuthChainActivity;
import com.application.aware.safetylink.screens.auth.AuthChainTermOfUseFragment;
import com.application.aware.safetylink.screens.auth.LoginActivity;
import com.application.aware.safetylink.screens.auth.LoginFragment;
import com.application.aware.safetylink.screens.auth.ServersFragment;
import com.application.aware.safetylink.screens.base.BaseActivity;
import com.application.aware.safetylink.screens.comments.CommentFragment;
import com.application.aware.safetylink.screens.location.ManualLocationFragment;
import com.application.aware.safetylink.screens.main.CommentContentFragment;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.screens.main.MainContentFragment;
import com.application.aware.safetylink.screens.main.sign.BaseSignFragment;
import com.application.aware.safetylink.screens.main.sign.SignOnFormFragment;
import com.application.aware.safetylink.screens.main.tabs.assist.TabAssistFragment;
import com.application.aware.safetylink.screens.main.tabs.emergency.TabEmergencyFragment;
import com.application.aware.safetylink.screens.main.tabs.hazard.TabHazardFragment;
import com.application.aware.safetylink.screens.main.tabs.journey.TabJourneyFragment;
import com.application.aware.safetylink.screens.preferences.PreferencesActivity;
import com.application.aware.safetylink.screens.preferences.PreferencesFragment;
import com.application.aware.safetylink.screens.preferences.contacts.ContactInfoFragment;
import com.application.aware.safetylink.screens.preferences.display.DisplayFragment;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationsFragment;
import com.application.aware.safetylink.screens.preferences.help.HelpFragment;
import com.application.aware.safetylink.screens.preferences.messages.MessagesActivity;
import com.application.aware.safetylink.screens.preferences.user.AuthChainWebViewFragment;
import com.application.aware.safetylink.screens.preferences.user.ProfileFragment;
import com.application.aware.safetylink.screens.preferences.user.UserInfoFragment;

/**
 * One per activity (its fragments share it): fills the {@code @Inject} fields of screens.
 */
public interface ActivityComponent {

    /**
     * Fills only the fields BaseActivity declares. The LoginActivity, AuthChainActivity,
     * PreferencesActivity and MessagesActivity overloads call it first to get those fields as well
     * as their own.
     */
    void inject(BaseActivity activity);

    /**
     * Overloads are chosen from the argument's static type at compile time. A LoginActivity passed
     * as a BaseActivity reaches only the base overload and misses its own fields.
     */
    void inject(LoginActivity activity);

    void inject(LoginFragment fragment);

    void inject(AuthChainActivity activity);

    void inject(AuthChainTermOfUseFragment fragment);

    void inject(ServersFragment fragment);

    void inject(HelpFragment fragment);

    void inject(AuthChainWebViewFragment fragment);

    void inject(EscalationsFragment fragment);

    /**
     * Unlike the other activity overloads, this one sets the bridge through its own provider list
     * instead of calling the BaseActivity overload.
     */
    void inject(MainActivity activity);

    void inject(MainContentFragment fragment);

    void inject(CommentContentFragment fragment);

    void inject(ManualLocationFragment fragment);

    /**
     * BaseSignFragment and SignOnFormFragment have separate overloads, each filling its own set of
     * fields; the static type passed decides which one runs.
     */
    void inject(BaseSignFragment fragment);

    void inject(SignOnFormFragment fragment);

    void inject(CommentFragment fragment);

    void inject(AttachmentsFragment fragment);

    void inject(TabHazardFragment fragment);

    void inject(TabAssistFragment fragment);

    void inject(TabEmergencyFragment fragment);

    void inject(TabJourneyFragment fragment);

    /**
     * Sets the base fields, then the preferences presenter, the parent provider and the user
     * preferences.
     */
    void inject(PreferencesActivity activity);

    void inject(PreferencesFragment fragment);

    void inject(ContactInfoFragment fragment);

    void inject(DisplayFragment fragment);

    void inject(MessagesActivity activity);

    void inject(ProfileFragment fragment);

    void inject(UserInfoFragment fragment);
}
