/*
 * Builds toasts and snackbars positioned on screen, and converts dp to pixels from the display
 * density. Each builder returns its object without showing it. The action snackbar is built on the
 * padded one and only adds a button that dismisses it.
 */
package com.application.aware.safetylink.core.common;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lanneza.android.lanneza.R;

/**
 * View related helper methods.
 */
@SuppressWarnings ("deprecation")
public class ViewUtils
{
    /**
     * Create toast notification with centered message text
     *
     * @param context   required context
     * @param text      display text
     * @param duration  {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     *
     * @return {@link Toast} instance to be later shown
     */
    public static Toast screenCenteredToast(Context context, CharSequence text, int duration)
    {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    // Anchors the toast at the bottom and raises it by bottomPadding pixels through the gravity y
    // offset.
    public static Toast toastWithPadding(Context context, CharSequence text, int duration, int bottomPadding)
    {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.BOTTOM, 0, bottomPadding);
        return toast;
    }

    // A zero padding leaves the snackbar's default layout and font untouched; any other value
    // repositions it and applies the custom font resource.
    public static Snackbar snackBarWithPadding(Context context, View view, CharSequence text, int duration, float bottomPadding) {

        Snackbar snackBar = Snackbar.make(view, text, duration);
        if (bottomPadding != 0f) {

            View sbView = snackBar.getView();
            // The params fill the parent width, and the top margin set below pushes the snackbar
            // down so its top sits bottomPadding pixels above the display's bottom edge; a display
            // height of 1920 and padding of 200 give a top margin of 1720.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The float padding is truncated to whole pixels before the subtraction.
            params.setMargins(0, size.y - (int)bottomPadding, 0, 0);
            sbView.setLayoutParams(params);

            Typeface font = ResourcesCompat.getFont(context, R.font.hn_for_telus);
            TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
            // Either lookup can come back null, and the snackbar then keeps its default typeface.
            if (textView != null && font != null) {
                textView.setTypeface(font);
            }
        }
        return snackBar;
    }

    // The int padding widens to float for snackBarWithPadding.
    public static Snackbar snackBarWithPaddingAndAction(Context context, View view, CharSequence text, int duration, int bottomPadding) {

        Snackbar snackBar = snackBarWithPadding(context, view, text, duration, bottomPadding);

        snackBar.setAction(R.string.select_dialog_ok, v -> snackBar.dismiss());
        return snackBar;

    }

    // Converts dp to its equivalent px
    public static float convertDpToPx(float dp, Context context){
        // Scales by density relative to the 160 dpi baseline, so 16 dp on a 480 dpi screen gives
        // 48 px.
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
