/*
 * Implements every inject overload by reading dependencies from the app component and handing them
 * to the screen's members injector. Two styles appear. Direct static inject calls get values
 * computed immediately. create(...) gets providers, mostly method references on app, whose values
 * are read only when injectMembers runs. Anything built here with new is fresh on every call, even
 * though Injector shares one instance of this class per activity class.
 */
package com.application.aware.safetylink.ioc.modules;

import com.application.aware.safetylink.ioc.ActivityComponent;
import com.application.aware.safetylink.screens.attachments.AttachmentsFragment;
import com.application.aware.safetylink.screens.attachments.AttachmentsFragment_MembersInjector;
import com.application.aware.safetylink.screens.auth.AuthChainActivity;
import com.application.aware.safetylink.screens.auth.AuthChainActivity_MembersInjector;
import com.application.aware.safetylink.screens.auth.AuthChainTermOfUseFragment;
import com.application.aware.safetylink.screens.auth.AuthChainTermOfUseFragment_MembersInjector;
import com.application.aware.safetylink.screens.auth.AuthErrorParser;
import com.application.aware.safetylink.screens.auth.LoginActivity;
import com.application.aware.safetylink.screens.auth.LoginActivity_MembersInjector;
import com.application.aware.safetylink.screens.auth.LoginFragment;
import com.application.aware.safetylink.screens.auth.LoginFragment_MembersInjector;
import com.application.aware.safetylink.screens.auth.LoginPresenterImpl;
import com.application.aware.safetylink.screens.auth.ServersFragment;
import com.application.aware.safetylink.screens.auth.ServersFragment_MembersInjector;
import com.application.aware.safetylink.screens.auth.TermOfUsePresenterImpl;
import com.application.aware.safetylink.screens.base.BaseActivity;
import com.application.aware.safetylink.screens.base.BaseActivity_MembersInjector;
import com.application.aware.safetylink.screens.comments.CommentFragment;
import com.application.aware.safetylink.screens.comments.CommentFragment_MembersInjector;
import com.application.aware.safetylink.screens.comments.CommentsPresenterProvider;
import com.application.aware.safetylink.screens.location.ManualLocationFragment;
import com.application.aware.safetylink.screens.location.ManualLocationFragment_MembersInjector;
import com.application.aware.safetylink.screens.main.BaseMainContentPresenterImpl;
import com.application.aware.safetylink.screens.main.CommentContentFragment;
import com.application.aware.safetylink.screens.main.CommentContentFragment_MembersInjector;
import com.application.aware.safetylink.screens.main.CommentPresenter;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.screens.main.MainActivity_MembersInjector;
import com.application.aware.safetylink.screens.main.MainContentFragment;
import com.application.aware.safetylink.screens.main.MainContentFragment_MembersInjector;
import com.application.aware.safetylink.screens.main.MainPresenter;
import com.application.aware.safetylink.screens.main.sign.BaseSignFragment;
import com.application.aware.safetylink.screens.main.sign.BaseSignFragment_MembersInjector;
import com.application.aware.safetylink.screens.main.sign.SignOnFormFragment;
import com.application.aware.safetylink.screens.main.sign.SignOnFormFragment_MembersInjector;
import com.application.aware.safetylink.screens.main.sign.SignPresenterImpl;
import com.application.aware.safetylink.screens.main.tabs.assist.TabAssistFragment;
import com.application.aware.safetylink.screens.main.tabs.assist.TabAssistFragment_MembersInjector;
import com.application.aware.safetylink.screens.main.tabs.assist.TabAssistPresenterImpl;
import com.application.aware.safetylink.screens.main.tabs.emergency.TabEmergencyFragment;
import com.application.aware.safetylink.screens.main.tabs.emergency.TabEmergencyFragment_MembersInjector;
import com.application.aware.safetylink.screens.main.tabs.emergency.TabEmergencyPresenterImpl;
import com.application.aware.safetylink.screens.main.tabs.hazard.TabHazardFragment;
import com.application.aware.safetylink.screens.main.tabs.hazard.TabHazardFragment_MembersInjector;
import com.application.aware.safetylink.screens.main.tabs.hazard.TabHazardPresenterImpl;
import com.application.aware.safetylink.screens.main.tabs.journey.TabJourneyFragment;
import com.application.aware.safetylink.screens.main.tabs.journey.TabJourneyFragment_MembersInjector;
import com.application.aware.safetylink.screens.main.tabs.journey.TabJourneyPresenterImpl;
import com.application.aware.safetylink.screens.preferences.PreferencesActivity;
import com.application.aware.safetylink.screens.preferences.PreferencesActivity_MembersInjector;
import com.application.aware.safetylink.screens.preferences.PreferencesFragment;
import com.application.aware.safetylink.screens.preferences.PreferencesFragment_MembersInjector;
import com.application.aware.safetylink.screens.preferences.PreferencesPresenterImpl;
import com.application.aware.safetylink.screens.preferences.contacts.ContactInfoFragment;
import com.application.aware.safetylink.screens.preferences.contacts.ContactInfoFragment_MembersInjector;
import com.application.aware.safetylink.screens.preferences.display.DisplayFragment;
import com.application.aware.safetylink.screens.preferences.display.DisplayFragment_MembersInjector;
import com.application.aware.safetylink.screens.preferences.display.DisplayPresenter;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationFragment_MembersInjector;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationsFragment;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationsPresenterImpl;
import com.application.aware.safetylink.screens.preferences.help.HelpFragment;
import com.application.aware.safetylink.screens.preferences.help.HelpFragment_MembersInjector;
import com.application.aware.safetylink.screens.preferences.messages.MessagesActivity;
import com.application.aware.safetylink.screens.preferences.messages.MessagesActivity_MembersInjector;
import com.application.aware.safetylink.screens.preferences.user.AuthChainWebViewFragment;
import com.application.aware.safetylink.screens.preferences.user.AuthChainWebViewFragment_MembersInjector;
import com.application.aware.safetylink.screens.preferences.user.ProfileFragment;
import com.application.aware.safetylink.screens.preferences.user.ProfileFragment_MembersInjector;
import com.application.aware.safetylink.screens.preferences.user.UserInfoFragment;
import com.application.aware.safetylink.screens.preferences.user.UserInfoFragment_MembersInjector;
import com.application.aware.safetylink.utils.NavigationIntentHelper;
import com.application.aware.safetylink.utils.PreferencesActivityParentProvider;

/**
 * The per-activity component: builds presenters and fills each screen's {@code @Inject} fields
 * through the members injector in the screen's own package.
 */
final class ActivityComponentImpl implements ActivityComponent {

    /**
     * Source of every shared dependency. Each app call is made at injection time, so
     * AppComponentImpl, not this class, decides whether two screens see the same object.
     */
    private final AppComponentImpl app;

    ActivityComponentImpl(AppComponentImpl app) {
        this.app = app;
    }

    /**
     * Builds a new presenter on each call. It serves PreferencesActivity directly and MainActivity
     * as a provider, so those two activities never share a preferences presenter.
     */
    private PreferencesPresenterImpl preferencesPresenter() {
        return new PreferencesPresenterImpl(app.application(), app.profileRepository(), app.userData(), app.signInfo(),
                app.commentRepository(), app.analytics());
    }

    @Override
    public void inject(BaseActivity activity) {
        // Only the bridge is set here, and nothing else is touched.
        BaseActivity_MembersInjector.injectAppBridge(activity, app.appBridge());
    }

    @Override
    public void inject(LoginActivity activity) {
        // The cast selects the BaseActivity overload. Without it the call would resolve to this
        // same method and recurse until the stack overflows.
        inject((BaseActivity) activity);
        LoginActivity_MembersInjector.injectMSharedPreferences(activity, app.userData());
        LoginActivity_MembersInjector.injectMCrypto(activity, app.crypto());
    }

    @Override
    public void inject(LoginFragment fragment) {
        LoginFragment_MembersInjector.injectMAuthChainNavigationController(fragment, app.authChainNavigationController());
        // The presenter and its AuthErrorParser are new for each injection. The parser takes the
        // application, and the other arguments are fetched from app in the constructor's order.
        LoginFragment_MembersInjector.injectMPresenter(fragment, new LoginPresenterImpl(app.application(),
                new AuthErrorParser(app.application()), app.constantsProvider(), app.configurationRepository(),
                app.profileRepository(), app.resetPasswordRepository(), app.userData(), app.crypto()));
        // A new helper per injection, separate from the one PreferencesFragment receives.
        LoginFragment_MembersInjector.injectMNavigationIntentHelper(fragment, new NavigationIntentHelper());
    }

    @Override
    public void inject(AuthChainActivity activity) {
        // Base fields first, through the same cast as in the LoginActivity overload, then
        // preferences and navigation controller.
        inject((BaseActivity) activity);
        AuthChainActivity_MembersInjector.injectMSharedPreferences(activity, app.userData());
        AuthChainActivity_MembersInjector.injectAuthChainNavigationController(activity, app.authChainNavigationController());
    }

    @Override
    public void inject(AuthChainTermOfUseFragment fragment) {
        // The term-of-use presenter needs only the application and the user preferences, and is
        // built new each time.
        AuthChainTermOfUseFragment_MembersInjector.injectMPresenter(fragment,
                new TermOfUsePresenterImpl(app.application(), app.userData()));
        AuthChainTermOfUseFragment_MembersInjector.injectAuthChainNavigationController(fragment,
                app.authChainNavigationController());
    }

    @Override
    public void inject(ServersFragment fragment) {
        ServersFragment_MembersInjector.injectMSharedPreferences(fragment, app.userData());
    }

    @Override
    public void inject(HelpFragment fragment) {
        // create takes one provider per injected member, in the injector's own order. The repeated
        // userData and configurationRepository entries fill separate members. Their positions must
        // match the injector's parameters, and a swap between two providers of the same type would
        // still compile.
        HelpFragment_MembersInjector.create(app::userData, app::configurationRepository, app::userData,
                app::configurationRepository).injectMembers(fragment);
    }

    @Override
    public void inject(AuthChainWebViewFragment fragment) {
        // Five providers, each read only when injectMembers runs, so app is asked for every value
        // at that moment.
        AuthChainWebViewFragment_MembersInjector.create(app::userData, app::configurationRepository,
                app::authChainNavigationController, app::userData, app::profileRepository).injectMembers(fragment);
    }

    @Override
    public void inject(EscalationsFragment fragment) {
        // The lambda builds a new presenter from the escalations repository when the injector
        // reads it. The repository provider also fills a member of the fragment directly.
        EscalationFragment_MembersInjector.create(app::authChainNavigationController, app::escalationsRepository,
                () -> new EscalationsPresenterImpl(app.escalationsRepository())).injectMembers(fragment);
    }

    @Override
    public void inject(MainActivity activity) {
        // app::appBridge takes the place of the BaseActivity overload the other activities call.
        // MainPresenter, the preferences presenter and PreferencesActivityParentProvider are
        // created anew each time their provider is read.
        MainActivity_MembersInjector.create(app::appBridge, app::tabPageFactory, app::tabBottomTypes,
                () -> new MainPresenter(app.application(), app.userData()), app::analytics, this::preferencesPresenter,
                PreferencesActivityParentProvider::new).injectMembers(activity);
    }

    @Override
    public void inject(MainContentFragment fragment) {
        // The presenter receives the safety timer, sign info and overdue-status observable along
        // with repositories and analytics. The configuration repository and user preferences are
        // also injected into the fragment itself, next to the presenter.
        MainContentFragment_MembersInjector.injectMPresenter(fragment, new BaseMainContentPresenterImpl(app.application(),
                app.safetyTimer(), app.signInfo(), app.userData(), app.signOffOverdueStatusObservable(),
                app.configurationRepository(), app.commentRepository(), app.analytics()));
        MainContentFragment_MembersInjector.injectMConfigurationRepository(fragment, app.configurationRepository());
        MainContentFragment_MembersInjector.injectUserSharedPreferences(fragment, app.userData());
    }

    @Override
    public void inject(CommentContentFragment fragment) {
        // The comment presenter is built new per injection from the comment repository, safety
        // timer and analytics.
        CommentContentFragment_MembersInjector.injectMPresenter(fragment,
                new CommentPresenter(app.commentRepository(), app.safetyTimer(), app.analytics()));
    }

    @Override
    public void inject(ManualLocationFragment fragment) {
        // This fragment gets only the user preferences.
        ManualLocationFragment_MembersInjector.injectUserSharedPreferences(fragment, app.userData());
    }

    @Override
    public void inject(BaseSignFragment fragment) {
        // SignPresenterImpl is built new here. The fragment also receives the preferences and the
        // configuration and profile repositories as members of its own.
        BaseSignFragment_MembersInjector.injectSignPresenter(fragment, new SignPresenterImpl(app.application(),
                app.commentRepository(), app.signInfo(), app.userData(), app.configurationRepository(), app.analytics()));
        BaseSignFragment_MembersInjector.injectUserSharedPreferences(fragment, app.userData());
        BaseSignFragment_MembersInjector.injectConfigurationRepository(fragment, app.configurationRepository());
        BaseSignFragment_MembersInjector.injectProfileRepository(fragment, app.profileRepository());
    }

    @Override
    public void inject(SignOnFormFragment fragment) {
        // Same positional provider list as HelpFragment's, with each repeated pair filling
        // separate members.
        SignOnFormFragment_MembersInjector.create(app::userData, app::configurationRepository, app::userData,
                app::configurationRepository).injectMembers(fragment);
    }

    @Override
    public void inject(CommentFragment fragment) {
        // Injects a CommentsPresenterProvider made from these four dependencies rather than a
        // presenter, plus the user preferences.
        CommentFragment_MembersInjector.injectPresenterProvider(fragment, new CommentsPresenterProvider(
                app.configurationRepository(), app.commentRepository(), app.userData(), app.analytics()));
        CommentFragment_MembersInjector.injectUserSharedPreferences(fragment, app.userData());
    }

    @Override
    public void inject(AttachmentsFragment fragment) {
        // The only presenter here that comes from app instead of being built with new, so whether
        // it is shared depends on AppComponentImpl.
        AttachmentsFragment_MembersInjector.injectPresenter(fragment, app.attachmentsPresenter());
    }

    @Override
    public void inject(TabHazardFragment fragment) {
        // The hazard tab presenter is built new from the application, preferences, comment
        // repository and analytics.
        TabHazardFragment_MembersInjector.injectMPresenter(fragment, new TabHazardPresenterImpl(app.application(),
                app.userData(), app.commentRepository(), app.analytics()));
    }

    @Override
    public void inject(TabAssistFragment fragment) {
        // The assist tab presenter takes the safety timer in addition to the hazard tab's
        // dependencies.
        TabAssistFragment_MembersInjector.injectMPresenter(fragment, new TabAssistPresenterImpl(app.application(),
                app.safetyTimer(), app.userData(), app.commentRepository(), app.analytics()));
    }

    @Override
    public void inject(TabEmergencyFragment fragment) {
        // Only the emergency tab receives the emergency mode coordinator. Its presenter also takes
        // the safety timer and the configuration repository.
        TabEmergencyFragment_MembersInjector.injectMPresenter(fragment, new TabEmergencyPresenterImpl(app.application(),
                app.safetyTimer(), app.emergencyModeCoordinator(), app.userData(), app.configurationRepository(),
                app.commentRepository(), app.analytics()));
    }

    @Override
    public void inject(TabJourneyFragment fragment) {
        // The journey presenter needs only the application. The repositories and preferences go
        // into fields of the fragment instead.
        TabJourneyFragment_MembersInjector.injectPresenter(fragment, new TabJourneyPresenterImpl(app.application()));
        TabJourneyFragment_MembersInjector.injectProfileRepository(fragment, app.profileRepository());
        TabJourneyFragment_MembersInjector.injectConfigRepo(fragment, app.configurationRepository());
        TabJourneyFragment_MembersInjector.injectMSharedPreferences(fragment, app.userData());
    }

    @Override
    public void inject(PreferencesActivity activity) {
        // The cast runs the BaseActivity overload first so the bridge is set; without it the call
        // would recurse into this method.
        inject((BaseActivity) activity);
        // A fresh presenter from preferencesPresenter, distinct from any given to MainActivity.
        PreferencesActivity_MembersInjector.injectMPresenter(activity, preferencesPresenter());
        PreferencesActivity_MembersInjector.injectMPreferencesActivityParentProvider(activity,
                new PreferencesActivityParentProvider());
        PreferencesActivity_MembersInjector.injectMSharedPreferences(activity, app.userData());
    }

    @Override
    public void inject(PreferencesFragment fragment) {
        PreferencesFragment_MembersInjector.injectMConfigurationRepository(fragment, app.configurationRepository());
        PreferencesFragment_MembersInjector.injectMSharedPreferences(fragment, app.userData());
        // Another new helper per injection, not shared with LoginFragment's.
        PreferencesFragment_MembersInjector.injectMNavigationIntentHelper(fragment, new NavigationIntentHelper());
    }

    @Override
    public void inject(ContactInfoFragment fragment) {
        ContactInfoFragment_MembersInjector.injectConfigurationRepository(fragment, app.configurationRepository());
        ContactInfoFragment_MembersInjector.injectSharedPreferences(fragment, app.userData());
    }

    @Override
    public void inject(DisplayFragment fragment) {
        // The display presenter is built from the preferences and the configuration repository.
        DisplayFragment_MembersInjector.injectPresenter(fragment, new DisplayPresenter(app.userData(),
                app.configurationRepository()));
    }

    @Override
    public void inject(MessagesActivity activity) {
        // Base fields through the cast first, then preferences and analytics.
        inject((BaseActivity) activity);
        MessagesActivity_MembersInjector.injectMSharedPreferences(activity, app.userData());
        MessagesActivity_MembersInjector.injectMAnalytics(activity, app.analytics());
    }

    @Override
    public void inject(ProfileFragment fragment) {
        // The profile repository and user preferences are handed over directly, with no presenter
        // built.
        ProfileFragment_MembersInjector.injectMProfileRepository(fragment, app.profileRepository());
        ProfileFragment_MembersInjector.injectMSharedPreferences(fragment, app.userData());
    }

    @Override
    public void inject(UserInfoFragment fragment) {
        // The same repeated pair as HelpFragment's list, followed by a fifth provider for the
        // profile repository.
        UserInfoFragment_MembersInjector.create(app::userData, app::configurationRepository, app::userData,
                app::configurationRepository, app::profileRepository).injectMembers(fragment);
    }
}
