/*
 * Connects the app to a BIVY device through the BivystickAppSDK singleton. One shared instance,
 * obtained from getObject, forwards SDK connection, signal, battery and incoming-data events to
 * whichever app callbacks are set. It also turns app events into encoded packets sent on an API
 * data channel. Each packet builder creates a CalAMP event or change-info message, writes it into
 * a 20000-byte buffer and encodes it with a fresh TEAPacket; the send methods then pick an app id
 * from the stored platform name. initializeBivySDK must run before SDK events can reach the app
 * callbacks, and it also starts a background loop that calls the SDK update every minute.
 */
package com.application.aware.safetylink.bivy.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.bivy.app.callbacks.BivyAppBatteryLevelCallback;
import com.application.aware.safetylink.bivy.app.callbacks.BivyAppConnectionCallback;
import com.application.aware.safetylink.bivy.app.callbacks.BivyAppDataReceiveCallback;
import com.application.aware.safetylink.bivy.app.callbacks.BivyAppSignalStrengthCallback;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.CalAMP_EventReport;
import com.application.aware.safetylink.core.calamp.CalAMP_GenericChangeInfo;
import com.application.aware.safetylink.core.calamp.CalAMP_OptionsHeader;
import com.application.aware.safetylink.core.calamp.ParameterPair;
import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.communication.CommunicationsState;
import com.application.aware.safetylink.core.communication.CommunicationsThread;
import com.application.aware.safetylink.core.communication.CommunicationsThreadCallback;
import com.application.aware.safetylink.core.location.LocationPosition;
import com.application.aware.safetylink.core.security.TEAPacket;
import com.application.aware.safetylink.core.security.TeaPacketCallback;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.syrolix.bivy.bluetooth.BivyStickState;
import com.syrolix.bivy.bluetooth.BivyStickVersion;
import com.syrolix.bivy.bluetooth.BivystickAppSDK;
import com.syrolix.bivy.bluetooth.BlueToothConnection;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public class BivyConnection implements CommunicationsThreadCallback, TeaPacketCallback  {

    // Placeholder app ids for the Bivystick API data channel
    private static final long APP_ID_PRODUCTION = 1L;
    private static final long APP_ID_STAGING = 2L;
    private static final long APP_ID_TEST = 3L;

    /**
     * Single shared instance, created lazily by getObject; the constructor is private.
     */
    private static BivyConnection connection = null;
    private Handler handler;
    private String strImei = null;
    private HandlerThread handlerThread;
    private Runnable runnable;
    /**
     * Static and replaced by every packet build or sendData call, so it refers to the TEAPacket of
     * the latest build.
     */
    private static TEAPacket teaPacket;
    private static boolean isBivyTimersStart = false;

    /**
     * Filled by BivyConnection_MembersInjector; getObject itself performs no injection.
     */
    @Inject
    @Named("user_data")
    public SharedPreferences sharedPreferences;

    @Inject
    public ConfigurationRepository configRepo;

    /**
     * These callback fields are read each time an SDK event arrives, so setting or replacing them
     * after initializeBivySDK takes effect for later events. A null field drops that event.
     */
    private BivyAppConnectionCallback connectionCallback = null;
    private BivyAppSignalStrengthCallback signalStrengthCallback = null;
    private BivyAppBatteryLevelCallback batteryLevelCallback = null;
    private BivyAppDataReceiveCallback dataReceiveCallback = null;


    /**
     * The first call creates the instance; later calls return the same one.
     */
    public static BivyConnection getObject() {
        if (connection == null) {
            connection = new BivyConnection();
        }
        return connection;
    }

    private BivyConnection() {
    }

    public void setConnectionCallback(BivyAppConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void setSignalStrengthCallback(BivyAppSignalStrengthCallback signalStrengthCallback) {
        this.signalStrengthCallback = signalStrengthCallback;
    }

    public void setBivyAppBatteryLevelCallback(BivyAppBatteryLevelCallback batteryLevelCallback) {
        this.batteryLevelCallback = batteryLevelCallback;
    }

    public void setBivyAppDataReceiveCallback(BivyAppDataReceiveCallback dataReceiveCallback) {
        this.dataReceiveCallback = dataReceiveCallback;
    }

    public boolean isBivyConnected() {
        return BivystickAppSDK.INSTANCE.isConnected();
    }

    public void connectBivy() {
        BivystickAppSDK.INSTANCE.connect(null);
    }

    public void disconnectBivy() {
        BivystickAppSDK.INSTANCE.disconnect();
    }

    /**
     * Builds, encodes and sends one action event. It first asks the SDK to connect, maps the
     * action to its event code, takes the last known location from a new CommunicationsThread, and
     * puts this device's id in the options header. If buildMessage reports no bytes, nothing is
     * sent and false is returned; otherwise the SDK's send result is returned.
     */
    public boolean sendData(Context context, CalAMP_Constants.ALONE_ACTION_TYPE action, List<ParameterPair> paramList, BivyAppDataReceiveCallback dataReceiveCallback) {
        teaPacket = new TEAPacket(this);
        BivystickAppSDK.INSTANCE.connect(null);
        boolean bivySent = false;
        CommunicationsThread commThread = new CommunicationsThread(context, this, new DeviceUID(context));
        CalAMP_EventReport eventType;
        eventType = new CalAMP_EventReport(CalAMP_Constants.ALONE_ACTION_TYPE.getEventCodeType(action), commThread.getLastLocation(), paramList, context);
        DeviceUID device = new DeviceUID(context);
        CalAMP_OptionsHeader messageOption = new CalAMP_OptionsHeader(device.DeviceId, device.DeviceIdType, null);
        eventType.getSequenceNumber();
        byte[] buf = new byte[20000];
        int msgSize = eventType.buildMessage(1, messageOption, buf);
        if (msgSize > 0) {
            //Encode
            byte[] encPacket = teaPacket.EncodePacket(buf, msgSize);

            // Send APP data in custom APP ID
            String platform = context.getSharedPreferences("com.application.aware.safetylink.auth.user_data", Context.MODE_PRIVATE).getString("platform", "");
            // The first match wins: "platform" or "cdn2" gives production; then "staging" in any
            // letter case gives staging; then "test", "demo" or "usa1" gives test. No match leaves
            // 0. For example, "Staging-x" gives 2, "test-platform" gives 1 because the production
            // check comes first, and an unset platform ("") gives 0.
            long appId = 0;
            if(platform.contains("platform") || platform.contains("cdn2")){
                appId = APP_ID_PRODUCTION;
            }else if(platform.toLowerCase(Locale.ROOT).contains("staging")){
                appId = APP_ID_STAGING;
            }else if(platform.contains("test") || platform.contains("demo") || platform.contains("usa1")){
                appId = APP_ID_TEST;
            }
            Log.e("appid",""+appId);
            bivySent = BivystickAppSDK.INSTANCE.sendAPIDataMessage(appId, encPacket, encPacket.length);
        }
        return bivySent;
    }

    /**
     * Sends an already encoded packet, using the same app id rules as the action variant, and
     * returns the SDK's result. The packet goes out as given, including a zero-length one from a
     * builder whose message came out empty.
     */
    public boolean sendData(Context context, byte[] packet){
        String platform = context.getSharedPreferences("com.application.aware.safetylink.auth.user_data", Context.MODE_PRIVATE).getString("platform", "");
        long appId = 0;
        if(platform.contains("platform") || platform.contains("cdn2")){
            appId = APP_ID_PRODUCTION;
        }else if(platform.toLowerCase(Locale.ROOT).contains("staging")){
            appId = APP_ID_STAGING;
        }else if(platform.contains("test") || platform.contains("demo") || platform.contains("usa1")){
            appId = APP_ID_TEST;
        }
        Log.e("appid",""+appId);
        return BivystickAppSDK.INSTANCE.sendAPIDataMessage(appId, packet, packet.length);
    }

    /**
     * Builds a position-update packet for lastLocation and sends it; the send result is not passed
     * back to the caller.
     */
    public void sendBivyLocationData(Context context, LocationPosition lastLocation){
        byte [] packet = getObject().getBivyLocationData(context,lastLocation);
        sendData(context, packet);
    }

    /**
     * Builds a POSITION_UPDATE event for the given position with no parameters. Returns an empty
     * array when buildMessage yields no bytes, so callers can test the length.
     */
    public byte[] getBivyLocationData(Context context, LocationPosition position){
        teaPacket = new TEAPacket(this);
        new CommunicationsThread(context, this, new DeviceUID(context));
        CalAMP_EventReport eventType;
        eventType = new CalAMP_EventReport(CalAMP_Constants.EVENT_CODE_TYPE.POSITION_UPDATE,
                                position,
                            null, context);
        DeviceUID device = new DeviceUID(context);
        CalAMP_OptionsHeader messageOption = new CalAMP_OptionsHeader(device.DeviceId, device.DeviceIdType, null);
        eventType.getSequenceNumber();
        byte[] buf = new byte[20000];
        byte[] encPacket = new byte[0];
        int msgSize = eventType.buildMessage(1, messageOption, buf);
        if (msgSize > 0) {
            //Encode
            encPacket = teaPacket.EncodePacket(buf, msgSize);
        }
        return encPacket;
    }

    /**
     * Builds and encodes an action event the same way as the sending variant of sendData, but
     * returns the packet instead of sending it and does not ask the SDK to connect. Returns an
     * empty array when nothing was built.
     */
    public byte[] getBivySendData(Context context, CalAMP_Constants.ALONE_ACTION_TYPE action, List<ParameterPair> paramList){
        teaPacket = new TEAPacket(this);
        CommunicationsThread commThread = new CommunicationsThread(context, this, new DeviceUID(context));
        CalAMP_EventReport eventType = new CalAMP_EventReport(CalAMP_Constants.ALONE_ACTION_TYPE.getEventCodeType(action), commThread.getLastLocation(), paramList, context);
        DeviceUID device = new DeviceUID(context);
        CalAMP_OptionsHeader messageOption = new CalAMP_OptionsHeader(device.DeviceId, device.DeviceIdType, null);
        eventType.getSequenceNumber();
        byte[] buf = new byte[20000];
        byte[] encPacket = new byte[0];
        int msgSize = eventType.buildMessage(1, messageOption, buf);
        if (msgSize > 0) {
            //Encode
            encPacket = teaPacket.EncodePacket(buf, msgSize);
        }
        return encPacket;
    }

    /**
     * Sends the safety-timer control packet. Only when the SDK accepts it does this broadcast a
     * local "bivy" intent with action SENDING_SUCCESSFUL and previousAction set to
     * ENABLE_SAFETY_TIMER or DISABLE_SAFETY_TIMER; a failed send broadcasts nothing.
     */
    public void sendBivyEnableOrDisableSafetyTimerData(Context context, Boolean enable){
        byte [] packet = getObject().getBivyEnableOrDisableSafetyTimerData(context,enable);
        boolean sent = sendData(context, packet);
        String action = enable ? BivyService.BIVY_ACTION.ENABLE_SAFETY_TIMER.toString() : BivyService.BIVY_ACTION.DISABLE_SAFETY_TIMER.toString();
        if(sent){
            Intent intent = new Intent("bivy");
            intent.putExtra("action", BivyService.BIVY_ACTION.SENDING_SUCCESSFUL.toString());
            intent.putExtra("previousAction",action);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            Log.d("BivyService","Bivy-Local broadcast sent for successful operation.");
        }

    }

    /**
     * Builds a generic change-info message of type SAFETY_TIMER_CONTROL that carries enable,
     * encoded the same way as the event packets. Returns an empty array if nothing was built.
     */
    public byte[] getBivyEnableOrDisableSafetyTimerData(Context context, Boolean enable){
        teaPacket = new TEAPacket(this);
        new CommunicationsThread(context, this, new DeviceUID(context));
        CalAMP_GenericChangeInfo eventType;
        eventType = new CalAMP_GenericChangeInfo(CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE.SAFETY_TIMER_CONTROL,
                            enable, context);
        DeviceUID device = new DeviceUID(context);
        CalAMP_OptionsHeader messageOption = new CalAMP_OptionsHeader(device.DeviceId, device.DeviceIdType, null);
        eventType.getSequenceNumber();
        byte[] buf = new byte[20000];
        byte[] encPacket = new byte[0];
        int msgSize = eventType.buildMessage(1, messageOption, buf);
        if (msgSize > 0) {
            //Encode
            encPacket = teaPacket.EncodePacket(buf, msgSize);
        }
        return encPacket;
    }

    /**
     * Returns strImei as it stands when getIMEI returns. If the SDK has run the callback by then,
     * this is the fresh value; otherwise it is the value from an earlier call, or null. A null
     * IMEI from the SDK keeps the previous value.
     */
    public String getBivyIMEI() {
        BivystickAppSDK.INSTANCE.getIMEI(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String imei) {
                if(imei != null) {
                    strImei = imei;
                }
                return null;
            }
        });
        return strImei;
    }

    /**
     * Registers the SDK listeners and starts the periodic update. Calling it again replaces the
     * listeners and stops the earlier update thread before starting a new one.
     */
    public void initializeBivySDK() {

        // Exceptions from V2 initialisation are logged, not thrown, so this always returns normally.
        BivystickAppSDK.INSTANCE.initialize(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String version) {
                BlueToothConnection.INSTANCE.setConnectionObserver(BlueToothConnection.INSTANCE);
                if (version.equals(BivyStickVersion.BIVY_STICK_V2.getVersionName())) {
                    try {
                        BlueToothConnection.INSTANCE.initializeBivystickV2();
                    } catch (Exception e) {
                        Log.e("BivyConnection", "Bivy V2 initialisation failed", e);
                    }
                }
                return null;
            }
        });

        BivystickAppSDK.INSTANCE.setConnectionCallback(new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer state, Integer deviceId) {
                // Only the connected and disconnected states are forwarded; any other state value
                // is ignored.
                if (state == BivyStickState.STATE_DISCONNECTED.getValue()) {
                    if (connectionCallback != null) {
                        connectionCallback.onDisConnected();
                    }
                }
                if (state == BivyStickState.STATE_CONNECTED.getValue()) {
                    if (connectionCallback != null) {
                        connectionCallback.onConnected();
                    }
                }
                return null;
            }
        });

        BivystickAppSDK.INSTANCE.setSignalStrChangedCallback(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer signalStrength) {
                if (signalStrengthCallback != null) {
                    signalStrengthCallback.signalStrength(signalStrength);
                }
                return null;
            }
        });

        BivystickAppSDK.INSTANCE.setBatteryLevelChangedCallback(new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer batteryLevel, Integer batteryChargeStatus) {
                if (batteryLevelCallback != null) {
                    // Only the level is forwarded; the charge status is not passed on.
                    batteryLevelCallback.batteryLevel(batteryLevel);
                }
                return null;
            }
        });

        BivystickAppSDK.INSTANCE.setAPIDataMessageReceivedCallback(new Function3<Long, Integer, byte[], Unit>() {
            @Override
            public Unit invoke(Long apiId, Integer bufferSize, byte[] buffer) {
                // Every incoming message is forwarded whatever its api id, so filtering by id is
                // left to the receiver.
                if (dataReceiveCallback != null) {
                    dataReceiveCallback.dataReceived(apiId, bufferSize, buffer);
                }
                return null;
            }
        });

        // On a repeat call, the pending update is removed and the old thread's looper is quit, so
        // only one update loop runs.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("UpdateThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Runs once right away on the "UpdateThread" looper and then reposts itself every 60000
        // ms, so update is called once a minute until the next initialization replaces it.
        runnable = new Runnable() {
            @Override
            public void run() {
                BivystickAppSDK.INSTANCE.update();
                handler.postDelayed(this, 60000);
            }
        };
        handler.post(runnable);
    }

    /**
     * These callback methods do nothing, so reports from the CommunicationsThread and TEAPacket
     * instances created with this object are dropped.
     */
    @Override
    public void reportingStatus(CommunicationsState.Status status, String statusMsg) {
    }

    @Override
    public void reportingState(CommunicationsState state) {
    }

    @Override
    public void reportingTransmitResult(boolean success, int messageId, String statusMsg) {
    }

    @Override
    public void SignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE type, Object value) {

    }

    @Override
    public void TeapacketRcvdPacket(byte[] Message) throws InterruptedException {

    }

    @Override
    public void TeapacketSendPacket(byte[] Message) throws IOException {

    }

}
