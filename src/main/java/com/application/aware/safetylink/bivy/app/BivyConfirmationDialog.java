/*
 * Shows a title and message dialog with a single tappable text that closes it. show() closes it by
 * itself after 2500 ms, while showIndefinitely() leaves it open until it is tapped or cancelled.
 * setData fills the two text views.
 */
package com.application.aware.safetylink.bivy.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.application.aware.safetylink.widgets.CustomTextView;
import com.lanneza.android.lanneza.R;

public class BivyConfirmationDialog extends Dialog {

    private CustomTextView titleTx,messageTx;
    private TextView cancelTx;
    private Callback appCallback;
    private Activity context;


    public interface Callback{
        void Click();
    }

    public BivyConfirmationDialog(Activity context) {
        super(context);
        this.setContentView(R.layout.dialog_bivy_confirmation_dialog);
        this.setCancelable(true);
        // setUI must follow setContentView; otherwise the view lookups find nothing and the
        // listener below would be set on null.
        this.setUI();
        this.cancelTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback is notified. If no callback is set,
                // the tap only dismisses the dialog.
                dismiss();
                if(appCallback!= null){
                    appCallback.Click();
                }
            }
        });
    }

    public void setCancelCallback(Callback appCallback){
        this.appCallback = appCallback;
    }

    public void setData(String title,String message){
        this.titleTx.setText(title);
        this.messageTx.setText(message);
    }

    @Override
    public void show(){
        super.show();
        // new Handler() binds to the thread that calls show(), so that thread needs a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },2500);
    }

    public void showIndefinitely(){
        super.show();
    }

    private void setUI(){
        titleTx = findViewById(R.id.customTextView);
        messageTx = findViewById(R.id.customTextView2);
        cancelTx = findViewById(R.id.textView2);
    }
}
