/*
 * A selection dialog whose values may arrive after it opens: until they do, a progress bar shows
 * and OK is disabled. onCreateDialog builds the list and the buttons. onShow captures the positive
 * button, which exists only once the dialog is shown, and applies the loading or loaded state.
 * setSelectableValues hands new values to the adapter and reapplies that state once the button is
 * known.
 */
package com.application.aware.safetylink.screens.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.android.lanneza.R;

import java.util.List;

public class RefreshableSelectablePreferenceDialog extends SelectablePreferenceDialog
        implements DialogInterface.OnShowListener {

    private AlertDialog mDialog;

    private RecyclerView recyclerView;
    private ProgressBar progress;

    /**
     * Null until onShow, so it also marks that the dialog has been shown.
     */
    private Button positiveButton;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_refreshable_select_preference, null);
        recyclerView = view.findViewById(R.id.available_values_list);
        progress = view.findViewById(R.id.progress);

        // selectedValue, selectableValues, adapter and listener are inherited fields, so the
        // values must be set before the dialog is created or later through setSelectableValues.
        adapter = new SelectablePreferenceAdapter(selectedValue);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.setAvailableValues(selectableValues);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setView(view)
                .setPositiveButton(R.string.select_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports the adapter's current choice; the dialog then closes as
                        // AlertDialog buttons do.
                        listener.valueChanged(adapter.getChosenValue());
                    }
                })
                .setNegativeButton(R.string.select_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getDialog().cancel();
                    }
                })
                .setNeutralButton("Refresh", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        mDialog = builder.create();
        mDialog.setOnShowListener(this);

        TextView message = mDialog.findViewById(android.R.id.message);
        // may be null when the dialog has no message view
        if (message != null) {
            message.setTypeface(ResourcesCompat.getFont(mDialog.getContext(), R.font.hn_for_telus));
        }

        return mDialog;
    }

    /**
     * Hands over the values once they are known (null goes back to loading); the list replaces
     * the progress bar at once when the dialog is showing, or when it is shown.
     */
    public void setSelectableValues(List<String> values) {
        selectableValues = values;
        if (adapter != null) {
            adapter.setAvailableValues(values);
        }
        if (positiveButton != null) {
            updateView();
        }
    }

    private void updateView() {
        // Null values mean the list is still loading.
        if (selectableValues != null) {
            recyclerView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            positiveButton.setEnabled(true);
        } else {
            recyclerView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            positiveButton.setEnabled(false);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button can only be fetched after the dialog is shown, which is why this happens here
        // and not in onCreateDialog.
        positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        updateView();
    }
}
