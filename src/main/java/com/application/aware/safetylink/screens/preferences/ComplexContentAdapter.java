/*
 * Holds a copy of the setting rows. Each row's title is bound from its string resource and its
 * current value as text, and a tap passes that row's SelectablePreferenceDialog to the listener.
 * The listener can be set after rows are bound, because the click lambda reads mListener only at
 * tap time. With no listener, a tap does nothing.
 */
package com.application.aware.safetylink.screens.preferences;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting rows (title over the chosen value). A tap hands the row's selection dialog to the
 * listener, which shows it.
 */
public class ComplexContentAdapter extends RecyclerView.Adapter<ComplexContentAdapter.ViewHolder> {

    private final Application mApplication;
    private final List<ComplexPreferenceViewModel> mContent = new ArrayList<>();
    private SelectableDialogListener mListener;

    /**
     * Titles are read through the application, so the adapter holds no activity.
     */
    public ComplexContentAdapter(Application application) {
        mApplication = application;
    }

    public void setSelectableItemClickListener(SelectableDialogListener listener) {
        mListener = listener;
    }

    /**
     * Replaces all rows; null shows none.
     */
    public void setContent(List<ComplexPreferenceViewModel> content) {
        mContent.clear();
        if (content != null) {
            mContent.addAll(content);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preferences_complex, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ComplexPreferenceViewModel item = mContent.get(position);
        // getTitleResId must name a string resource; getString throws for an id that is not one.
        holder.title.setText(mApplication.getString(item.getTitleResId()));
        holder.value.setText(item.getValue());
        // Capturing the item at bind time means a recycled holder always opens the dialog of the
        // row it currently shows.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(item.getDialog());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContent.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.preference_title);
            value = itemView.findViewById(R.id.preference_value);
        }
    }
}
