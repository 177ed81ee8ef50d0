package com.application.aware.safetylink.core.calamp;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.security.TEAPacket;
import com.application.aware.safetylink.core.security.TeaPacketCallback;
import com.application.aware.safetylink.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.monitor.MonitoringCenter;

/**
 * The app's CalAMP messages, TEA-framed, reach the monitoring center, which answers each action
 * with a MONITOR_STATE naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkProtocolTest {

    private static final String KEY = "3f1c9a7e5b2d4e6f8a0b1c2d3e4f5a6b";

    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    @Test
    public void signOnReachesTheCenterAndIsAnsweredWithItsState() throws Exception {
        StandIns.start();
        TEAPacket.setKey(hex(KEY));
        BlockingQueue<byte[]> replies = new ArrayBlockingQueue<>(4);
        TEAPacket packet = new TEAPacket(new TeaPacketCallback() {
            @Override
            public void TeapacketRcvdPacket(byte[] message) {
                replies.add(message);
            }

            @Override
            public void TeapacketSendPacket(byte[] message) {
            }
        });
        long stop = System.currentTimeMillis() / 1000 + 8 * 3600;
        CalAMP_EventReport report = new CalAMP_EventReport(
                CalAMP_Constants.ALONE_ACTION_TYPE.getEventCodeType(CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_ON),
                null, Collections.singletonList(new ParameterPair(CalAMP_Constants.DATA_TYPES.STOP_MONITORING_TIME, (int) stop)),
                ApplicationProvider.getApplicationContext());
        byte[] buf = new byte[20000];
        int size = report.buildMessage(1, new CalAMP_OptionsHeader("12345678", DeviceUID.DEVICE_ID_TYPE.MAC, null), buf);

        try (Socket socket = new Socket(System.getProperty("backend.mc.host"), MonitoringCenter.DEFAULT_PORT)) {
            socket.getOutputStream().write(packet.EncodePacket(buf, size));
            InputStream in = socket.getInputStream();
            byte[] chunk = new byte[512];
            byte[] reply = null;
            long deadline = System.currentTimeMillis() + 5000;
            while (reply == null && System.currentTimeMillis() < deadline) {
                int read = in.read(chunk);
                packet.ReceiveBytes(chunk, read);
                reply = replies.poll(10, TimeUnit.MILLISECONDS);
            }
            assertEquals((byte) 0xFF, reply[0]);
            assertEquals(3, reply[1]);
            assertEquals(312, ((reply[2] & 0xFF) << 8) | (reply[3] & 0xFF));
            assertEquals(stop, ((reply[14] & 0xFFL) << 24) | ((reply[15] & 0xFF) << 16) | ((reply[16] & 0xFF) << 8) | (reply[17] & 0xFF));
        }
        assertEquals(MonitoringCenter.State.ON, MonitoringCenter.device("12345678").state);
    }
}
