/*
 * A test screen that reaches the Bivy device through the BivyConnection singleton and the app's
 * own callback interfaces. The connect button registers connection toasts, then asks the SDK
 * singleton to connect. The send button registers a signal toast and builds a list of parameter
 * pairs. It passes them with an action type to sendData, then shows the returned flag as a toast
 * and any received data in a dialog.
 */
package com.application.aware.safetylink.bivy.app.callbacks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.ParameterPair;
import com.syrolix.bivy.bluetooth.BivystickAppSDK;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

public class SampleBivySample extends AppCompatActivity {

    Button connectBt,sendDataBt;
    TextView messageTx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    public void initUI() {
        setContentView(R.layout.activity_bivy_test);
        connectBt=findViewById(R.id.button);
        sendDataBt=findViewById(R.id.sendMessage);
        messageTx=findViewById(R.id.textView);

        connectBt.setOnClickListener(v -> {

            // The callback is set first, so it is in place before connect is called.
            BivyConnection.getObject().setConnectionCallback(new BivyAppConnectionCallback() {
                @Override
                public void onConnected() {
                    Toast.makeText(getApplicationContext(),"Hello Connected",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDisConnected() {
                    Toast.makeText(getApplicationContext(),"Hello Dis-Connected",Toast.LENGTH_SHORT).show();
                }
            });
            // The connection request goes straight to the SDK singleton, while the callback goes
            // through BivyConnection.
            BivystickAppSDK.INSTANCE.connect(null);
        });
        sendDataBt.setOnClickListener(v -> {

            BivyConnection.getObject().setSignalStrengthCallback(new BivyAppSignalStrengthCallback() {
                @Override
                public void signalStrength(int signalStr) {
                    Toast.makeText(getApplicationContext(),"Signal : "+signalStr,Toast.LENGTH_SHORT).show();
                }
            });
            // The payload holds two pairs, a manual location and a monitor note, in that order.
            List<ParameterPair> list = new ArrayList<>();
            list.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MANUAL_LOCATION,"Kerala"));
            list.add(new ParameterPair(CalAMP_Constants.DATA_TYPES.MONITOR_NOTE,"Work"));

            // sendData gets the activity, the assist-cancel action type, the pairs and a receive
            // callback. Its boolean result is only used for the toast below.
            boolean isDataAllowed = BivyConnection.getObject().sendData(SampleBivySample.this
                    ,CalAMP_Constants.ALONE_ACTION_TYPE.ASSIST_CANCEL,
                    list,new BivyAppDataReceiveCallback() {
                @Override
                public void dataReceived(Long apiId, Integer dataSize, byte[] bytes) {
                    AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(SampleBivySample.this, R.style.AppCompatAlertDialogStyle);
                    dialogBuilder.setTitle("Bivy Here::");
                    // apiId and dataSize are not used. The bytes are decoded with the platform
                    // default charset.
                    dialogBuilder.setMessage(new String(bytes));

                    // Back presses and outside taps cannot close this dialog; only the Okay button
                    // does.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = dialogBuilder.show();
                    // The message view exists only after show(). The null check skips the font
                    // change if it is missing.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    if(textView != null) {
                        textView.setTypeface(ResourcesCompat.getFont(dialog.getContext(), R.font.hn_for_telus));
                    }
                }
            });
            Toast.makeText(getApplicationContext(),""+isDataAllowed,Toast.LENGTH_LONG).show();

        });
    }


}
