package com.application.aware.safetylink.core.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanneza.android.lanneza.R;

/**
 * Asks for one line of text under the "row_title" argument. OK with non-blank text hands it,
 * trimmed, to the target fragment's onActivityResult as the "row" extra with RESULT_OK; cancel
 * hands back nothing.
 */
public class AddRowDialog extends DialogFragment {

    public static final String ROW_TITLE = "row_title";
    public static final String ROW = "row";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_add_row, null);
        EditText input = view.findViewById(R.id.add_row_input);
        return new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getArguments() != null ? getArguments().getString(ROW_TITLE) : null)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> sendRow(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void sendRow(String row) {
        Fragment target = getTargetFragment();
        if (target != null && !row.isEmpty()) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra(ROW, row));
        }
    }
}
