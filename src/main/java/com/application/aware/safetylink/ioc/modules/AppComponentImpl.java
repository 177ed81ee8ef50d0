package com.application.aware.safetylink.ioc.modules;

import android.app.Application;
import android.content.SharedPreferences;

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
import com.application.aware.safetylink.screens.main.CommentRepository;
import com.application.aware.safetylink.utils.AppBridge;
import com.application.aware.safetylink.utils.ConstantsProvider;
import com.google.gson.Gson;
import com.orm.util.Crypto;

import java.util.HashMap;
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
    private final BaseRepositoryModule repositoryModule = new BaseRepositoryModule();
    private final Map<Class<?>, Object> singletons = new HashMap<>();

    public AppComponentImpl(Application application) {
        appModule = new AppModule(application);
    }

    @Override
    public ActivityComponent newActivityComponent() {
        return new ActivityComponentImpl(this);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> T single(Class<T> type, Supplier<T> factory) {
        Object instance = singletons.get(type);
        if (instance == null) {
            instance = factory.get();
            singletons.put(type, instance);
        }
        return (T) instance;
    }

    Application application() {
        return appModule.provideApplication();
    }

    SharedPreferences userData() {
        return single(SharedPreferences.class, () -> appModule.provideUserData(application()));
    }

    ConstantsProvider constantsProvider() {
        return single(ConstantsProvider.class, appModule::provideConstantsProvider);
    }

    Crypto crypto() {
        return single(Crypto.class, () -> appModule.provideCrypto(application()));
    }

    AppBridge appBridge() {
        return single(AppBridge.class, appModule::provideAppBridge);
    }

    CookieJar cookieJar() {
        return single(CookieJar.class, () -> repositoryModule.provideCookieHolder(application()));
    }

    OkHttpClient okHttpClient() {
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
        return single(RestServiceFactory.class, () -> repositoryModule.provideRestServiceFactory(okHttpClient(),
                gson(), userData(), constantsProvider(), restServiceProvider()));
    }

    ProfileRepository profileRepository() {
        return single(ProfileRepository.class, () -> repositoryModule.provideProfileRepository(restServiceFactory()));
    }

    RegisterBivyRepository registerBivyRepository() {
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

    IoTHubConnectionStringRepository ioTHubConnectionStringRepository() {
        return single(IoTHubConnectionStringRepository.class, () -> repositoryModule
                .provideIoTHubConnectionStringRepository(restServiceFactory()));
    }
}
