package com.application.aware.safetylink.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.lanneza.android.lanneza.R;

/**
 * TextView in the app font. A bold or italic style given in the layout is kept.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout editor preview cannot load font resources.
        if (isInEditMode()) {
            return;
        }
        Typeface current = getTypeface();
        setTypeface(ResourcesCompat.getFont(getContext(), R.font.hn_for_telus),
                current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
