/*
 * Decides whether traffic should go over the Internet or over a connected BIVY device, and keeps a
 * boolean "bivyTimer" flag in the "bivy" shared preferences. getConnectionSelector runs the
 * asynchronous isOnline probe and then calls one ConnectionCallback method, based on that probe
 * and on BivyConnection's connection state. Whenever the Internet route is chosen, the flag is
 * cleared. setBivyStart, disableBivyStart and isBivyStarted write and read that same flag, so the
 * methods share state only through preferences.
 */
package com.application.aware.safetylink;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.core.common.NetworkConnectionMonitor;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionSelector {

    public enum SELECTOR {BIVY, CELLULAR_NETWORK}


    public interface BivyStartedCallback {
        void started();

        void notStarted();
    }

    public interface ConnectionCallback {
        void internet();

        void bivy();
    }

    /**
     * Takes an action depending on whether the Internet or a BIVY is connected:
     * the Internet first, then the BIVY.
     */


    public void getConnectionSelector(Context context, final ConnectionCallback callback) {
        isOnline(new OnlineCallback() {
            @Override
            public void online() {
                // A reachable Internet wins even when a BIVY is also connected. The flag is
                // cleared only after internet() returns, so isBivyStarted called from inside that
                // callback still sees the old value.
                callback.internet();
                disableBivyStart(context);
            }

            @Override
            public void offline() {
                // When offline with a BIVY connected, the flag is left as it is. When offline with
                // no BIVY, the flag is cleared before internet() runs, so the caller gets the
                // Internet route even though the probe failed.
                if (BivyConnection.getObject().isBivyConnected()) {
                    callback.bivy();
                }
                else {
                    disableBivyStart(context);
                    callback.internet();
                }
            }
        });
    }


    /**
     * Reads the flag, which is false if it was never written, and invokes exactly one callback
     * synchronously before returning the same value.
     */
    public boolean isBivyStarted(Context context, final BivyStartedCallback callback) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("bivy", Context.MODE_PRIVATE);
        boolean started = sharedPreferences.getBoolean("bivyTimer", false);
        if (started) {
            callback.started();
        } else {
            callback.notStarted();
        }
        return started;
    }

    public void setBivyStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bivy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("bivyTimer", true);
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so a following isBivyStarted already sees true.
        editor.apply();
    }

    public void disableBivyStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bivy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("bivyTimer", false);
        editor.apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkConnectionMonitor monitor = new NetworkConnectionMonitor(context);
        return monitor.checkConnection(cm);
    }


    public interface OnlineCallback {
        void online();

        void offline();
    }

    /**
     * Callbacks always run on the main thread, and never before isOnline returns, because the
     * probe is posted to the main looper rather than run inline.
     */
    public void isOnline(final OnlineCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlc = (HttpURLConnection) (new URL("https://clients3.google.com/generate_204").openConnection());
                    urlc.setRequestProperty("User-Agent", "Android");
                    urlc.setRequestProperty("Connection", "close");
                    // The connect phase and each read are limited, to 1000 ms each.
                    urlc.setConnectTimeout(1000);
                    urlc.setReadTimeout(1000);
                    urlc.connect();
                    int resp=urlc.getResponseCode();
                    urlc.disconnect();
                    // Only HTTP 204 counts as online; for example, a 200 or 302 response leads to
                    // offline().
                    if (resp==204) {
                        callback.online();
                    }
                    else{
                        callback.offline();
                    }
                } catch (Exception e) {
                    // Any failure, including a connect or read timeout after 1000 ms, is reported
                    // as offline instead of propagating.
                    callback.offline();
                }

            }
        });

    }
}
