/*
 * Builds the app-wide object graph by hand and keeps one instance of each piece. Every accessor
 * hands single() a type key and a supplier that calls a module provider, with other accessors as
 * arguments, so asking for one object first builds whatever it needs and then stores it under its
 * key. The singletons map is the shared state, and single()'s lock guards it. Activity components
 * get this instance to reach the accessors, and the two inject methods fill in objects that the
 * app creates itself.
 */
package com.application.aware.safetylink.ioc.modules;

import android.app.Application;
import android.content.SharedPreferences;

import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyConnection_MembersInjector;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.core.mon.MonitorCenterState_MembersInjector;
import com.application.aware.safetylink.core.mon.timerstate.TimerStateMonitorFactory;
import com.application.aware.safetylink.data.repository.AppVersionRepository;
import com.application.aware.safetylink.data.repository.AttachmentsRepository;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.DeviceManagementRepository;
import com.application.aware.safetylink.data.repository.EscalationsRepository;
import com.application.aware.safetylink.data.repository.IoTHubConnectionStringRepository;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.data.repository.RegisterBivyRepository;
import com.application.aware.safetylink.data.repository.ResetPasswordRepository;
import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.RestServiceProvider;
import com.application.aware.safetylink.ioc.ActivityComponent;
import com.application.aware.safetylink.ioc.AppComponent;
import com.application.aware.safetylink.screens.attachments.AttachmentsPresenter;
import com.application.aware.safetylink.screens.auth.AuthChainNavigationController;
import com.application.aware.safetylink.screens.main.CommentRepository;
import com.application.aware.safetylink.screens.main.sign.SignInfo;
import com.application.aware.safetylink.screens.main.sign.overdue.SignOffOverdueStatusObservable;
import com.application.aware.safetylink.screens.main.tabs.DefaultTabPageFactory;
import com.application.aware.safetylink.screens.main.tabs.TabBottomType;
import com.application.aware.safetylink.screens.main.tabs.TabPageFactory;
import com.application.aware.safetylink.screens.main.tabs.emergency.EmergencyModeCoordinator;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.screens.main.timer.SafetyTimerImpl;
import com.application.aware.safetylink.utils.AppBridge;
import com.application.aware.safetylink.utils.ConstantsProvider;
import com.google.gson.Gson;
import com.lanneza.android.lanneza.R;
import com.orm.util.Crypto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * The application component, written by hand in the way Dagger would generate it: each singleton
 * is built once, on first use, from the modules' provider methods.
 */
public final class AppComponentImpl implements AppComponent {

    private final AppModule appModule;
    /**
     * Needs no arguments, unlike appModule, which has to wait for the Application passed to the
     * constructor.
     */
    private final BaseRepositoryModule repositoryModule = new BaseRepositoryModule();
    /**
     * Holds at most one object per key. That is why the timer preferences in safetyTimer() go
     * straight into SafetyTimerImpl: stored here, they would share the SharedPreferences key with
     * userData().
     */
    private final Map<Class<?>, Object> singletons = new HashMap<>();

    public AppComponentImpl(Application application) {
        appModule = new AppModule(application);
    }

    @Override
    public ActivityComponent newActivityComponent() {
        // Builds a new component on each call and keeps no reference to it, so sharing one per
        // activity is left to the caller, such as Injector's per-class map.
        return new ActivityComponentImpl(this);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> T single(Class<T> type, Supplier<T> factory) {
        Object instance = singletons.get(type);
        if (instance == null) {
            // The supplier runs before put, so any dependencies it pulls in are stored under their
            // own keys first.
            instance = factory.get();
            singletons.put(type, instance);
        }
        return (T) instance;
    }

    @Override
    public void inject(MonitorCenterState monitorCenterState) {
        MonitorCenterState_MembersInjector.injectMTimerStateMonitorFactory(monitorCenterState, timerStateMonitorFactory());
        MonitorCenterState_MembersInjector.injectMTabPageFactory(monitorCenterState, tabPageFactory());
    }

    @Override
    public void inject(BivyConnection bivyConnection) {
        // The providers are method references, so userData and configurationRepository are
        // resolved through single() only when the injector asks for them.
        BivyConnection_MembersInjector.create(this::userData, this::configurationRepository).injectMembers(bivyConnection);
    }

    Application application() {
        return appModule.provideApplication();
    }

    @Override
    public SharedPreferences userData() {
        return single(SharedPreferences.class, () -> appModule.provideUserData(application()));
    }

    ConstantsProvider constantsProvider() {
        return single(ConstantsProvider.class, appModule::provideConstantsProvider);
    }

    Crypto crypto() {
        return single(Crypto.class, () -> appModule.provideCrypto(application()));
    }

    @Override
    public AppBridge appBridge() {
        return single(AppBridge.class, appModule::provideAppBridge);
    }

    CookieJar cookieJar() {
        return single(CookieJar.class, () -> repositoryModule.provideCookieHolder(application()));
    }

    OkHttpClient okHttpClient() {
        // Building the client first builds the cookie jar, the RestServiceProvider, the user data,
        // the configuration repository and Crypto, if they are not stored yet. This
        // RestServiceProvider is the same instance that restServiceFactory() receives, so the
        // client sees whichever service the factory cached last.
        return single(OkHttpClient.class, () -> repositoryModule.provideHttpClient(cookieJar(), application(),
                restServiceProvider(), userData(), configurationRepository(), crypto()));
    }

    Gson gson() {
        return single(Gson.class, repositoryModule::provideGson);
    }

    RestServiceProvider restServiceProvider() {
        return single(RestServiceProvider.class, repositoryModule::provideRestServiceProvider);
    }

    RestServiceFactory restServiceFactory() {
        // Reads userData(), so the server address comes from the same user_data preferences that
        // the rest of the graph uses.
        return single(RestServiceFactory.class, () -> repositoryModule.provideRestServiceFactory(okHttpClient(),
                gson(), userData(), constantsProvider(), restServiceProvider()));
    }

    ProfileRepository profileRepository() {
        return single(ProfileRepository.class, () -> repositoryModule.provideProfileRepository(restServiceFactory()));
    }

    RegisterBivyRepository registerBivyRepository() {
        // Goes through a provider-style factory rather than calling the module method directly.
        // The context and restServiceFactory are passed as suppliers that are only read when get()
        // runs.
        return single(RegisterBivyRepository.class, () -> BaseRepositoryModule_ProvideRegisterBivyRepositoryFactory
                .create(repositoryModule, appModule::provideContext, this::restServiceFactory).get());
    }

    EscalationsRepository escalationsRepository() {
        return single(EscalationsRepository.class, () -> repositoryModule.provideEscalationsRepository(restServiceFactory()));
    }

    CommentRepository commentRepository() {
        return single(CommentRepository.class, () -> repositoryModule.provideCommentRepository(restServiceFactory()));
    }

    ConfigurationRepository configurationRepository() {
        // Takes no dependencies, which lets okHttpClient() and the timer pieces depend on it
        // without forming a cycle.
        return single(ConfigurationRepository.class, repositoryModule::provideConfigurationRepository);
    }

    DeviceManagementRepository deviceManagementRepository() {
        return single(DeviceManagementRepository.class, () -> repositoryModule.provideDeviceManagementRepository(
                restServiceFactory(), constantsProvider()));
    }

    ResetPasswordRepository resetPasswordRepository() {
        return single(ResetPasswordRepository.class, () -> repositoryModule.provideResetPasswordRepository(restServiceFactory()));
    }

    AppVersionRepository appVersionRepository() {
        return single(AppVersionRepository.class, () -> repositoryModule.provideAppVersionRepository(application(),
                restServiceFactory()));
    }

    AttachmentsRepository attachmentsRepository() {
        return single(AttachmentsRepository.class, () -> repositoryModule.provideAttachmentsAPI(restServiceFactory(), userData()));
    }

    @Override
    public IoTHubConnectionStringRepository ioTHubConnectionStringRepository() {
        return single(IoTHubConnectionStringRepository.class, () -> repositoryModule
                .provideIoTHubConnectionStringRepository(restServiceFactory()));
    }

    AuthChainNavigationController authChainNavigationController() {
        // Shares the deviceManagementRepository singleton, so navigation and the device screens
        // see the same repository.
        return single(AuthChainNavigationController.class, () -> new AuthChainNavigationController(
                deviceManagementRepository(), userData()));
    }

    @Override
    public SafetyTimer safetyTimer() {
        // provideTimerPreferences runs only inside this supplier, so it runs once while the stored
        // SafetyTimer lives. signInfo() and signOffOverdueStatusObservable() then both receive
        // this one timer.
        return single(SafetyTimer.class, () -> new SafetyTimerImpl(application(),
                appModule.provideTimerPreferences(application()), userData()));
    }

    SignInfo signInfo() {
        return single(SignInfo.class, () -> new SignInfo(safetyTimer()));
    }

    SignOffOverdueStatusObservable signOffOverdueStatusObservable() {
        return single(SignOffOverdueStatusObservable.class, () -> new SignOffOverdueStatusObservable(safetyTimer(), userData()));
    }

    Analytics analytics() {
        // Analytics is built with no arguments, so every user of analytics() shares one instance.
        return single(Analytics.class, Analytics::new);
    }

    EmergencyModeCoordinator emergencyModeCoordinator() {
        return single(EmergencyModeCoordinator.class, EmergencyModeCoordinator::new);
    }

    AttachmentsPresenter attachmentsPresenter() {
        // Stored as a singleton, so every screen that reaches it through this component gets the
        // same presenter, along with its state.
        return single(AttachmentsPresenter.class, () -> new AttachmentsPresenter(application(), attachmentsRepository(),
                analytics()));
    }

    TimerStateMonitorFactory timerStateMonitorFactory() {
        return single(TimerStateMonitorFactory.class, () -> new TimerStateMonitorFactory(configurationRepository(), userData()));
    }

    /** The bottom tabs with the icon and background of each. */
    TabPageFactory tabPageFactory() {
        // Each definition pairs a tab type with its icon and background drawables. EMPTY gets an
        // EmptyDefinition instead of a pair of drawables. Definitions are added once, when the
        // factory is first built.
        return single(TabPageFactory.class, () -> {
            DefaultTabPageFactory factory = new DefaultTabPageFactory(application(), userData());
            factory.addDefinition(TabBottomType.ON, new DefaultTabPageFactory.Definition(R.drawable.ic_tab_on, R.drawable.tab_bg_on));
            factory.addDefinition(TabBottomType.ASSIST, new DefaultTabPageFactory.Definition(R.drawable.ic_tab_assist, R.drawable.tab_bg_assist));
            factory.addDefinition(TabBottomType.HAZARD, new DefaultTabPageFactory.Definition(R.drawable.ic_tab_hazard, R.drawable.tab_bg_hazard));
            factory.addDefinition(TabBottomType.EMERGENCY, new DefaultTabPageFactory.Definition(R.drawable.ic_tab_emergency, R.drawable.tab_bg_emergency));
            factory.addDefinition(TabBottomType.JOURNEY, new DefaultTabPageFactory.Definition(R.drawable.ic_tab_journey, R.drawable.tab_bg_journey));
            factory.addDefinition(TabBottomType.EMPTY, new DefaultTabPageFactory.Definition.EmptyDefinition());
            return factory;
        });
    }

    /** The bottom tabs in order: MainActivity takes positions 0, 1 and 2 for assist, hazard and emergency. */
    List<TabBottomType> tabBottomTypes() {
        // Builds a new fixed-size list on each call and stores nothing. Adding to or removing from
        // it throws UnsupportedOperationException, and changing the order changes which tab sits
        // at each position.
        return Arrays.asList(TabBottomType.ASSIST, TabBottomType.HAZARD, TabBottomType.EMERGENCY, TabBottomType.ON,
                TabBottomType.JOURNEY);
    }
}
