package com.application.aware.safetylink.core.communication;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.core.ConnectionStatus;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.CalAMP_EventBasic;
import com.application.aware.safetylink.core.calamp.CalAMP_EventReport;
import com.application.aware.safetylink.core.calamp.CalAMP_OptionsHeader;
import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.location.LocationPosition;
import com.application.aware.safetylink.core.mon.MonitorCenterConfigurationInformation;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.core.mon.MonitorCenterTextMessage;
import com.application.aware.safetylink.core.security.TEAPacket;
import com.application.aware.safetylink.core.security.TeaPacketCallback;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

/**
 * The monitoring-center link. startLink takes the connection string fetched after login:
 * <pre>
 * HostName=&lt;host name or address&gt;;Port=&lt;TCP port&gt;;SharedAccessKey=&lt;32 hex digits&gt;
 * </pre>
 * Parts are separated by ';', each is Key=Value; keys are case-insensitive, their order is free,
 * other keys (DeviceId, ...) are ignored. SharedAccessKey is the 128-bit TEA key.
 * <p>
 * Outbound: queueMessage puts a CalAMP_EventReport or CalAMP_GenericChangeInfo in the queue and
 * returns its sequence number as the message id. This thread builds each message (service type
 * 1), frames and encrypts it with TEAPacket and routes it through ConnectionSelector: over the
 * Communicator's TCP connection, or over the Bivy device when offline. The outcome is reported
 * with reportingTransmitResult(success, message id, text).
 * <p>
 * Inbound: every decoded payload starts with its ALONE_MESSAGE_TYPE byte; MONITOR_STATE (0xFF)
 * becomes a MonitorCenterState, CONFIGURATION_INFO (0x01) a MonitorCenterConfigurationInformation,
 * TEXT_MESSAGE (0x02) a MonitorCenterTextMessage, each reported with SignalService.
 * <p>
 * The constructor only stores its arguments, so an instance can also serve just to read
 * getLastLocation. A stopped link cannot be restarted: create a new instance.
 */
public class CommunicationsThread extends Thread implements TeaPacketCallback {
    private static final String TAG = "CommunicationsThread";
    /** Service type of every message: acknowledged request. */
    private static final int SERVICE_TYPE = 1;
    private static final int BUFFER_SIZE = 20000;

    private static volatile LocationPosition lastLocation;

    final Context applicationContext;
    final CommunicationsThreadCallback callback;
    /** The frame being routed; CommunicationsThreadConnectionCallback sends it. */
    volatile byte[] encodedBuffer;
    volatile Communicator mCommunicator;
    /** Message id of encodedBuffer. */
    volatile int currentMessageId;
    /** Set by the Communicator when encodedBuffer took the internet route. */
    volatile boolean sentOverInternet;

    private final DeviceUID deviceUID;
    private final LinkedBlockingQueue<CalAMP_EventBasic> outbound = new LinkedBlockingQueue<>();
    private final CommunicationsState state = new CommunicationsState();
    private CalAMP_OptionsHeader optionsHeader;
    private TEAPacket teaPacket;
    private volatile boolean stopped;
    /** Guards start and state changes (the Thread's own monitor is left to join). */
    private final Object lock = new Object();

    public CommunicationsThread(Context context, CommunicationsThreadCallback callback, DeviceUID deviceUID) {
        super(TAG);
        this.applicationContext = context.getApplicationContext();
        this.callback = callback;
        this.deviceUID = deviceUID;
    }

    /**
     * Parses the connection string, sets the TEA key and starts the link.
     *
     * @return false when the string is unusable (reported as STOPPED with the reason) or the link
     * was already started
     */
    public boolean startLink(String connectionString) {
        synchronized (lock) {
            if (mCommunicator != null || stopped) {
                return false;
            }
            return parseAndStart(connectionString);
        }
    }

    private boolean parseAndStart(String connectionString) {
        String host = null;
        int port = -1;
        byte[] key = null;
        for (String part : (connectionString == null ? "" : connectionString).split(";")) {
            int equals = part.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String name = part.substring(0, equals).trim().toLowerCase(Locale.ROOT);
            String value = part.substring(equals + 1).trim();
            if (name.equals("hostname")) {
                host = value;
            } else if (name.equals("port")) {
                try {
                    port = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    port = -1;
                }
            } else if (name.equals("sharedaccesskey")) {
                key = parseKey(value);
            }
        }
        if (host == null || host.isEmpty() || port <= 0 || port > 0xFFFF || key == null) {
            // Reported even though the status stays STOPPED, so the owner learns why.
            callback.reportingStatus(CommunicationsState.Status.STOPPED, "invalid connection string");
            return false;
        }
        TEAPacket.setKey(key);
        teaPacket = new TEAPacket(this);
        optionsHeader = new CalAMP_OptionsHeader(deviceUID.DeviceId, deviceUID.DeviceIdType, null);
        mCommunicator = new Communicator(host, port, this);
        mCommunicator.open();
        start();
        return true;
    }

    /**
     * 32 hex digits to 16 bytes; null for anything else.
     */
    private static byte[] parseKey(String hex) {
        if (hex.length() != 32) {
            return null;
        }
        byte[] key = new byte[16];
        for (int i = 0; i < 32; i++) {
            int digit = Character.digit(hex.charAt(i), 16);
            if (digit < 0) {
                return null;
            }
            key[i / 2] |= (byte) (i % 2 == 0 ? digit << 4 : digit);
        }
        return key;
    }

    /**
     * Closes the connection; messages still queued are reported as not sent.
     */
    public void stopLink() {
        stopped = true;
        interrupt();
        Communicator communicator = mCommunicator;
        if (communicator != null) {
            communicator.close();
        }
        CalAMP_EventBasic message;
        while ((message = outbound.poll()) != null) {
            callback.reportingTransmitResult(false, message.getSequenceNumber(), "monitoring-center link stopped");
        }
        updateStatus(CommunicationsState.Status.STOPPED, "stopped");
    }

    /**
     * Queues a message for the monitoring center.
     *
     * @return its message id (the sequence number, above 0), or -1 when the link is not running
     */
    public int queueMessage(CalAMP_EventBasic message) {
        if (stopped || mCommunicator == null) {
            return -1;
        }
        outbound.add(message);
        return message.getSequenceNumber();
    }

    /**
     * Keeps the latest fix for every instance (event reports carry it).
     */
    public static void setLastLocation(LocationPosition position) {
        lastLocation = position;
    }

    /**
     * The latest fix given to setLastLocation, else the system's last known GPS fix, else null.
     */
    public LocationPosition getLastLocation() {
        LocationPosition position = lastLocation;
        if (position != null) {
            return position;
        }
        try {
            LocationManager manager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
            Location known = manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return known == null ? null : new LocationPosition(known);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (!stopped) {
                CalAMP_EventBasic message = outbound.take();
                currentMessageId = message.getSequenceNumber();
                int length = message.buildMessage(SERVICE_TYPE, optionsHeader, buffer);
                try {
                    if (length <= 0) {
                        throw new IOException("message too large");
                    }
                    teaPacket.SendPacket(buffer, length);
                } catch (IOException e) {
                    callback.reportingTransmitResult(false, currentMessageId, e.getMessage());
                }
            }
        } catch (InterruptedException e) {
            Timber.tag(TAG).d("outbound queue stopped");
        }
    }

    /**
     * Routes one framed message. ConnectionSelector picks the route on the main looper; a marker
     * posted behind it tells when the frame has been handed over, so the next frame cannot
     * replace encodedBuffer too early. Over the internet the Communicator reports the result once
     * written; over Bivy it is reported here.
     */
    @Override
    public void TeapacketSendPacket(byte[] frame) throws IOException {
        encodedBuffer = frame;
        sentOverInternet = false;
        new ConnectionSelector().getConnectionSelector(applicationContext, new CommunicationsThreadConnectionCallback(this));
        CountDownLatch handedOver = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(handedOver::countDown);
        try {
            handedOver.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("monitoring-center link stopped");
        }
        if (sentOverInternet) {
            updateRoute(ConnectionStatus.INTERNET);
        } else {
            updateRoute(ConnectionStatus.BIVY);
            boolean sent = BivyConnection.getObject().isBivyConnected();
            callback.reportingTransmitResult(sent, currentMessageId, sent ? "Sent over Bivy" : "Bivy not connected");
        }
    }

    /**
     * Called on the Communicator's reader thread for every decoded inbound payload.
     */
    @Override
    public void TeapacketRcvdPacket(byte[] message) {
        if (message.length == 0) {
            return;
        }
        CalAMP_Constants.ALONE_MESSAGE_TYPE type = CalAMP_Constants.ALONE_MESSAGE_TYPE.getEnum(message[0] & 0xff);
        try {
            switch (type) {
                case MONITOR_STATE:
                    callback.SignalService(type, new MonitorCenterState(message, applicationContext));
                    break;
                case CONFIGURATION_INFO:
                    callback.SignalService(type, new MonitorCenterConfigurationInformation(message));
                    break;
                case TEXT_MESSAGE:
                    callback.SignalService(type, new MonitorCenterTextMessage(message));
                    break;
                default:
                    Timber.tag(TAG).w("unknown inbound message type %d", message[0] & 0xff);
                    break;
            }
        } catch (RuntimeException e) {
            // One bad message must not end the connection's reader.
            Timber.tag(TAG).e(e, "inbound %s not handled", type);
        }
    }

    /**
     * The REQUEST_STATE event report the Communicator writes after each connect.
     */
    byte[] encodeStateRequest() {
        CalAMP_EventReport request = new CalAMP_EventReport(
                CalAMP_Constants.ALONE_ACTION_TYPE.getEventCodeType(CalAMP_Constants.ALONE_ACTION_TYPE.REQUEST_STATE),
                getLastLocation(), null, applicationContext);
        byte[] buffer = new byte[BUFFER_SIZE];
        return teaPacket.EncodePacket(buffer, request.buildMessage(SERVICE_TYPE, optionsHeader, buffer));
    }

    void updateStatus(CommunicationsState.Status status, String statusMsg) {
        synchronized (lock) {
            if (state.status.getAndSet(status) != status) {
                callback.reportingStatus(status, statusMsg);
                callback.reportingState(new CommunicationsState(state));
            }
        }
    }

    private void updateRoute(ConnectionStatus route) {
        synchronized (lock) {
            if (state.connectionStatus.getAndSet(route) != route) {
                callback.reportingState(new CommunicationsState(state));
            }
        }
    }
}
