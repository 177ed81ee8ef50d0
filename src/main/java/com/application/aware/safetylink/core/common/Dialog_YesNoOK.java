/*
 * Shows a non-cancelable alert with either Yes and No buttons or a single OK button, and reports
 * the choice to a DialogResultListener together with the caller's token, the context and the
 * action type. adviseUser builds the dialog, shows it and keeps it in myDialog. Each button or
 * cancel handler reports one result and then clears the dialog, listener and context references.
 * cancel and dismiss close a dialog that is still showing without firing its cancel or dismiss
 * listener and clear the same references, so each of these paths leaves the object holding no
 * dialog, listener or context.
 */
package com.application.aware.safetylink.core.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.lanneza.android.lanneza.R;

public class Dialog_YesNoOK implements DialogInterface {
    public enum DialogType
    {
        YES_NO,
        OK
    }

    /**
     * Result codes passed as the first argument of onDialogResult; a Yes/No dialog reports only
     * the first two, and an OK dialog reports only the third.
     */
    public final static int YES_CLICKED = 0;
    public final static int NO_CLICKED = 1;
    public final static int OK_CLICKED = 2;

    /**
     * The dialog currently on screen; null before adviseUser and after any result, cancel or
     * dismiss.
     */
    AlertDialog myDialog;

    private Context myContext;
    private DialogResultListener myDialogResultListener;


    public Dialog_YesNoOK(DialogResultListener dialogResultListener, Context context) {
        myDialogResultListener = dialogResultListener;
        myContext = context;
    }

    @Override
    public void cancel()
    {
        if (myDialog != null) {
            // The cancel listener is detached first so that closing the dialog from here does not
            // report NO_CLICKED or OK_CLICKED to the listener.
            myDialog.setOnCancelListener(null);
            myDialog.cancel();
            myDialog = null;
        }

        myDialogResultListener = null;
        myContext = null;
    }

    @Override
    public void dismiss()
    {
        if (myDialog != null) {
            // Any dismiss listener is detached before closing so it does not fire because of this
            // call.
            myDialog.setOnDismissListener(null);
            myDialog.dismiss();
            myDialog = null;
        }

        myDialogResultListener = null;
        myContext = null;
    }

    public void adviseUser(String title, String message, DialogType dialogType, int token, final CalAMP_Constants.ALONE_ACTION_TYPE actionType)
    {
        // The listener and token are captured as finals, so the handlers keep using them even
        // after the field is cleared; myContext, by contrast, is read from the field at the moment
        // a button is pressed.
        final DialogResultListener listener = myDialogResultListener;
        final int myToken = token;

        AlertDialog.Builder builder = new AlertDialog.Builder(myContext, R.style.AppCompatAlertDialogStyle);

        // The back key and taps outside the dialog do not close it, so a result normally comes
        // from one of the buttons.
        builder.setCancelable(false);
        builder.setTitle(title);
        // The message is parsed as HTML, so markup such as links is rendered rather than shown as
        // raw text.
        builder.setMessage(Html.fromHtml(message));

        if (dialogType == DialogType.YES_NO) {
            builder.setPositiveButton(myContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onDialogResult(YES_CLICKED, myToken, myContext, actionType);
                    myDialog = null;
                    myDialogResultListener = null;
                    myContext = null;
                    }
                });

            builder.setNegativeButton(myContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onDialogResult(NO_CLICKED, myToken, myContext, actionType);
                    myDialog = null;
                    myDialogResultListener = null;
                    myContext = null;
                }
            });

            // A cancel of a Yes/No dialog is reported as No.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    listener.onDialogResult(NO_CLICKED, myToken, myContext, actionType);
                    myDialog = null;
                    myDialogResultListener = null;
                    myContext = null;
                }
            });
        }
        else
        {
            builder.setPositiveButton(myContext.getString(R.string.select_dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onDialogResult(OK_CLICKED, myToken, myContext, actionType);
                    myDialog = null;
                    myDialogResultListener = null;
                    myContext = null;
                }
            });

            // A cancel of an OK dialog is reported the same way as pressing OK.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    listener.onDialogResult(OK_CLICKED, myToken, myContext, actionType);
                    myDialog = null;
                    myDialogResultListener = null;
                    myContext = null;
                }
            });
        }

        // show() creates and displays the dialog, and the message view only exists after this
        // call, which is why the styling below comes after it.
        myDialog = builder.show();

        // Make links in the message clickable and apply the app font
        TextView view = myDialog.findViewById(android.R.id.message);
        // findViewById can return null when the layout has no standard message view; in that case
        // the default look is kept.
        if(view != null){
            view.setMovementMethod(LinkMovementMethod.getInstance());
            Typeface typeface = ResourcesCompat.getFont(myDialog.getContext(), R.font.hn_for_telus);


            view.setTypeface(typeface);
        }
    }
}
