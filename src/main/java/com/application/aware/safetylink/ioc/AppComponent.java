package com.application.aware.safetylink.ioc;

import android.content.SharedPreferences;

import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.data.repository.IoTHubConnectionStringRepository;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.utils.AppBridge;

/**
 * The application-wide component: singletons built from {@code BaseRepositoryModule} and
 * {@code AppModule}, and the injection of objects the app creates itself.
 */
public interface AppComponent {

    ActivityComponent newActivityComponent();

    void inject(MonitorCenterState monitorCenterState);

    void inject(BivyConnection bivyConnection);

    /** The {@code user_data} preferences. */
    SharedPreferences userData();

    AppBridge appBridge();

    SafetyTimer safetyTimer();

    IoTHubConnectionStringRepository ioTHubConnectionStringRepository();
}
