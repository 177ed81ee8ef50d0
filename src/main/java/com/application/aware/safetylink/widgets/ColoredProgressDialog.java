package com.application.aware.safetylink.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.lanneza.android.lanneza.R;

/**
 * Progress dialog in the app's alert dialog style, with its spinner in the accent color and its
 * message in the app font.
 */
@SuppressWarnings("deprecation")
public class ColoredProgressDialog extends ProgressDialog {

    public ColoredProgressDialog(Context context) {
        super(context, R.style.AppCompatAlertDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only once the dialog has built its layout in super.onCreate.
        ProgressBar progressBar = findViewById(android.R.id.progress);
        if (progressBar != null && progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
        TextView messageView = findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.hn_for_telus));
        }
    }
}
