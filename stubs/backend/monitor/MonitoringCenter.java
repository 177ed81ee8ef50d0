// Stand-in monitoring center (not app code): plays the center at the far end of the app's
// monitoring-center link. JDK only.
//
//   java -cp <classes> backend.monitor.MonitoringCenter [port [keyHex]]
// port: backend.mc.port, else 20500; key: backend.mc.key, else "sharedAccessKey" of the seed file
// (backend.seed, else stubs/backend/seed.json), i.e. the key the REST stand-in hands out.
// Console: "list" prints the devices, "msg <mobileId> <text>" pushes an operator message,
// "disable <mobileId>" / "enable <mobileId>" disables the device's asset or enables it again.
// From tests in the same JVM: start(port, keyHex) / stop(), device(id), devices(),
// sendText(id, from, text), setDisabled(id, disabled), advanceClock(seconds).
//
// Listens on the loopback address. Every device message is answered with a 25-byte MONITOR_STATE
// naming its event code; a device that runs over its sign-off time, hazard timer or safety
// (check-in) timer is pushed an unsolicited OVER_DUE state (event 600) by a check every second.
package backend.monitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MonitoringCenter {
    public static final int DEFAULT_PORT = 20500;
    /**
     * Check-in limit sent to every device, in minutes (backend.mc.checkInLimit, else 60); the safety
     * timer runs this long after each check-in. Tests may set it.
     */
    public static volatile int checkInLimitMinutes = Integer.getInteger("backend.mc.checkInLimit", 60);
    /** Timer value meaning "disabled by the user" (2000-01-01). */
    public static final long TIMER_DISABLED = 946684800L;

    // Event codes (EVENT_CODE_TYPE) and parameter ids (DATA_TYPES) of the wire format.
    static final int ASSIST = 306, ASSIST_CANCEL = 307, POSITION_UPDATE = 310, MONITORING_ON = 312,
            MONITORING_OFF = 313, EMERGENCY = 407, EMERGENCY_CANCEL = 408, HAZARD = 410, HAZARD_CANCEL = 411,
            SAFETY_TIMER_CONTROL = 500, MONITOR_CHANGE = 600, REQUEST_STATE = 601;
    static final int MANUAL_LOCATION = 1, MONITOR_NOTE = 2, HAZARD_TIMER_DURATION = 4, STOP_MONITORING_TIME = 5;
    static final int ERROR_NONE = 0, ERROR_ACTION_REJECTED = 2;

    /** Monitoring states; the ordinal is the wire value of MONITOR_STATE byte 1. */
    public enum State { DISABLED, NOT_REGISTERED, OFF, ON, OVER_DUE, ASSIST, EMERGENCY, HAZARD }

    /** One device's state. Times are epoch seconds of the center's clock, 0 = not set. */
    public static final class Device {
        public final String mobileId;
        public State state = State.OFF;
        public long signOffTime;
        public long hazardExpiry;
        public long lastCheckIn;
        public boolean safetyTimerEnabled = true;
        /** The note and manual location of the device's last report, for the operator; null when none. */
        public String note, manualLocation;

        Device(String mobileId) {
            this.mobileId = mobileId;
        }

        /** 0 while off, TIMER_DISABLED when the user disabled it, else last check-in + limit. */
        public long safetyExpiry() {
            if (state == State.OFF || lastCheckIn == 0) {
                return 0;
            }
            return safetyTimerEnabled ? lastCheckIn + checkInLimitMinutes * 60L : TIMER_DISABLED;
        }

        Device copy() {
            Device d = new Device(mobileId);
            d.state = state;
            d.signOffTime = signOffTime;
            d.hazardExpiry = hazardExpiry;
            d.lastCheckIn = lastCheckIn;
            d.safetyTimerEnabled = safetyTimerEnabled;
            d.note = note;
            d.manualLocation = manualLocation;
            return d;
        }

        @Override
        public String toString() {
            return mobileId + " " + state + " signOff=" + signOffTime + " hazard=" + hazardExpiry
                    + " safety=" + safetyExpiry() + (safetyTimerEnabled ? "" : " (safety timer disabled)")
                    + (note != null ? " note=\"" + note + "\"" : "") + (manualLocation != null ? " location=\"" + manualLocation + "\"" : "");
        }
    }

    /** One device connection; frames are written whole. */
    private final class Link {
        final Socket socket;

        Link(Socket socket) {
            this.socket = socket;
        }

        synchronized boolean send(byte[] payload) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(tea.encode(payload));
                out.flush();
                return true;
            } catch (IOException e) {
                close(socket);
                return false;
            }
        }
    }

    private static volatile MonitoringCenter instance;

    private final TeaFrames tea;
    private final ServerSocket server;
    private final Thread acceptor;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "monitor-timers"));
    private final Map<String, Device> devices = new HashMap<>();
    /** Latest connection of each mobile id. */
    private final Map<String, Link> links = new HashMap<>();
    private final Set<Socket> sockets = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private long clockOffsetSeconds;

    private MonitoringCenter(int port, String keyHex) throws IOException {
        tea = new TeaFrames(keyHex);
        server = new ServerSocket();
        String host = System.getProperty("backend.mc.host");
        server.bind(new InetSocketAddress(host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host), port));
        acceptor = daemon(this::acceptLoop, "monitor-accept");
        acceptor.start();
        ticker.scheduleAtFixedRate(this::checkTimers, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Starts the center on the loopback address, or on {@code backend.mc.host} when set (a running
     * one is stopped first).
     *
     * @param port   TCP port, 0 for any free one
     * @param keyHex the 16-byte TEA key as 32 hex digits (SharedAccessKey of the connection string)
     * @return the port listened on
     */
    public static synchronized int start(int port, String keyHex) throws IOException {
        stop();
        instance = new MonitoringCenter(port, keyHex);
        log("listening on " + instance.server.getLocalSocketAddress());
        return instance.server.getLocalPort();
    }

    /** Closes the port and every connection and forgets all devices. */
    public static synchronized void stop() {
        MonitoringCenter center = instance;
        instance = null;
        if (center != null) {
            center.ticker.shutdownNow();
            close(center.server);
            try {
                center.acceptor.join(2000); // the port is free only once the blocked accept has returned
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            center.sockets.forEach(MonitoringCenter::close);
        }
    }

    /** A copy of the device's current state, or null when the center has not heard from it. */
    public static Device device(String mobileId) {
        MonitoringCenter center = running();
        synchronized (center) {
            Device d = center.devices.get(mobileId);
            return d == null ? null : d.copy();
        }
    }

    /** Mobile ids of every device heard from since start. */
    public static Set<String> devices() {
        MonitoringCenter center = running();
        synchronized (center) {
            return new TreeSet<>(center.devices.keySet());
        }
    }

    /**
     * Pushes an operator text message (TEXT_MESSAGE) to the device's latest connection.
     *
     * @return false when the device is not connected or the write failed
     */
    public static boolean sendText(String mobileId, String from, String text) {
        MonitoringCenter center = running();
        Link link;
        synchronized (center) {
            link = center.links.get(mobileId);
        }
        byte[] sender = from.getBytes(StandardCharsets.UTF_8);
        sender = Arrays.copyOf(sender, Math.min(sender.length, 255));
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer payload = ByteBuffer.allocate(2 + sender.length + body.length)
                .put((byte) 0x02).put((byte) sender.length).put(sender).put(body);
        boolean sent = link != null && link.send(payload.array());
        log(mobileId + " <- text from " + from + (sent ? "" : " NOT SENT (not connected)"));
        return sent;
    }

    /**
     * The operator disables the device's asset (it is told DISABLED, and its actions are rejected
     * until then) or enables it again (OFF, timers cleared).
     *
     * @return false when the center has not heard from the device or could not tell it
     */
    public static boolean setDisabled(String mobileId, boolean disabled) {
        MonitoringCenter center = running();
        Link link;
        byte[] push;
        synchronized (center) {
            Device d = center.devices.get(mobileId);
            if (d == null) {
                return false;
            }
            d.state = disabled ? State.DISABLED : State.OFF;
            d.signOffTime = d.hazardExpiry = d.lastCheckIn = 0;
            link = center.links.get(mobileId);
            push = stateMessage(d, MONITOR_CHANGE, ERROR_NONE);
        }
        log(mobileId + (disabled ? " disabled" : " enabled"));
        return link != null && link.send(push);
    }

    /** Moves the center's clock forward (for tests) and checks the timers at once. */
    public static void advanceClock(long seconds) {
        MonitoringCenter center = running();
        synchronized (center) {
            center.clockOffsetSeconds += seconds;
        }
        center.checkTimers();
    }

    private static MonitoringCenter running() {
        MonitoringCenter center = instance;
        if (center == null) {
            throw new IllegalStateException("monitoring center not started");
        }
        return center;
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                sockets.add(socket);
                daemon(() -> serve(socket), "monitor-device").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Link link = new Link(socket);
        TeaFrames.Decoder decoder = tea.new Decoder();
        try {
            InputStream in = socket.getInputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                for (byte[] payload : decoder.feed(chunk, n)) {
                    handle(payload, link);
                }
            }
        } catch (IOException e) {
            // Connection closed or broken: the device reconnects by itself.
        }
        close(socket);
        sockets.remove(socket);
        synchronized (this) {
            links.values().remove(link);
        }
    }

    /** Decodes one device message, applies it and answers with the device's state. */
    private void handle(byte[] payload, Link link) {
        byte[] answer;
        synchronized (this) {
            try {
                ByteBuffer in = ByteBuffer.wrap(payload);
                int options = in.get() & 0xff;
                String mobileId = null;
                if ((options & 0x80) != 0) {
                    mobileId = (options & 0x01) != 0 ? bcd(field(in)) : null;
                    if ((options & 0x02) != 0) {
                        field(in);
                    }
                    if ((options & 0x04) != 0) {
                        field(in);
                    }
                }
                if (mobileId == null) {
                    log("message without mobile id ignored");
                    return;
                }
                links.put(mobileId, link);
                Device d = devices.computeIfAbsent(mobileId, Device::new);
                in.get(); // service type
                int messageType = in.get() & 0xff;
                in.getShort(); // sequence number
                in.getInt(); // update time
                int code;
                int error = ERROR_NONE;
                if (messageType == 9) { // generic change info
                    int changeType = in.get() & 0xff;
                    byte[] value = field(in);
                    code = SAFETY_TIMER_CONTROL;
                    if (changeType == 1 && value.length == 1 && d.state != State.DISABLED) {
                        d.safetyTimerEnabled = value[0] != 0;
                        d.lastCheckIn = now();
                    } else {
                        error = ERROR_ACTION_REJECTED;
                    }
                } else if (messageType == 2) { // event report
                    in.position(in.position() + 14); // fix time, latitude, longitude, accuracy
                    code = in.getShort() & 0xffff;
                    Map<Integer, byte[]> params = new HashMap<>();
                    for (int count = in.get() & 0xff; count > 0; count--) {
                        int id = in.get() & 0xff;
                        byte[] value = new byte[in.getShort() & 0xffff];
                        in.get(value);
                        params.put(id, value);
                    }
                    d.note = params.containsKey(MONITOR_NOTE) ? new String(params.get(MONITOR_NOTE), StandardCharsets.UTF_8) : null;
                    d.manualLocation = params.containsKey(MANUAL_LOCATION)
                            ? new String(params.get(MANUAL_LOCATION), StandardCharsets.UTF_8) : null;
                    error = d.state == State.DISABLED && code != REQUEST_STATE ? ERROR_ACTION_REJECTED : apply(d, code, params);
                } else {
                    log(mobileId + ": message type " + messageType + " ignored");
                    return;
                }
                log(mobileId + " -> " + code + (error == ERROR_NONE ? "" : " rejected") + ": " + d);
                answer = stateMessage(d, code, error);
            } catch (BufferUnderflowException e) {
                log("truncated message ignored");
                return;
            }
        }
        link.send(answer);
    }

    /** Applies an event report; returns the error code of the answer. */
    private int apply(Device d, int code, Map<Integer, byte[]> params) {
        long now = now();
        switch (code) {
            case MONITORING_ON: { // sign-on (with sign-off time), change of sign-off time, or check-in
                byte[] stop = params.get(STOP_MONITORING_TIME);
                if (stop != null && stop.length == 4) {
                    d.signOffTime = ByteBuffer.wrap(stop).getInt() & 0xffffffffL;
                } else if (d.state == State.OFF) {
                    d.signOffTime = 0;
                }
                if (d.hazardExpiry != 0 && d.hazardExpiry <= now) {
                    d.hazardExpiry = 0; // an overdue hazard timer is answered by the check-in
                }
                if (d.state == State.OFF || d.state == State.OVER_DUE) {
                    d.state = State.ON;
                }
                d.lastCheckIn = now;
                return ERROR_NONE;
            }
            case MONITORING_OFF:
                d.state = State.OFF;
                d.signOffTime = d.hazardExpiry = d.lastCheckIn = 0;
                return ERROR_NONE;
            case ASSIST:
                d.state = State.ASSIST;
                return ERROR_NONE;
            case EMERGENCY:
                d.state = State.EMERGENCY;
                return ERROR_NONE;
            case HAZARD: {
                byte[] minutes = params.get(HAZARD_TIMER_DURATION);
                int duration = minutes != null && minutes.length == 4 ? ByteBuffer.wrap(minutes).getInt() : 0;
                d.hazardExpiry = duration > 0 ? now + duration * 60L : 0;
                d.state = State.HAZARD;
                return ERROR_NONE;
            }
            case ASSIST_CANCEL:
            case EMERGENCY_CANCEL:
            case HAZARD_CANCEL:
                if (code == HAZARD_CANCEL) {
                    d.hazardExpiry = 0;
                }
                if (d.state == (code == ASSIST_CANCEL ? State.ASSIST : code == EMERGENCY_CANCEL ? State.EMERGENCY : State.HAZARD)
                        || (code == HAZARD_CANCEL && d.state == State.OVER_DUE)) {
                    d.state = State.ON;
                }
                return ERROR_NONE;
            case POSITION_UPDATE:
            case REQUEST_STATE:
                return ERROR_NONE;
            default:
                return ERROR_ACTION_REJECTED;
        }
    }

    /** Puts every on-duty device whose timer ran out into OVER_DUE and tells it. */
    private void checkTimers() {
        Map<Link, byte[]> pushes = new HashMap<>();
        synchronized (this) {
            long now = now();
            for (Device d : devices.values()) {
                if ((d.state == State.ON || d.state == State.HAZARD)
                        && (expired(d.signOffTime, now) || expired(d.hazardExpiry, now) || expired(d.safetyExpiry(), now))) {
                    d.state = State.OVER_DUE;
                    log(d.mobileId + " OVERDUE: " + d);
                    Link link = links.get(d.mobileId);
                    if (link != null) {
                        pushes.put(link, stateMessage(d, MONITOR_CHANGE, ERROR_NONE));
                    }
                }
            }
        }
        pushes.forEach(Link::send);
    }

    private static boolean expired(long time, long now) {
        return time > TIMER_DISABLED && time <= now;
    }

    /** The 25-byte MONITOR_STATE answer. */
    private static byte[] stateMessage(Device d, int eventCode, int error) {
        return ByteBuffer.allocate(25)
                .put((byte) 0xFF)
                .put((byte) d.state.ordinal())
                .putShort((short) eventCode)
                .putShort((short) checkInLimitMinutes)
                .putInt((int) d.safetyExpiry())
                .putInt((int) d.hazardExpiry)
                .putInt((int) d.signOffTime)
                .put((byte) 0) // monitorAccepts: a normal reply
                .putInt(0) // DORS timer: not used
                .putShort((short) error)
                .array();
    }

    private static byte[] field(ByteBuffer in) {
        byte[] value = new byte[in.get() & 0xff];
        in.get(value);
        return value;
    }

    /** Packed BCD, high nibble first; a trailing 0xF nibble is filler. */
    private static String bcd(byte[] packed) {
        StringBuilder id = new StringBuilder();
        for (byte b : packed) {
            id.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        if (id.length() > 0 && id.charAt(id.length() - 1) == 'F') {
            id.setLength(id.length() - 1);
        }
        return id.toString();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    private static void log(String text) {
        System.out.println("[monitor] " + text);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.mc.port", DEFAULT_PORT);
        String key = args.length > 1 ? args[1] : System.getProperty("backend.mc.key");
        if (key == null) {
            String seed = Files.readString(Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json")));
            Matcher m = Pattern.compile("\"sharedAccessKey\"\\s*:\\s*\"([0-9a-fA-F]{32})\"").matcher(seed);
            if (!m.find()) {
                throw new IllegalArgumentException("no sharedAccessKey in the seed file: give the key as second argument");
            }
            key = m.group(1);
        }
        start(port, key);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].equals("list")) {
                devices().forEach(id -> log(device(id).toString()));
            } else if (words[0].equals("msg") && words.length == 3) {
                sendText(words[1], "Operator", words[2]);
            } else if ((words[0].equals("disable") || words[0].equals("enable")) && words.length == 2) {
                setDisabled(words[1], words[0].equals("disable"));
            } else if (!words[0].isEmpty()) {
                log("commands: list | msg <mobileId> <text> | disable <mobileId> | enable <mobileId>");
            }
        }
        Thread.sleep(Long.MAX_VALUE); // stdin closed: keep serving
    }
}
