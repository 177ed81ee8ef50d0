/*
 * Keeps the offered values and the one currently chosen. Binding checks the row whose text equals
 * chosenValue. A tap replaces chosenValue and redraws every row, so the previous check clears.
 * getChosenValue is how the caller reads the choice back. If selectedValue is not among the
 * values, no row is checked until the first tap.
 */
package com.application.aware.safetylink.screens.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of a preference's values. A tap checks that value; the one passed in starts
 * checked.
 */
public class SelectablePreferenceAdapter extends RecyclerView.Adapter<SelectablePreferenceAdapter.ViewHolder> {

    private final List<String> values = new ArrayList<>();
    private String chosenValue;

    public SelectablePreferenceAdapter(String selectedValue) {
        chosenValue = selectedValue;
    }

    /** Shows these values; null shows none. */
    public void setAvailableValues(List<String> availableValues) {
        values.clear();
        if (availableValues != null) {
            values.addAll(availableValues);
        }
        notifyDataSetChanged();
    }

    public String getChosenValue() {
        return chosenValue;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String value = values.get(position);
        holder.text.setText(value);
        // equals is called on the listed value, so a null chosenValue just leaves every row
        // unchecked, while the values themselves must not be null.
        holder.text.setChecked(value.equals(chosenValue));
        holder.text.setOnClickListener(v -> {
            chosenValue = value;
            // Every row is rebound, not only two, because the adapter does not track which
            // position was checked before.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = (CheckedTextView) itemView;
        }
    }
}
