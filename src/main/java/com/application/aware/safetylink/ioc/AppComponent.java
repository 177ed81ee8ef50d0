package com.application.aware.safetylink.ioc;

/**
 * The application-wide component: singletons built from {@code BaseRepositoryModule} and
 * {@code AppModule}, and the injection of objects the app creates itself.
 */
public interface AppComponent {

    ActivityComponent newActivityComponent();
}
