package com.application.aware.safetylink.testing;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.core.common.DeviceUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import backend.monitor.MonitoringCenter;

/**
 * The start runner: fires the launcher intent, then takes one action a line from the file named
 * by the system property {@code actions}, or from standard input, and prints the screen after
 * each. Actions: click ID|TEXT, tap TEXT, menu ID, swipe ID|TEXT, type ID TEXT, back, wait SECONDS, allow,
 * network off|on, device off|on, operator TEXT, show, shot FILE. The Bivy Stick stand-in is on at the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        StandIns.start();
        AppDriver driver = new AppDriver();
        StandIns.installDevice();
        driver.launchLauncher();
        System.out.println(driver.show());
        String file = System.getProperty("actions");
        try (BufferedReader in = new BufferedReader(file == null || file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] parts = line.split("\\s+", 3);
                try {
                    switch (parts[0]) {
                        case "click": driver.click(line.split("\\s+", 2)[1]); break;
                        case "tap": driver.tap(line.substring(4).trim()); break;
                        case "menu": driver.menu(parts[1]); break;
                        case "swipe": driver.swipe(line.split("\\s+", 2)[1]); break;
                        case "type": driver.type(parts[1], parts.length > 2 ? parts[2] : ""); break;
                        case "back": driver.back(); break;
                        case "wait": driver.waitSeconds(Double.parseDouble(parts[1])); break;
                        case "allow": driver.allow(); break;
                        case "network": driver.network("on".equals(parts[1])); break;
                        case "device": driver.device("on".equals(parts[1])); break;
                        case "operator": MonitoringCenter.sendText(new DeviceUID(ApplicationProvider.getApplicationContext()).DeviceId,
                                "Operator", line.substring(9).trim()); break;
                        case "show": break;
                        case "shot": driver.shot(parts[1]); break;
                        default: System.out.println("unknown action"); continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("failed: " + e);
                }
                if (driver.activity() == null) {
                    System.out.println("app closed");
                    break;
                }
                System.out.println(driver.show());
            }
        }
    }
}
