package com.application.aware.safetylink.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.android.lanneza.R;

/**
 * Swiping a row left or right shows a red background under it and, once swiped away, hands the
 * row to the listener, which removes it. Rows cannot be dragged.
 */
public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public interface OnSwipedListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder);
    }

    private final OnSwipedListener listener;
    private final ColorDrawable background;

    public SwipeToDeleteCallback(Context context, OnSwipedListener listener) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.listener = listener;
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.swipe_delete_background));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwiped(viewHolder);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // The uncovered part of the row's place, on the side it moves away from.
        if (dX > 0) {
            background.setBounds(item.getLeft(), item.getTop(), item.getLeft() + (int) dX, item.getBottom());
        } else {
            background.setBounds(item.getRight() + (int) dX, item.getTop(), item.getRight(), item.getBottom());
        }
        background.draw(c);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
