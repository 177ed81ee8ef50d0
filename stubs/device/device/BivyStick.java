// Stand-in Bivy Stick (not app code): plays a "Bivystick2" satellite messenger at the
// android.bluetooth level under Robolectric, so the SDK in com.syrolix.bivy.bluetooth, the Nordic
// libraries and the app run unchanged.
//
// It advertises through Robolectric's ShadowBluetoothLeScanner while it is on and not connected,
// answers connectGatt through ShadowBluetoothDevice's connection interceptor with a GATT peer
// (battery 0x2A19, custom write and notify characteristics, 0x2902 descriptors) whose callbacks
// reach the app on the main looper, as a real connection's do, and speaks the V2 protocol with the
// byte values of BivyStickMessages.kt: IMEI, last signal, battery reads and notifications,
// SEND_MESSAGE (kept as sent over satellite) and inbound messages through 0x84 / 0x05 / 0x85.
//
// The phone side needs what a real phone has: Bluetooth on, the BLE feature and BLUETOOTH_CONNECT
// granted (Robolectric starts with none of them). From a Robolectric test or runner, after the
// application is created:
//   BivyStick.install();            // on, with default IMEI, battery and signal
//   BivyStick.setOn(false|true);    // off drops the link (link loss) and stops advertising
//   BivyStick.setImei(s); setBattery(percent); setSignal(bars 0-5);
//   BivyStick.deliver(json);        // a monitoring-center message received over satellite
//   BivyStick.sentMessages();       // TEA-encoded CalAMP payloads sent over satellite
//   BivyStick.setOnSent(consumer);  // also hands each of them on, on the main looper
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.syrolix.bivy.bluetooth.BivyStickVersion;
import com.syrolix.bivy.bluetooth.GetMessages;
import com.syrolix.bivy.bluetooth.ResponseMessages;
import com.syrolix.bivy.bluetooth.SendMessages;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public final class BivyStick {

    public static final String NAME = BivyStickVersion.BIVY_STICK_V2.getVersionName();
    public static final String ADDRESS = "C4:4F:33:B1:57:02";

    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
    private static final UUID CUSTOM_SERVICE = UUID.fromString("6A7C1900-9D85-4C27-B811-4F4EF0BA1B56");
    private static final UUID CUSTOM_WRITE = UUID.fromString("6A7C1902-9D85-4C27-B811-4F4EF0BA1B56");
    private static final UUID CUSTOM_NOTIFY = UUID.fromString("6A7C1901-9D85-4C27-B811-4F4EF0BA1B56");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /** Frame start byte, both ways: [0x96][length LE16][type][body]. */
    private static final byte FRAME = (byte) 0x96;
    /** Notifications carry at most this many bytes (default MTU 23 less 3). */
    private static final int PACKET = 20;
    /** Message types inside SEND_MESSAGE and inbound-message payloads: [type][apiId LE64][data]. */
    private static final byte API_DATA_SEND = (byte) 0x9A;
    private static final byte API_DATA_RECEIVE = (byte) 0x45;
    /** The SDK drops inbound messages of 512 bytes or more. */
    private static final int MAX_INBOUND = 511;
    /** Disconnection status the stack reports when the peer goes away (link loss). */
    private static final int GATT_CONN_TIMEOUT = 8;

    private static Handler main;
    private static ScanResult advert;
    private static Peer link;
    private static volatile boolean on;
    private static volatile String imei;
    private static volatile int battery;
    private static volatile int signal;
    private static long apiId;
    private static Consumer<byte[]> onSent;
    private static final List<byte[]> sent = new ArrayList<>();
    private static final Deque<byte[]> inbound = new ArrayDeque<>();

    private BivyStick() {
    }

    /**
     * Puts a switched-on stick within reach of the phone: IMEI 300434060000010, battery 85 %,
     * signal 4 bars, nothing sent or waiting. Call once per test, after the application exists.
     */
    public static synchronized void install() {
        main = new Handler(Looper.getMainLooper());
        link = null;
        on = true;
        imei = "300434060000010";
        battery = 85;
        signal = 4;
        apiId = 0;
        onSent = null;
        sent.clear();
        inbound.clear();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(gatt -> link = new Peer(gatt));
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer record = ByteBuffer.allocate(5 + name.length);
        // Flags (LE general discoverable, no BR/EDR), then the complete local name.
        record.put((byte) 2).put((byte) 0x01).put((byte) 0x06).put((byte) (1 + name.length)).put((byte) 0x09).put(name);
        advert = new ScanResult(device, ScanRecord.parseFromBytes(record.array()), -60, SystemClock.elapsedRealtimeNanos());
        advertise(true);
    }

    /**
     * Switches the stick on or off. Off ends a connection as a link loss and stops advertising;
     * on advertises again and completes a connection the phone is still waiting for (auto-connect).
     */
    public static synchronized void setOn(boolean value) {
        on = value;
        Peer peer = link;
        if (peer != null) {
            main.post(peer::follow);
        }
        advertise(value && (peer == null || !peer.up));
    }

    public static synchronized void setImei(String value) {
        imei = value;
    }

    /** Battery charge in percent; a connected phone that enabled notifications hears of it. */
    public static synchronized void setBattery(int percent) {
        battery = percent;
        Peer peer = link;
        if (peer != null) {
            main.post(() -> {
                peer.battery.setValue(new byte[] {(byte) percent});
                peer.notifyApp(peer.battery, new byte[] {(byte) percent});
            });
        }
    }

    /** Satellite signal in bars (0-5), answered to the next GET_LAST_SIGNAL. */
    public static synchronized void setSignal(int bars) {
        signal = bars;
    }

    /**
     * A monitoring-center message (JSON in the formats BivyService parses) received over satellite:
     * queued in the stick and announced with MESSAGE_BUFFER_INFO once the phone listens.
     */
    public static synchronized void deliver(String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        if (9 + text.length > MAX_INBOUND) {
            throw new IllegalArgumentException("message too long for the SDK: " + text.length + " bytes");
        }
        inbound.add(ByteBuffer.allocate(9 + text.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(API_DATA_RECEIVE).putLong(apiId).put(text).array());
        Peer peer = link;
        if (peer != null) {
            main.post(peer::announce);
        }
    }

    /** The TEA-encoded CalAMP payloads sent over satellite so far, oldest first. */
    public static synchronized List<byte[]> sentMessages() {
        return Collections.unmodifiableList(new ArrayList<>(sent));
    }

    /** The API id of the last message sent; inbound messages are addressed with it. */
    public static synchronized long apiId() {
        return apiId;
    }

    /** Also hands each payload sent over satellite to the consumer (on the main looper). */
    public static synchronized void setOnSent(Consumer<byte[]> consumer) {
        onSent = consumer;
    }

    /** Keeps the advertisement in the scanner's results while it should be heard, and tells running scans. */
    private static void advertise(boolean heard) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        Set<ScanResult> results = ReflectionHelpers.getField(shadow, "scanResults");
        if (!heard) {
            results.remove(advert);
            return;
        }
        if (results.contains(advert)) {
            return;
        }
        shadow.addScanResult(advert);
        ScanResult result = advert;
        for (ShadowBluetoothLeScanner.ScanParams scan : shadow.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                    || scan.scanFilters().stream().anyMatch(filter -> filter.matches(result)))) {
                main.post(() -> {
                    if (shadow.getScanCallbacks().contains(callback)) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                });
            }
        }
    }

    /** Keeps a SEND_MESSAGE payload [0x9A][apiId LE64][data] as sent, and hands its data on. */
    private static void sentOverSatellite(byte[] payload) {
        byte[] data = payload;
        Consumer<byte[]> consumer;
        synchronized (BivyStick.class) {
            if (payload.length >= 9 && payload[0] == API_DATA_SEND) {
                apiId = ByteBuffer.wrap(payload, 1, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
                data = Arrays.copyOfRange(payload, 9, payload.length);
            }
            sent.add(data);
            consumer = onSent;
        }
        if (consumer != null) {
            consumer.accept(data);
        }
    }

    private static synchronized byte[] nextInbound() {
        return inbound.poll();
    }

    private static synchronized int pendingInbound() {
        return inbound.size();
    }

    /**
     * One GATT connection: wraps the callback the phone gave connectGatt, sees what the phone
     * writes, reads and subscribes to, and passes every callback on through the main looper.
     */
    private static final class Peer extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic battery;
        final BluetoothGattCharacteristic write;
        final BluetoothGattCharacteristic notify;
        /** Whether the phone has been told it is connected. */
        boolean up;
        boolean batteryNotifying;
        boolean notifying;
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        private int frameLength;

        Peer(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            battery = characteristic(batteryService, BATTERY_LEVEL,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            battery.setValue(new byte[] {(byte) BivyStick.battery});
            BluetoothGattService custom = new BluetoothGattService(CUSTOM_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            write = characteristic(custom, CUSTOM_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
            notify = characteristic(custom, CUSTOM_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            shadow.addDiscoverableService(batteryService);
            shadow.addDiscoverableService(custom);
            shadow.allowCharacteristicNotification(battery);
            shadow.allowCharacteristicNotification(notify);
            main.post(this::follow);
        }

        /** Connects or drops the link to match the switch, unless the phone has closed it. */
        void follow() {
            if (shadow.isClosed() || up == on) {
                return;
            }
            if (on) {
                shadow.notifyConnection(ADDRESS);
            } else {
                shadow.notifyDisconnection(ADDRESS);
            }
        }

        private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(characteristic);
            return characteristic;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            boolean connected = state == BluetoothProfile.STATE_CONNECTED;
            if (connected && !on) {
                // An auto-connect attempt: it completes when the stick is switched on again.
                return;
            }
            if (connected == up) {
                return;
            }
            up = connected;
            int reported = connected || on ? status : GATT_CONN_TIMEOUT;
            if (!connected) {
                batteryNotifying = false;
                notifying = false;
                frame.reset();
            }
            main.post(() -> app.onConnectionStateChange(g, reported, state));
            synchronized (BivyStick.class) {
                advertise(on && !connected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            main.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            main.post(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            main.post(() -> app.onCharacteristicWrite(g, c, status));
            if (c == write) {
                main.post(() -> received(value));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean enabled = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (d.getCharacteristic() == battery) {
                batteryNotifying = enabled;
            } else if (d.getCharacteristic() == notify) {
                notifying = enabled;
            }
            main.post(() -> app.onDescriptorWrite(g, d, status));
            if (d.getCharacteristic() == notify) {
                main.post(this::announce);
            }
        }

        /** Reassembles a command from 20-byte writes by its header length; bytes past it are padding. */
        private void received(byte[] chunk) {
            if (frame.size() == 0) {
                if (chunk.length < 3 || chunk[0] != FRAME) {
                    return;
                }
                frameLength = 3 + ((chunk[1] & 0xFF) | (chunk[2] & 0xFF) << 8);
            }
            frame.write(chunk, 0, Math.min(chunk.length, frameLength - frame.size()));
            if (frame.size() < frameLength) {
                return;
            }
            byte[] body = Arrays.copyOfRange(frame.toByteArray(), 3, frameLength);
            frame.reset();
            if (body.length > 0) {
                command(body);
            }
        }

        private void command(byte[] body) {
            byte type = body[0];
            if (type == GetMessages.GET_MODEM_IMEI.getValue()) {
                respond(ResponseMessages.RESPONSE_MODEM_IMEI.getValue(), imei.getBytes(StandardCharsets.US_ASCII));
            } else if (type == GetMessages.GET_LAST_SIGNAL.getValue()) {
                respond(ResponseMessages.RESPONSE_SAT_SIGNAL.getValue(), new byte[] {(byte) signal});
            } else if (type == GetMessages.GET_QUEUED_MESSAGE.getValue()) {
                byte[] message = nextInbound();
                if (message == null) {
                    message = new byte[0];
                }
                respond(ResponseMessages.RESPONSE_INBOUND_MESSAGE.getValue(), ByteBuffer.allocate(2 + message.length)
                        .order(ByteOrder.LITTLE_ENDIAN).putShort((short) message.length).put(message).array());
            } else if (type == SendMessages.SEND_MESSAGE.getValue() && body.length >= 3) {
                int length = (body[1] & 0xFF) | (body[2] & 0xFF) << 8;
                sentOverSatellite(Arrays.copyOfRange(body, 3, Math.min(body.length, 3 + length)));
                bufferInfo();
            }
        }

        /** Tells the phone how many inbound messages wait, when there are some and it listens. */
        void announce() {
            if (up && notifying && pendingInbound() > 0) {
                bufferInfo();
            }
        }

        /** MESSAGE_BUFFER_INFO: [pending inbound LE32][pending outbound LE32][info LE32]; nothing waits to go out. */
        private void bufferInfo() {
            respond(ResponseMessages.RESPONSE_MESSAGE_BUFFER_INFO.getValue(), ByteBuffer.allocate(12)
                    .order(ByteOrder.LITTLE_ENDIAN).putInt(pendingInbound()).putInt(0).putInt(0).array());
        }

        /** Sends [0x96][length LE16][type][body] on the notify characteristic in 20-byte packets. */
        private void respond(byte type, byte[] body) {
            byte[] message = ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                    .put(FRAME).putShort((short) (1 + body.length)).put(type).put(body).array();
            for (int offset = 0; offset < message.length; offset += PACKET) {
                notifyApp(notify, Arrays.copyOfRange(message, offset, Math.min(message.length, offset + PACKET)));
            }
        }

        void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
            main.post(() -> {
                if (!up || (c == notify ? !notifying : !batteryNotifying)) {
                    return;
                }
                c.setValue(value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    app.onCharacteristicChanged(gatt, c, value);
                } else {
                    app.onCharacteristicChanged(gatt, c);
                }
            });
        }
    }
}
