package com.application.aware.safetylink.core.mon;

/**
 * Settings the monitoring center sends in a CONFIGURATION_INFO message:
 * <pre>
 * [0]     0x01 (CONFIGURATION_INFO)
 * [1..4]  monitor response timeout, seconds (unsigned, big-endian); 0 = keep the app's default
 * </pre>
 */
public class MonitorCenterConfigurationInformation {
    /** Milliseconds; 0 when not set. */
    public final long monitorTimeoutMs;

    /**
     * A message shorter than 5 bytes gives a timeout of 0.
     */
    public MonitorCenterConfigurationInformation(byte[] messageData) {
        long seconds = 0;
        if (messageData.length >= 5) {
            for (int i = 1; i <= 4; i++) {
                seconds = (seconds << 8) | (messageData[i] & 0xff);
            }
        }
        monitorTimeoutMs = seconds * 1000;
    }
}
