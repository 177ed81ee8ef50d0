package com.application.aware.safetylink.screens.preferences;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.android.lanneza.R;

import java.util.List;

/**
 * Dialog that lets the user pick one of several values for a preference. OK reports the chosen
 * value to the listener; Cancel reports nothing.
 */
public class SelectablePreferenceDialog extends DialogFragment {

    public static final String TAG = SelectablePreferenceDialog.class.getSimpleName();

    /**
     * Told the value confirmed with OK.
     */
    public interface ValueChangedListener {
        void valueChanged(String value);
    }

    protected SelectablePreferenceAdapter adapter;
    protected String selectedValue;
    /**
     * The values to choose from; null while they are still being loaded.
     */
    protected List<String> selectableValues;
    protected ValueChangedListener listener;

    /**
     * The listener is not saved with the fragment, so a dialog restored by the system reports
     * nothing.
     */
    public static SelectablePreferenceDialog newInstance(List<String> selectableValues, String selectedValue,
                                                         ValueChangedListener listener) {
        SelectablePreferenceDialog dialog = new SelectablePreferenceDialog();
        dialog.selectableValues = selectableValues;
        dialog.selectedValue = selectedValue;
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireActivity());
        adapter = new SelectablePreferenceAdapter(selectedValue);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setAvailableValues(selectableValues);

        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setView(recyclerView)
                .setPositiveButton(R.string.select_dialog_ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.valueChanged(adapter.getChosenValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
