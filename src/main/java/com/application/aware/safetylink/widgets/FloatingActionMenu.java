package com.application.aware.safetylink.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanneza.android.lanneza.R;

/**
 * A column of action buttons (the children given in the layout) under a toggle button that this
 * view adds below them. The actions show only while the menu is open.
 */
public class FloatingActionMenu extends LinearLayout {

    private final Button toggle;
    private boolean opened;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        toggle = new Button(context);
        toggle.setId(R.id.action_menu_toggle);
        toggle.setOnClickListener(v -> {
            if (opened) {
                close(true);
            } else {
                open();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        close(false);
    }

    public void open() {
        opened = true;
        toggle.setText(R.string.action_menu_close);
        for (View item : items()) {
            item.animate().cancel();
            item.setAlpha(1f);
            item.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the actions, fading them out when animate is true.
     */
    public void close(boolean animate) {
        opened = false;
        toggle.setText(R.string.action_menu_open);
        for (View item : items()) {
            if (animate && item.getVisibility() == VISIBLE) {
                item.animate().alpha(0f).withEndAction(() -> item.setVisibility(GONE));
            } else {
                item.setVisibility(GONE);
            }
        }
    }

    private View[] items() {
        View[] items = new View[getChildCount() - 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = getChildAt(i);
        }
        return items;
    }
}
