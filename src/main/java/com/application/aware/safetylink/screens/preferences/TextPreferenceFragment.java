package com.application.aware.safetylink.screens.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.application.aware.safetylink.screens.base.BaseFragment;
import com.lanneza.android.lanneza.R;

/**
 * A settings sub-screen that shows a text, and optionally one button under it (hidden unless a
 * subclass gives it a label).
 */
public abstract class TextPreferenceFragment extends BaseFragment {

    protected TextView mText;
    protected Button mAction;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_preference_text, container, false);
        mText = view.findViewById(R.id.preference_text);
        mAction = view.findViewById(R.id.preference_action);
        mText.setText(getText());
        return view;
    }

    protected abstract CharSequence getText();

    /**
     * Shows the button with this label; a tap runs the action.
     */
    protected void showAction(int labelResId, View.OnClickListener action) {
        mAction.setText(labelResId);
        mAction.setOnClickListener(action);
        mAction.setVisibility(View.VISIBLE);
    }
}
