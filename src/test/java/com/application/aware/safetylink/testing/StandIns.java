package com.application.aware.safetylink.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.RestBackend;
import backend.monitor.MonitoringCenter;
import backend.monitor.SatelliteGateway;
import device.BivyStick;

/**
 * Starts the stand-ins that runs and tests talk to, once per JVM: the REST backend over HTTPS on
 * this machine's port 443 (the Channel hosts point here through jdk.net.hosts.file) and the
 * monitoring center on port 20500, with the TEA key of the seed file. Both listen on the loopback
 * address {@code standins.ip} (127.0.0.1 unless set), which the hosts file names. The Bivy Stick
 * stand-in is installed per app ({@link #installDevice()}); what it sends over satellite reaches
 * the monitoring center through the satellite gateway, whose answers the stick receives.
 */
public final class StandIns {

    private static boolean started;
    private static String key;
    private static SatelliteGateway satellite;
    /** How long the center's answers take to reach the stick over satellite, on the app's clock. */
    private static final long SATELLITE_DELAY_MS = 5000;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        String ip = System.getProperty("standins.ip", "127.0.0.1");
        System.setProperty("backend.mc.host", ip);
        startBackend();
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))),
                StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("\"sharedAccessKey\"\\s*:\\s*\"([0-9a-fA-F]+)\"").matcher(seed);
        key = matcher.find() ? matcher.group(1) : null;
        startMonitoringCenter();
        satellite = new SatelliteGateway(ip, MonitoringCenter.DEFAULT_PORT, key,
                json -> new Handler(Looper.getMainLooper()).postDelayed(() -> BivyStick.deliver(json), SATELLITE_DELAY_MS));
        started = true;
    }

    /** (Re)starts the REST backend alone, e.g. after a test stopped it; it reloads the seed data. */
    public static void startBackend() throws Exception {
        RestBackend.start(System.getProperty("standins.ip", "127.0.0.1"), 443, System.getProperty("backend.keystore"), "changeit");
    }

    /** (Re)starts the monitoring center alone, e.g. after a test stopped it; it forgets all devices. */
    public static void startMonitoringCenter() throws IOException {
        MonitoringCenter.start(MonitoringCenter.DEFAULT_PORT, key);
    }

    /**
     * Puts a switched-on Bivy Stick within reach of the phone, which has Bluetooth LE switched on.
     * Call once the app exists, after {@link #start()}.
     */
    public static void installDevice() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BivyStick.install();
        BivyStick.setOnSent(satellite::send);
    }
}
