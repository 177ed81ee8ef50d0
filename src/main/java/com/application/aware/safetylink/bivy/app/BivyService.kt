/*
 * Bridges a Bivy device connection to the rest of the app. It registers itself as the connection,
 * signal, battery and data callback on the shared BivyConnection object in onCreate and removes
 * those registrations in onDestroy. Start intents carry a "bivy_operation" string that selects
 * connect, disconnect or send, and every start command also keeps the service in the foreground.
 * Each device event is passed on as a local broadcast with action "bivy" and an "action" extra
 * naming a BIVY_ACTION. Incoming JSON payloads are read first in a short form keyed by "a", then
 * in a status-change form keyed by "A".
 */
package com.application.aware.safetylink.bivy.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.CountDownTimer
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.application.aware.safetylink.ConnectionSelector
import com.application.aware.safetylink.bivy.app.callbacks.BivyAppBatteryLevelCallback
import com.application.aware.safetylink.bivy.app.callbacks.BivyAppConnectionCallback
import com.application.aware.safetylink.bivy.app.callbacks.BivyAppDataReceiveCallback
import com.application.aware.safetylink.bivy.app.callbacks.BivyAppSignalStrengthCallback
import com.application.aware.safetylink.bivy.app.utils.BivyShared
import com.application.aware.safetylink.utils.Utils
import com.syrolix.bivy.bluetooth.BivyStickAppSDKTesterActivityExample
import com.syrolix.bivy.bluetooth.BivystickAppSDK
import com.lanneza.android.lanneza.R

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

/**
 * Bound clients get this instance through BivyServiceB. Every event it receives reaches the UI
 * only as a LocalBroadcastManager intent named "bivy", with the BIVY_ACTION name as a string in
 * the "action" extra.
 */
class BivyService : Service(), BivyAppConnectionCallback, BivyAppSignalStrengthCallback,
    BivyAppBatteryLevelCallback, BivyAppDataReceiveCallback {

    /**
     * Set from the "minutes" extra of each SEND_DATA intent, and 0 when that extra is absent.
     */
    var hazardMinutes: Int? = 0

    /**
     * Matched by name: onStartCommand compares each constant's toString() with the
     * "bivy_operation" extra, so senders must put the exact name, such as "CONNECT".
     */
    enum class BIVY_EXECUTE {
        CONNECT,
        DISCONNECT,
        SEND_DATA
    }

    /**
     * Both arguments are epoch seconds, and integer division truncates toward zero. Example:
     * expiry 1900 and current 100 give 1800 / 60 = 30. An expiry 90 seconds in the past gives -90
     * / 60 = -1, not -2.
     */
    fun calculateMinuteDifference(expiryTime : Long,currentTime : Long) : Long{

        return (expiryTime - currentTime)/60
    }

    /**
     * Receivers get these as strings in the "action" extra. Changing a constant's name changes
     * what every listener must compare against.
     */
    enum class BIVY_ACTION {
        NONE,
        CONNECTED,
        DISCONNECTED,
        ASSIST,
        ASSIST_CANCEL,
        HAZARD,
        HAZARD_CANCEL,
        EMERGENCY,
        EMERGENCY_CANCEL,
        ERROR,
        SIGNAL,
        BATTERY,
        IMEI,
        SIGNOFF,
        SIGNON,
        TESTING,
        OPERATOR_ACCEPTED,
        BROADCAST_MESSAGE,
        CHECK_IN,
        POSITIONAL_CHECK_IN,
        ENABLE_SAFETY_TIMER,
        DISABLE_SAFETY_TIMER,
        SENDING_SUCCESSFUL,
        SHOW_WAITING_ICON
    }

    /**
     * Gives bound clients a direct reference to the running service instance, so they can call its
     * methods without sending intents.
     */
    inner class BivyServiceB : Binder() { val service: BivyService get() = this@BivyService }

    /**
     * One binder is created with the service and handed to every client that binds.
     */
    private val bivyServiceBinder = BivyServiceB()

    override fun onBind(intent: Intent?): IBinder? {
        return bivyServiceBinder
    }

    override fun onCreate() {
        super.onCreate()
        // Registration happens here, before any start command can call connectBivy, so the first
        // connection events already have a receiver.
        settingCallbacks()
    }

    /**
     * Points all four BivyConnection callback slots at this service; onDestroy sets each of them
     * back to null.
     */
    private fun settingCallbacks() {
        BivyConnection.getObject().setConnectionCallback(this)
        BivyConnection.getObject().setBivyAppBatteryLevelCallback(this)
        BivyConnection.getObject().setSignalStrengthCallback(this)
        BivyConnection.getObject().setBivyAppDataReceiveCallback(this)
    }

    private var checkOnlineTimer: CountDownTimer? = null

    /**
     * Runs the requested Bivy operation (connect / disconnect / send data)
     * and keeps the service running in the foreground.
     * */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A null intent, which the system passes when it restarts a START_STICKY service, and an
        // intent without extras both skip dispatch but still reach startForeground below.
        if (intent != null && intent.getExtras() != null) {
            // A missing or unknown operation string matches no branch, so nothing is executed.
            val bivyAction = intent.getStringExtra("bivy_operation")
            if (bivyAction == BIVY_EXECUTE.CONNECT.toString()) {
                BivyConnection.getObject().connectBivy()
            } else if (bivyAction == BIVY_EXECUTE.DISCONNECT.toString()) {
                BivyConnection.getObject().disconnectBivy()
            } else if (bivyAction == BIVY_EXECUTE.SEND_DATA.toString()) {
                hazardMinutes = intent.getIntExtra("minutes",0)
                val bivyData = intent.getByteArrayExtra("bivy_data")
                val isSuccess = BivyConnection.getObject().sendData(getApplicationContext(), bivyData)
                // Echoed back in the success broadcast, so a receiver can tell which request the
                // SENDING_SUCCESSFUL refers to.
                val previousAction = intent.getStringExtra("bivy_action")
                Log.d("BivyService","Bivy-SEND_DATA action isSuccess: $isSuccess")
                // Only a successful send is broadcast. A failed send is only logged, so listeners
                // get no event for it.
                if (isSuccess) {
                    val localIntent = Intent("bivy")
                    localIntent.putExtra("action", BIVY_ACTION.SENDING_SUCCESSFUL.toString())
                    localIntent.putExtra("previousAction", previousAction)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(localIntent)
                    Log.d("BivyService","Bivy-Local broadcast sent for successful operation.")
                }
            }
        }

        // The channel is created on every start command. Android keeps an existing channel with
        // the same ID rather than duplicating it.
        val CHANNEL_ID = "BivyChannel"
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW)
        channel.lightColor = Color.BLUE
        // VISIBILITY_SECRET keeps this notification off the lock screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
        val manager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        // On Android 8 and later the LOW importance of the channel decides how intrusive the
        // notification is. The PRIORITY_MAX set here only matters on older releases.
        val notification = NotificationCompat.Builder(this, CHANNEL_ID).setOngoing(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Bivy is running in background")
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(Notification.CATEGORY_SERVICE).setChannelId(CHANNEL_ID)
            .build()
        // Runs on every command, including ones that match no operation. This keeps the single
        // ongoing notification with ID 1 in place and meets the foreground requirement of a
        // service started with startForegroundService.
        startForeground(1, notification)
        // START_STICKY makes the system recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY
    }

    /**
     * Registers a default-importance "FileDownload" channel with lights enabled, on the manager
     * passed in.
     */
    private fun createChannel(notificationManager: NotificationManager) {
        val name: CharSequence = "FileDownload"
        val description = "Notifications for download status"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel("FileDownload", name, importance)
        mChannel.description = description
        mChannel.enableLights(true)
        mChannel.lightColor = Color.BLUE
        notificationManager.createNotificationChannel(mChannel)
    }

    /**
     * Builds a notification on the given channel that opens the SDK example activity when tapped,
     * using PendingIntent request code 0.
     */
    private fun createPanicButtonNotification(channelId: String): Notification {
        val notificationIntent = Intent(this, BivyStickAppSDKTesterActivityExample::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setContentTitle("notificationTitle")
            .setContentText("input")
            .setSmallIcon(R.drawable.emergency_notification_icon)
            .setContentIntent(pendingIntent)
        return notificationBuilder.build()
    }

    /**
     * The CONNECTED broadcast is sent before the IMEI is requested, so listeners always see it
     * before the IMEI broadcast. The IMEI arrives in a second "bivy" broadcast with an "imei"
     * extra.
     */
    override fun onConnected() {
        /**
         * get response of connect
         * can send broadcast to activity
         * */
        val intent = Intent("bivy")
        intent.putExtra("action", BIVY_ACTION.CONNECTED.toString())
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

        BivystickAppSDK.getIMEI { imei ->
            val intent = Intent("bivy")
            intent.putExtra("action", BIVY_ACTION.IMEI.toString())
            intent.putExtra("imei", imei)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
    }

    override fun onDisConnected() {
        /**
         * get response of disconnect
         * can send broadcast to activity
         * */
        val intent = Intent("bivy")
        // Carries no extras beyond the action name.
        intent.putExtra("action", BIVY_ACTION.DISCONNECTED.toString())
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun signalStrength(strength: Int) {
        /**
         * can send broadcast to activity and update UI display
         * */
        val intent = Intent("bivy")
        intent.putExtra("action", BIVY_ACTION.SIGNAL.toString())
        // The raw level from the SDK is passed through in the "strength" extra without scaling.
        intent.putExtra("strength", strength)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun batteryLevel(level: Int) {
        /**
         * can send broadcast to activity and update UI display
         * */
        val intent = Intent("bivy")
        intent.putExtra("action", BIVY_ACTION.BATTERY.toString())
        // The SDK value is passed through unchanged in the "battery" extra.
        intent.putExtra("battery", level)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets "bivyTimer" in the "bivy" preferences to false. apply() writes to disk
        // asynchronously, so the value may not be on disk when the process ends.
        val sp = getApplicationContext()
            .getSharedPreferences("bivy", MODE_PRIVATE)
            .edit()
        sp.putBoolean("bivyTimer",false)
        sp.apply()
        // The singleton connection no longer calls this destroyed service.
        BivyConnection.getObject().setConnectionCallback(null)
        BivyConnection.getObject().setBivyAppBatteryLevelCallback(null)
        BivyConnection.getObject().setSignalStrengthCallback(null)
        BivyConnection.getObject().setBivyAppDataReceiveCallback(null)
    }

    /**
     * Parses in two stages. Stage one reads the lowercase "a" key, and every handled branch
     * returns. A missing "a" key, an unknown value or any exception inside a branch falls through
     * to stage two, which reads the same object in the status-change format keyed by "A".
     */
    override fun dataReceived(apiId: Long?, dataSize: Int?, data: ByteArray?) {

        /**
         * data received from BIVY which can be used to do some operations
         * data will have the action performed(short name) and some data
         * can send broadcast to activity and update UI display
         * */

        var params = String(data ?: return)
        // Backslashes are stripped only from a payload sent as escaped JSON ({\"A\":...}), so its
        // escaped quotes become plain JSON quotes. Plain JSON keeps its escapes, such as quotes
        // inside a broadcast message.
        if (!params.startsWith("{\"")) params = params.replace("\\", "")
        // A payload that is not JSON is logged and dropped.
        val jsonObject = try {
            JSONObject(params)
        } catch (e: Exception) {
            Log.e("Received Data", "" + e.toString())
            return
        }
        try {
            // getString throws when "a" is missing. The catch below then logs the error, and
            // parsing continues with the status-change format.
            val action = jsonObject.getString("a")
            when (action) {
                "startmonitor" -> {
                    // Each short-form branch sets bivyStarted to true and calls setBivyStart
                    // before returning, whatever the action is.
                    BivyShared(getApplicationContext()).bivyStarted = true
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.SIGNON.toString())
                    // "s" holds a device time string that Utils.getLocalDate converts before it is
                    // compared with now.
                    val signonTimeFormatted: String = jsonObject.getString("s")
                    val signonTime: String = Utils.getLocalDate(signonTimeFormatted)
                    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime = sdf.format(Date())
                    // Now is formatted and parsed through the same pattern, which drops its
                    // milliseconds, so both sides have one-second resolution in the same default
                    // time zone. Example: target 12:30:00 and now 12:00:00 gives 1800000 ms, and /
                    // 60000 gives 30. If getLocalDate's result does not match the pattern, parse
                    // throws and the catch below skips this branch.
                    val difference = sdf.parse(signonTime).time - sdf.parse(currentDateandTime).time
                    intent.putExtra("minutes", difference / (60 * 1000))

                    // A missing "h" key throws after "minutes" has been put but before the
                    // broadcast, so no SIGNON is sent and parsing falls through to stage two.
                    val shiftTimeFormatted: String = jsonObject.getString("h")
                    val shiftTime: String = Utils.getLocalDate(shiftTimeFormatted)
                    sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime2 = sdf.format(Date())
                    val remains = sdf.parse(shiftTime).time - sdf.parse(currentDateandTime2).time
                    intent.putExtra("hminutes", remains / (60 * 1000))

                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                    // Returning here keeps stage two from reading the same payload a second time.
                    return
                }
                "stopmonitor" -> {
                    // Sign-off carries no time fields, so no parsing can fail in this branch.
                    BivyShared(getApplicationContext()).bivyStarted = true
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.SIGNOFF.toString())
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                    return
                }
                "sos" -> {
                    // No time fields are read, so a bare {"a":"sos"} is enough to trigger
                    // EMERGENCY.
                    BivyShared(getApplicationContext()).bivyStarted = true
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.EMERGENCY.toString())
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                    return
                }
                "soscancel" -> {
                    BivyShared(getApplicationContext()).bivyStarted = true
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.EMERGENCY_CANCEL.toString())
                    val signonTimeFormatted: String = jsonObject.getString("s")
                    val signonTime: String = Utils.getLocalDate(signonTimeFormatted)
                    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime = sdf.format(Date())
                    // Minutes until the "s" time. A time in the past gives a negative value.
                    val difference = sdf.parse(signonTime).time - sdf.parse(currentDateandTime).time
                    intent.putExtra("minutes", difference / (60 * 1000))
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                    return
                }
                "hazardset" -> {
                    BivyShared(getApplicationContext()).bivyStarted = true
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.HAZARD.toString())
                    // Reads "h" rather than "s", but the result goes into "minutes". The
                    // status-change HAZARD path below sends its value as "hminutes" instead.
                    val signonTimeFormatted: String = jsonObject.getString("h")
                    val signonTime: String = Utils.getLocalDate(signonTimeFormatted)
                    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime = sdf.format(Date())
                    val difference = sdf.parse(signonTime).time - sdf.parse(currentDateandTime).time
                    intent.putExtra("minutes", difference / (60 * 1000))
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                    return
                }
                "hazardcancel" -> {
                    BivyShared(getApplicationContext()).bivyStarted = true
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.HAZARD_CANCEL.toString())
                    val signonTimeFormatted: String = jsonObject.getString("s")
                    val signonTime: String = Utils.getLocalDate(signonTimeFormatted)
                    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime = sdf.format(Date())
                    val difference = sdf.parse(signonTime).time - sdf.parse(currentDateandTime).time
                    intent.putExtra("minutes", difference / (60 * 1000))
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                    return
                }
                "assist" -> {
                    BivyShared(getApplicationContext()).bivyStarted = true
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.ASSIST.toString())
                    val signonTimeFormatted: String = jsonObject.getString("s")
                    val signonTime: String = Utils.getLocalDate(signonTimeFormatted)
                    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime = sdf.format(Date())
                    // Same calculation as startmonitor, using the "s" field only.
                    val difference = sdf.parse(signonTime).time - sdf.parse(currentDateandTime).time
                    intent.putExtra("minutes", difference / (60 * 1000))
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                    return
                }
                "assistcancel" -> {
                    BivyShared(getApplicationContext()).bivyStarted = true
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.ASSIST_CANCEL.toString())
                    val signonTimeFormatted: String = jsonObject.getString("s")
                    val signonTime: String = Utils.getLocalDate(signonTimeFormatted)
                    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime = sdf.format(Date())
                    val difference = sdf.parse(signonTime).time - sdf.parse(currentDateandTime).time
                    intent.putExtra("minutes", difference / (60 * 1000))
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                    return
                }
                "checkin" -> {
                    BivyShared(getApplicationContext()).bivyStarted = true
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.CHECK_IN.toString())
                    val checkInTimeFormatted: String = jsonObject.getString("s")
                    val checkInTime: String = Utils.getLocalDate(checkInTimeFormatted)
                    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime = sdf.format(Date())
                    // Like startmonitor, check-in sends "minutes" from "s" and "hminutes" from
                    // "h". A failure in either field suppresses the broadcast.
                    val difference = sdf.parse(checkInTime).time - sdf.parse(currentDateandTime).time
                    intent.putExtra("minutes", difference / (60 * 1000))
                    val shiftTimeFormatted: String = jsonObject.getString("h")
                    val shiftTime: String = Utils.getLocalDate(shiftTimeFormatted)
                    sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime2 = sdf.format(Date())
                    val remains = sdf.parse(shiftTime).time - sdf.parse(currentDateandTime2).time
                    intent.putExtra("hminutes", remains / (60 * 1000))
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                    return
                }
            }
        } catch (e: Exception) {
            // Reached by every payload without an "a" key, so status-change messages are logged
            // here as an error before they are handled below.
            Log.e("Received Data", "" + e.toString())
        }

        // No short-form action was handled: interpret the status-change format instead
        try {
            val obj: JSONObject = jsonObject
            var i = 0
            // Logs every key and value. On an empty object names() returns null, so length()
            // throws, and the catch at the end logs it and drops the message.
            while (i < obj.names().length()) {
                Log.v(
                    "Data from Bivy: ", "key = " + obj.names()
                        .getString(i) + " value = " + obj[obj.names().getString(i)]
                )
                i++
            }
            // getString throws when "A" is missing. Such a payload reaches the final catch and
            // produces no broadcast.
            if (obj.getString("A") == "SC") {
                // L, T and all three entries of ET are required. If any of them is missing, the
                // message is dropped before any branch runs.
                val L: Int = obj.getInt("L")
                val T: Int = obj.getInt("T")
                val exp_t = obj.getJSONArray("ET").getInt(0)
                val exp_e = obj.getJSONArray("ET").getInt(1)
                val exp_co = obj.getJSONArray("ET").getInt(2)
                // Converted to seconds to match the ET values, which calculateMinuteDifference
                // treats as epoch seconds.
                val timeEpoch = System.currentTimeMillis()/1000
                var hminutes : Long = 0L
                var minutes : Long = 0L
                // hminutes comes from ET[0] and minutes from ET[1]. Example: ET[1] 1800 seconds
                // ahead of now gives minutes = 30.
                hminutes  = calculateMinuteDifference(exp_t.toLong(),timeEpoch)
                minutes  = calculateMinuteDifference(exp_e.toLong(),timeEpoch)

                // Branches are tried in this order and only the first match runs. L values are
                // checked before E combinations, so L 407 with any S other than 407 sends nothing,
                // even if E would match a later branch.
                if (L == 407) {
                    if (obj.getInt("S") == 407) {
                        val intent = Intent("bivy")
                        intent.putExtra("action", BIVY_ACTION.EMERGENCY.toString())
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        ConnectionSelector().setBivyStart(getApplicationContext())
                    }
                } else if (L == 408) {
                    // S 0 or 1 counts as cancelled. Other S values under L 408 send nothing.
                    if (obj.getInt("S") == 0 || obj.getInt("S") == 1) {
                        val intent = Intent("bivy")
                        intent.putExtra("action", BIVY_ACTION.EMERGENCY_CANCEL.toString())
                        intent.putExtra("minutes", minutes)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        ConnectionSelector().setBivyStart(getApplicationContext())
                    }
                } else if (obj.getInt("E") == 311 && obj.getInt("S") == 1) {
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.CHECK_IN.toString())
                    intent.putExtra("minutes", minutes)
                    intent.putExtra("hminutes", hminutes)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                } else if (L == 306) {
                    if (obj.getInt("S") == 0 || obj.getInt("S") == 1) {
                        val intent = Intent("bivy")
                        intent.putExtra("action", BIVY_ACTION.ASSIST_CANCEL.toString())
                        intent.putExtra("minutes", minutes)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        ConnectionSelector().setBivyStart(getApplicationContext())
                    }
                    // Checked separately from the cancel test above. Since S holds a single value,
                    // at most one of the two broadcasts is sent.
                    if (obj.getInt("S") == 306) {
                        val intent = Intent("bivy")
                        intent.putExtra("action", BIVY_ACTION.ASSIST.toString())
                        intent.putExtra("minutes", minutes)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        ConnectionSelector().setBivyStart(getApplicationContext())
                    }
                } else if (obj.getInt("E") == 312 && obj.getInt("S") == 1) {
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.SIGNON.toString())
                    intent.putExtra("minutes", minutes)
                    // Both expiries are sent as raw epoch seconds, not minutes. ET[2] is read only
                    // here.
                    intent.putExtra("safetyExpiry", exp_e.toLong())
                    intent.putExtra("shiftExpiry", exp_co.toLong())
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                } else if (obj.getInt("E") == 313 && obj.getInt("S") == 0) {
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.SIGNOFF.toString())
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                } else if (obj.getInt("E") == 500 && obj.getInt("T") == 1) {
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.ENABLE_SAFETY_TIMER.toString())
                    intent.putExtra("minutes", minutes)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                } else if (obj.getInt("E") == 500 && obj.getInt("T") == 0) {
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.DISABLE_SAFETY_TIMER.toString())
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                } else if (L == 410) {
                    if (obj.getInt("S") == 0 || obj.getInt("S") == 1) {
                        val intent = Intent("bivy")
                        intent.putExtra("action", BIVY_ACTION.HAZARD_CANCEL.toString())
                        intent.putExtra("minutes", minutes)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        ConnectionSelector().setBivyStart(getApplicationContext())
                    }
                    // The set case sends "hminutes" from ET[0], while the cancel case above sends
                    // "minutes" from ET[1].
                    if (obj.getInt("S") == 410) {
                        val intent = Intent("bivy")
                        intent.putExtra("action", BIVY_ACTION.HAZARD.toString())
                        intent.putExtra("hminutes", hminutes)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        ConnectionSelector().setBivyStart(getApplicationContext())
                    }
                } else if (L == 310 && T == 2) {
                    val intent = Intent("bivy")
                    intent.putExtra("action", BIVY_ACTION.POSITIONAL_CHECK_IN.toString())
                    intent.putExtra("minutes", minutes)
                    intent.putExtra("hminutes", hminutes)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    ConnectionSelector().setBivyStart(getApplicationContext())
                }
            } else if (obj.getString("A") == "OA") {
                // Operator acceptance needs no other fields.
                val intent = Intent("bivy")
                intent.putExtra("action", BIVY_ACTION.OPERATOR_ACCEPTED.toString())
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                ConnectionSelector().setBivyStart(getApplicationContext())
            } else if (obj.getString("A") == "BC") {
                val intent = Intent("bivy")
                intent.putExtra("action", BIVY_ACTION.BROADCAST_MESSAGE.toString())
                // "M" is required. Its escaped quotes survive because plain JSON payloads keep
                // their backslashes.
                intent.putExtra("message", obj.getString("M"))
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                ConnectionSelector().setBivyStart(getApplicationContext())
            }
        } catch (e: Exception) {
            // Catches missing keys, wrong value types and the null names() case. Each failure is
            // only logged, and no broadcast is sent for that payload.
            Log.e("Received Data", "" + e.toString())
        }
    }
}
