// Stand-in satellite network (not app code): carries what a Bivy Stick sends over satellite (the
// app's TEA-framed CalAMP messages) to the monitoring center over a TCP connection of its own, and
// turns each of the center's answers into the JSON message a stick receives, in the formats the
// app's BivyService parses:
//   MONITOR_STATE -> {"A":"SC","E":event,"L":event family,"S":state,"T":safety timer on,
//                     "ET":[hazard expiry, safety expiry, sign-off time]}  (epoch seconds);
//                    a check-in (MONITORING_ON without a sign-off time) is told as event 311
//   TEXT_MESSAGE  -> {"A":"BC","M":text}
// JDK only.
package backend.monitor;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class SatelliteGateway {
    private final InetSocketAddress center;
    private final TeaFrames tea;
    private final Consumer<String> toDevice;
    private Socket socket;
    /** Whether the last frame carried was a check-in. */
    private volatile boolean checkIn;

    /** @param toDevice takes each JSON message for the stick, on the gateway's reader thread */
    public SatelliteGateway(String host, int port, String keyHex, Consumer<String> toDevice) {
        center = new InetSocketAddress(host, port);
        tea = new TeaFrames(keyHex);
        this.toDevice = toDevice;
    }

    /** Passes one frame sent over satellite to the center; connects first when not connected. */
    public synchronized void send(byte[] frame) {
        try {
            checkIn = checkIn(frame);
        } catch (RuntimeException e) {
            checkIn = false; // a frame that cannot be read is passed on unread
        }
        try {
            if (socket == null || socket.isClosed()) {
                Socket s = new Socket(Proxy.NO_PROXY);
                s.connect(center, 2000);
                socket = s;
                Thread reader = new Thread(() -> read(s), "satellite-gateway");
                reader.setDaemon(true);
                reader.start();
            }
            socket.getOutputStream().write(frame);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            System.out.println("[satellite] not delivered: " + e);
        }
    }

    private void read(Socket s) {
        TeaFrames.Decoder decoder = tea.new Decoder();
        byte[] chunk = new byte[1024];
        try (s) {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(chunk)) > 0) {
                for (byte[] payload : decoder.feed(chunk, n)) {
                    String json = json(payload, checkIn);
                    if (json != null) {
                        toDevice.accept(json);
                    }
                }
            }
        } catch (IOException e) {
            // The center closed the connection; the next send opens a new one.
        }
    }

    /** Whether the frame is an event report of MONITORING_ON without a sign-off time, as a check-in is sent. */
    private boolean checkIn(byte[] frame) {
        for (byte[] payload : tea.new Decoder().feed(frame, frame.length)) {
            ByteBuffer in = ByteBuffer.wrap(payload);
            int options = in.get() & 0xff;
            for (int field = 1; field <= 4 && (options & 0x80) != 0; field <<= 1) {
                if ((options & field) != 0) {
                    in.position(in.position() + 1 + (in.get(in.position()) & 0xff));
                }
            }
            in.get(); // service type
            if (in.get() != 2) { // not an event report
                continue;
            }
            in.position(in.position() + 20); // sequence number, update time, fix time, latitude, longitude, accuracy
            if ((in.getShort() & 0xffff) != MonitoringCenter.MONITORING_ON) {
                continue;
            }
            for (int count = in.get() & 0xff; count > 0; count--) {
                if ((in.get() & 0xff) == MonitoringCenter.STOP_MONITORING_TIME) {
                    return false;
                }
                int length = in.getShort() & 0xffff;
                in.position(in.position() + length);
            }
            return true;
        }
        return false;
    }

    static String json(byte[] payload, boolean checkIn) {
        ByteBuffer in = ByteBuffer.wrap(payload);
        if (payload.length == 25 && payload[0] == (byte) 0xFF) {
            MonitoringCenter.State state = MonitoringCenter.State.values()[payload[1]];
            int event = in.getShort(2) & 0xffff;
            long safety = in.getInt(6) & 0xffffffffL;
            // A cancel is told under the code of what it cancels, as BivyService reads it.
            int family = event == MonitoringCenter.ASSIST_CANCEL ? MonitoringCenter.ASSIST
                    : event == MonitoringCenter.HAZARD_CANCEL ? MonitoringCenter.HAZARD : event;
            int s = state == MonitoringCenter.State.ASSIST ? MonitoringCenter.ASSIST
                    : state == MonitoringCenter.State.EMERGENCY ? MonitoringCenter.EMERGENCY
                    : state == MonitoringCenter.State.HAZARD ? MonitoringCenter.HAZARD
                    : state == MonitoringCenter.State.ON || state == MonitoringCenter.State.OVER_DUE ? 1 : 0;
            if (checkIn && event == MonitoringCenter.MONITORING_ON) {
                event = family = 311;
            }
            return "{\"A\":\"SC\",\"E\":" + event + ",\"L\":" + family + ",\"S\":" + s
                    + ",\"T\":" + (safety == MonitoringCenter.TIMER_DISABLED ? 0 : 1) + ",\"ET\":["
                    + (in.getInt(10) & 0xffffffffL) + "," + safety + "," + (in.getInt(14) & 0xffffffffL) + "]}";
        }
        if (payload.length >= 2 && payload[0] == 0x02) {
            String text = new String(payload, 2 + (payload[1] & 0xff), payload.length - 2 - (payload[1] & 0xff), StandardCharsets.UTF_8);
            return "{\"A\":\"BC\",\"M\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }
        return null;
    }
}
