/*
 * Builds the profile form, fills it from ProfileRepository's asynchronous get, and sends the
 * edited fields back through its update call. The login comes from the user_data preferences. The
 * email from the last load is kept in mEmail and sent back unchanged. Save stays disabled until a
 * showProfile call with a profile, and every repository callback hides the progress indicator
 * first. A successful save calls onProfileSaved, which reloads the profile here and is protected
 * for subclasses.
 */
package com.application.aware.safetylink.screens.preferences.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.data.rest.userprofile.UserProfile;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The user's profile as the server keeps it ("user.profile.get"), editable and saved back with
 * "user.profile.update". The login and email are shown but not edited. After a save the profile is
 * read from the server again, so the form shows what was stored (the auth chain moves on instead).
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Both injected fields are filled in onCreate, before onCreateView reads them.
     */
    @Inject
    ProfileRepository mProfileRepository;

    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    /**
     * Taken from the last loaded profile. It is not editable here, but it is passed to the update
     * so the server keeps it. It is null until a load succeeds, which is one reason Save starts
     * disabled.
     */
    private String mEmail;
    private TextView mEmailView;
    private EditText mTitle;
    private EditText mPhone;
    private EditText mPhoneExtension;
    private EditText mAddress;
    private EditText mAddress2;
    private EditText mCity;
    private EditText mRegion;
    private EditText mCountry;
    private EditText mPostCode;
    private Button mSave;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ((TextView) view.findViewById(R.id.profile_login)).setText(mSharedPreferences.getString(UserOptions.USER_LOGIN, ""));
        mEmailView = view.findViewById(R.id.profile_email);
        mTitle = view.findViewById(R.id.profile_title);
        mPhone = view.findViewById(R.id.profile_phone);
        mPhoneExtension = view.findViewById(R.id.profile_phone_extension);
        mAddress = view.findViewById(R.id.profile_address);
        mAddress2 = view.findViewById(R.id.profile_address2);
        mCity = view.findViewById(R.id.profile_city);
        mRegion = view.findViewById(R.id.profile_region);
        mCountry = view.findViewById(R.id.profile_country);
        mPostCode = view.findViewById(R.id.profile_post_code);
        mSave = view.findViewById(R.id.profile_save);
        // Saving is possible only once the profile has been read, so no field is sent blank by mistake.
        mSave.setEnabled(false);
        mSave.setOnClickListener(v -> saveProfile());
        // Each new view starts a fresh request, so a view recreated from the back stack shows the
        // current server data.
        loadProfile();
        return view;
    }

    private void loadProfile() {
        // Progress stays on until one of the callbacks or the catch below turns it off.
        toggleProgress(true);
        try {
            mProfileRepository.getUserProfile(new ProfileRepository.ProfileGetListener() {
                @Override
                public void onSuccess(UserProfile profile) {
                    toggleProgress(false);
                    showProfile(profile);
                }

                @Override
                public void onFailure(String message) {
                    toggleProgress(false);
                    // The server's message is put into the error string. Save keeps its state: it
                    // stays disabled if no load has succeeded yet.
                    showMessage(getString(R.string.profile_load_error, message));
                }
            });
        } catch (java.lang.InstantiationException e) {
            // Named in full: Fragment declares an InstantiationException of its own.
            toggleProgress(false);
            showMessage(getString(R.string.profile_load_error, e.getLocalizedMessage()));
        }
    }

    /**
     * Runs on the main thread; ignored once the view is gone.
     */
    private void showProfile(UserProfile profile) {
        // A null profile leaves the fields and the Save button as they were.
        if (getView() == null || profile == null) {
            return;
        }
        mEmail = profile.getEmail();
        mEmailView.setText(mEmail);
        mTitle.setText(profile.getTitle());
        mPhone.setText(profile.getPhone());
        mPhoneExtension.setText(profile.getPhoneExtension());
        final UserProfile.AddressInfo address = profile.getAddressInfo();
        // Without address info, the address fields keep their current text rather than being
        // cleared.
        if (address != null) {
            mAddress.setText(address.getAddress());
            mAddress2.setText(address.getAddress2());
            mCity.setText(address.getCity());
            mRegion.setText(address.getRegion());
            mCountry.setText(address.getCountry());
            mPostCode.setText(address.getPostCode());
        }
        mSave.setEnabled(true);
    }

    private void saveProfile() {
        toggleProgress(true);
        try {
            // This screen has no attributes or AC setting to send.
            mProfileRepository.updateUserProfile(new ProfileRepository.ProfileUpdateListener() {
                        @Override
                        public void onSuccess() {
                            toggleProgress(false);
                            showMessage(getString(R.string.profile_saved));
                            // The confirmation shows whenever the fragment is added, but the
                            // follow-up runs only while the view exists, so no reload starts for a
                            // form that is gone.
                            if (getView() != null) {
                                onProfileSaved();
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            toggleProgress(false);
                            // The user's edits stay in the form, so a retry needs no retyping.
                            showMessage(getString(R.string.profile_save_error, message));
                        }
                    }, mEmail, text(mTitle), text(mPhone), text(mPhoneExtension), text(mCountry), text(mRegion),
                    text(mAddress), text(mAddress2), text(mCity), text(mPostCode), null, null, false, null);
        } catch (java.lang.InstantiationException e) {
            // No request was sent. Progress is hidden and the error text carries the exception's
            // message.
            toggleProgress(false);
            showMessage(getString(R.string.profile_save_error, e.getLocalizedMessage()));
        }
    }

    /**
     * Reads the saved profile back from the server.
     */
    protected void onProfileSaved() {
        loadProfile();
    }

    /**
     * Leading and trailing whitespace is stripped, so a field holding only spaces is sent as an
     * empty string.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void showMessage(String message) {
        // Callbacks may arrive after the fragment is detached, when getResources cannot be used;
        // the message is dropped then.
        if (isAdded()) {
            tryToDisplaySnackBar(message, getResources().getDimension(R.dimen.empty_bottom_snackbar_padding));
        }
    }
}
