/*
 * A dialog tied to one BIVY_ACTION value that shows a title and a message, and closes from its
 * cancel view or when a caller names a matching action. The constructor inflates the layout,
 * stores the action and looks up the views, and only then wires the cancel click. setData fills
 * the two text views after construction.
 */
package com.application.aware.safetylink.bivy.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.application.aware.safetylink.widgets.CustomTextView;
import com.lanneza.android.lanneza.R;

public class BivyDataSendingDialog extends Dialog {

    private BivyService.BIVY_ACTION bivyAction;
    private Activity context;
    private CustomTextView titleTx,messageTx;
    private TextView cancelTx;

    public BivyDataSendingDialog(Activity activityCurrent,BivyService.BIVY_ACTION actionType ) {
        super(activityCurrent);
        // The layout must be set before setUI runs, since findViewById only searches views that
        // are already inflated.
        setContentView(R.layout.dialog_bivy_data_sending);
        bivyAction=actionType;
        setUI();
        cancelTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setData(String title,String message) {
        titleTx.setText(title);
        messageTx.setText(message);
    }

    /**
     * Closes only if the dialog has no action, or if the given action equals its own, so finishing
     * one action leaves a dialog shown for another open. For example, a dialog built with null
     * closes for any type.
     */
    public void dismiss(BivyService.BIVY_ACTION type){
        if(bivyAction==null|| bivyAction==type)
        super.dismiss();
    }
    /**
     * Compares the two actions by their string forms, ignoring case. Unlike dismiss, this needs
     * bivyAction to be non-null.
     */
    public boolean isSameType(BivyService.BIVY_ACTION actionType){
        if (bivyAction.toString().equalsIgnoreCase(actionType.toString()))
            return true;
        return false;
    }

    private void setUI() {
        titleTx=findViewById(R.id.customTextView);
        messageTx=findViewById(R.id.customTextView2);
        cancelTx=findViewById(R.id.textView2);
    }
}
