package com.application.aware.safetylink.screens.location;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.screens.main.NavigationControllerBaseFragment;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Lets the user type where they are, for the times GPS has no fix. Opened through
 * NavigationControllerActivity with the shown location under the argument "location". Save
 * stores the text as UserOptions.MANUAL_LOCATION (an empty text removes it) and returns
 * RESULT_OK with the text to show under the extra "locationAdded"; back changes nothing.
 */
public class ManualLocationFragment extends NavigationControllerBaseFragment {

    public static final String ARG_LOCATION = "location";
    public static final String EXTRA_LOCATION_ADDED = "locationAdded";

    @Inject
    @Named("user_data")
    SharedPreferences userSharedPreferences;

    private EditText mLocationInput;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_manual_location, container, false);
        mLocationInput = root.findViewById(R.id.manual_location_input);
        if (savedInstanceState == null) {
            // The caller shows "none" when no location is set; that is not a location to edit.
            String shown = getArguments() != null ? getArguments().getString(ARG_LOCATION, "") : "";
            mLocationInput.setText(getString(R.string.none).equals(shown) ? "" : shown);
        }
        root.findViewById(R.id.manual_location_save).setOnClickListener(v -> save(mLocationInput.getText().toString()));
        root.findViewById(R.id.manual_location_clear).setOnClickListener(v -> save(""));
        return root;
    }

    private void save(String text) {
        String location = text.trim();
        SharedPreferences.Editor editor = userSharedPreferences.edit();
        if (location.isEmpty()) {
            editor.remove(UserOptions.MANUAL_LOCATION);
        } else {
            editor.putString(UserOptions.MANUAL_LOCATION, location);
        }
        editor.apply();
        Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_LOCATION_ADDED, location.isEmpty() ? getString(R.string.none) : location));
        navigateBack();
    }
}
