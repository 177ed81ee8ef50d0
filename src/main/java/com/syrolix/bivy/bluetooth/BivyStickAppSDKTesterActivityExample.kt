package com.syrolix.bivy.bluetooth

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread

class BivyStickAppSDKTesterActivityExample : Activity() {

    var isConnected = false
    private var updateThread: HandlerThread? = null

    override fun onResume() {
        super.onResume()
        initSDK()
    }

    override fun onPause() {
        super.onPause()
        // The update loop stops while the screen is away; onResume starts it again.
        updateThread?.quit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUi()
        initSDK()
    }

    fun initUi() {


    }

    fun initSDK() {

        //Track whether the bivy stick is connected or disconnected.
        BivystickAppSDK.setConnectionCallback { state, deviceId ->
            if (state == BivyStickState.STATE_DISCONNECTED.value) {
                isConnected = false
            }
            // States other than connected and disconnected leave isConnected unchanged.
            if (state == BivyStickState.STATE_CONNECTED.value) {
                isConnected = true
            }
        }

        //Signal strength changes
        BivystickAppSDK.setSignalStrChangedCallback { }

        //Battery level changes
        BivystickAppSDK.setBatteryLevelChangedCallback { batteryLevel, batteryChargeStatus -> }

        //API data messages
        BivystickAppSDK.setAPIDataMessageReceivedCallback { apiId, bufferSize, buffer ->
        }

        //Call update on a background thread once a minute
        // Each initSDK call quits the loop of the previous call and starts its own HandlerThread.
        updateThread?.quit()
        updateThread = HandlerThread("UpdateThread")
        updateThread!!.start()
        val handler = Handler(updateThread!!.looper)
        // The first update runs at once, then the runnable reposts itself every 60 * 1000 = 60000
        // ms on the background looper, so update() never runs on the main thread.
        handler.post(object : Runnable {
            override fun run() {
                BivystickAppSDK.update()
                handler.postDelayed(this, (60 * 1000).toLong())
            }
        })

    }
}
