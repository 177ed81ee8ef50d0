/*
 * A test screen that drives the Bivystick SDK singleton directly. It has a connect button and a
 * send button that pushes a fixed hex-encoded payload. SDK callbacks append signal and battery
 * readings to one text view, and incoming API data is shown in an alert. initSDK registers the
 * callbacks on every resume. Both onResume and the send button start a HandlerThread that calls
 * the SDK's update once a minute. updateThread is the shared state between them: each start quits
 * the previous thread, and onPause quits it.
 */
package com.application.aware.safetylink.bivy.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.syrolix.bivy.bluetooth.BivyStickState;
import com.syrolix.bivy.bluetooth.BivystickAppSDK;
import com.lanneza.android.lanneza.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public class NextBivySample extends AppCompatActivity {

    Button connectBt,sendDataBt;
    /**
     * Serves as a running log; each callback appends to its current text.
     */
    TextView messageTx;
    // The one update loop's thread; starting a new loop quits it first.
    HandlerThread updateThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen re-registers every SDK callback and starts a fresh update
        // loop.
        initSDK();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The update loop stops while the screen is away; onResume starts it again.
        if (updateThread != null) {
            updateThread.quit();
        }
    }

    public void initUI() {
        setContentView(R.layout.activity_bivy_test);
        connectBt=findViewById(R.id.button);
        sendDataBt=findViewById(R.id.sendMessage);
        messageTx=findViewById(R.id.textView);

        connectBt.setOnClickListener(v -> {
            // The outcome is reported as a toast by the connection callback registered in initSDK.
            BivystickAppSDK.INSTANCE.connect(null);

        });
        sendDataBt.setOnClickListener(v -> {
            byte[] bytes = BivystickAppSDK.INSTANCE.convertHexToByteArray("c0830a1068253936100848733601040181000163980a500000000000000000000000000000000000000000000000000000000800000196000d00025350000c000c776f726b2073746172746564c0");

            // The byte count is passed apart from the array, and the returned boolean is only
            // shown as a toast.
            boolean response = BivystickAppSDK.INSTANCE.sendAPIDataMessage(4838500380180480L,
                    bytes,
                    bytes.length);

            Toast.makeText(getApplicationContext(),""+response,Toast.LENGTH_LONG).show();
            // Registers a signal callback whose text, unlike the one in initSDK, puts no newline
            // before each reading.
            BivystickAppSDK.INSTANCE.setSignalStrChangedCallback(new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer signalStrength) {

                    messageTx.setText(messageTx.getText().toString()+"Signal strength : "+signalStrength);
                    return null;
                }
            });

            // A background looper runs update() off the main thread, in place of the running one.
            if (updateThread != null) {
                updateThread.quit();
            }
            updateThread = new HandlerThread("UpdateThread");
            updateThread.start();
            Handler handler = new Handler(updateThread.getLooper());
            // The runnable reposts itself with a 60000 ms delay. update therefore runs at once,
            // then about every minute, until this thread's looper is quit.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BivystickAppSDK.INSTANCE.update();
                    handler.postDelayed(this, 60000);
                }
            });

        });
    }
    public void initSDK(){

        BivystickAppSDK.INSTANCE.setConnectionCallback(new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer status, Integer deviceId) {
                // Status is matched against the disconnected and connected state values. Any other
                // status shows no toast.
                if(status==BivyStickState.STATE_DISCONNECTED.getValue())
                    Toast.makeText(getApplicationContext(),"Disconnected",Toast.LENGTH_LONG).show();
                if(status==BivyStickState.STATE_CONNECTED.getValue())
                    Toast.makeText(getApplicationContext(),"Connected",Toast.LENGTH_LONG).show();
                return null;
            }
        });
        BivystickAppSDK.INSTANCE.setSignalStrChangedCallback(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer signalStrength) {
                messageTx.setText(messageTx.getText().toString()+"\nSignal strength : "+signalStrength);
                return null;
            }
        });



        // The callback receives both a level and a percentage, but only batteryLevel is written to
        // the log.
        BivystickAppSDK.INSTANCE.setBatteryLevelChangedCallback(new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer batteryLevel, Integer batteryPercentage) {
                messageTx.setText(messageTx.getText().toString()+"\nBattery Level : "+batteryLevel);
                return null;
            }
        });
        // apiId and bufferSize are not used. The bytes are turned into text with the platform
        // default charset.
        BivystickAppSDK.INSTANCE.setAPIDataMessageReceivedCallback(new Function3<Long, Integer, byte[], Unit>() {
            @Override
            public Unit invoke(Long apiId, Integer bufferSize, byte[] bytes) {

                AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(NextBivySample.this);
                dialogBuilder.setTitle("Callback");
                dialogBuilder.setMessage(new String(bytes));
                dialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // show() builds the dialog's views, so the message view can only be looked up
                // after it. The null check skips the font change if that view is absent.
                AlertDialog dialog = dialogBuilder.show();
                TextView textView = dialog.findViewById(android.R.id.message);
                if(textView != null) {
                    textView.setTypeface(ResourcesCompat.getFont(dialog.getContext(), R.font.hn_for_telus));
                }
                return null;
            }
        });
        // Same one-minute update loop as the send button, on a new HandlerThread that replaces the
        // running one.
        if (updateThread != null) {
            updateThread.quit();
        }
        updateThread = new HandlerThread("UpdateThread");
        updateThread.start();
        Handler handler = new Handler(updateThread.getLooper());
        // As in the send-button loop, the first update runs right away and later ones follow at
        // one-minute intervals.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BivystickAppSDK.INSTANCE.update();
                handler.postDelayed(this, 60000);
            }
        });
    }

}
