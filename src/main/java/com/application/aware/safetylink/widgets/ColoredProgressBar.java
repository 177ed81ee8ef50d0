/*
 * Each constructor lets the superclass build the bar, then init tints its indeterminate spinner
 * drawable with the accent color.
 */
package com.application.aware.safetylink.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.lanneza.android.lanneza.R;

/**
 * ProgressBar whose spinner is drawn in the accent color. A progress drawable set on it keeps its
 * own colors.
 */
public class ColoredProgressBar extends ProgressBar {

    public ColoredProgressBar(Context context) {
        super(context);
        init();
    }

    public ColoredProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColoredProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Tinting runs after super, so the drawable from the attributes or the theme is already in
     * place; a bar without one is left untouched.
     */
    private void init() {
        if (getIndeterminateDrawable() != null) {
            // SRC_IN keeps the drawable's shape and replaces its colors with the accent.
            getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }
}
