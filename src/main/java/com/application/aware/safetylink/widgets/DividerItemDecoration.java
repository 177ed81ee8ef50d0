/*
 * getItemOffsets reserves the divider's height as a top gap above every row but the first, and
 * onDraw paints the drawable into that gap. Both go through height(), so the gap and the painted
 * strip stay the same size.
 */
package com.application.aware.safetylink.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable between the rows of a vertical list, across the list's padded width.
 * Its height is the drawable's intrinsic height (at least 1 px).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    /**
     * Drawables with no intrinsic size report -1, so the floor of 1 px keeps a visible gap.
     */
    private int height() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The first row has position 0, and a view being removed reports NO_POSITION (-1), so
        // neither gets a gap.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = height();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) > 0) {
                // The divider ends at the child's outer top edge. For example, top 120 with margin
                // 8 and height 2 gives bounds 110 to 112.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                divider.setBounds(left, bottom - height(), right, bottom);
                divider.draw(c);
            }
        }
    }
}
