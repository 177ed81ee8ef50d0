package com.application.aware.safetylink;

import android.app.Application;
import android.content.Context;

import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.ioc.AppComponent;
import com.application.aware.safetylink.ioc.Injector;
import com.application.aware.safetylink.ioc.modules.AppComponentImpl;
import com.application.aware.safetylink.utils.configuration.LogbackRollingFileTree;
import com.orm.SugarContext;

import splitties.init.AppCtxKt;
import timber.log.Timber;

/**
 * The application: it sets up the database and the object graph that screens are injected from.
 */
public class MyApp extends Application {

    private static Context appContext;

    private AppComponent component;
    private Injector injector;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppCtxKt.injectAsAppCtx(this);
        SugarContext.init(this);
        Timber.plant(new LogbackRollingFileTree(this));
        AppComponentImpl appComponent = new AppComponentImpl(this);
        component = appComponent;
        injector = new Injector(appComponent);
        component.inject(BivyConnection.getObject());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public Injector getInjector() {
        return injector;
    }

    public AppComponent getComponent() {
        return component;
    }
}
