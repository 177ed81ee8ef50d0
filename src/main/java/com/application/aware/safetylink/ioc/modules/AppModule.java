/*
 * Gives Dagger the app-wide objects: the Application, also bound as Context, two private
 * preference files told apart by @Named, and one ConstantsProvider, Crypto and AppBridge per
 * component. Every binding comes from the Application passed to the constructor, so the module
 * must be created with it before the component is built.
 */
package com.application.aware.safetylink.ioc.modules;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.application.aware.safetylink.utils.AppBridge;
import com.application.aware.safetylink.utils.ConstantsProvider;
import com.application.aware.safetylink.utils.DefaultConstantsProvider;
import com.orm.util.Crypto;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Application-level bindings that {@link BaseRepositoryModule} and the screens consume.
 */
@Module
public class AppModule {

    /** The preferences file the app keeps the user's data in; BivyConnection reads it by name. */
    public static final String USER_DATA = "com.application.aware.safetylink.auth.user_data";

    /** The preferences file the safety timer keeps its state in. */
    public static final String TIMER = "com.application.aware.safetylink.timer";

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    /**
     * Returns the Application itself, so any injected Context is the application context, never an
     * activity.
     */
    @Provides
    Context provideContext() {
        return application;
    }

    /**
     * The qualifier is needed because two SharedPreferences bindings exist; without it Dagger
     * reports a duplicate binding.
     */
    @Provides
    @Singleton
    @Named("user_data")
    SharedPreferences provideUserData(Application context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    @Named("timer")
    SharedPreferences provideTimerPreferences(Application context) {
        return context.getSharedPreferences(TIMER, Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    ConstantsProvider provideConstantsProvider() {
        return new DefaultConstantsProvider();
    }

    @Provides
    @Singleton
    Crypto provideCrypto(Application context) {
        return new Crypto(context);
    }

    @Provides
    @Singleton
    AppBridge provideAppBridge() {
        return new AppBridge();
    }
}
