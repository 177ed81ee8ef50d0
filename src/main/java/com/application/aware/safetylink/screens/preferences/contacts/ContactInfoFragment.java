/*
 * Shows a list of contact entries in a RecyclerView with a divider between rows. Dependencies are
 * injected in onCreate. onCreateView then looks up the current user's configuration from the login
 * saved in shared preferences, builds the rows in populateContent and hands them to a
 * ContactsAdapter. The view binding is held only between onCreateView and onDestroyView.
 */
package com.application.aware.safetylink.screens.preferences.contacts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.application.aware.safetylink.screens.preferences.ClickablePreferenceViewModel;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.application.aware.safetylink.widgets.DividerItemDecoration;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentContactInfoBinding;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ContactInfoFragment extends BaseFragment {
    @Inject
    ConfigurationRepository configurationRepository;

    @Inject
    @Named("user_data")
    SharedPreferences sharedPreferences;

    private FragmentContactInfoBinding mBinding;

    /**
     * Injection has to happen here, before onCreateView reads configurationRepository and
     * sharedPreferences; without it both fields would still be null.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector()
                .getActivityComponent(this)
                .inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentContactInfoBinding.inflate(inflater, container, false);
        // When no login is stored, the default value is passed to the repository lookup unchanged.
        final String userLogin = sharedPreferences.getString(UserOptions.USER_LOGIN, "");
        final Configuration configuration = configurationRepository.getUserConfig(userLogin);
        final List<ClickablePreferenceViewModel> items = populateContent(configuration);
        // The adapter is given the application context, not the activity.
        final ContactsAdapter adapter = new ContactsAdapter(requireActivity().getApplicationContext(), items);
        mBinding.contactsInfoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBinding.contactsInfoList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(requireActivity(),
                R.drawable.divider)));
        mBinding.contactsInfoList.setAdapter(adapter);
        return mBinding.getRoot();
    }

    /**
     * Returns two rows built from string resources and literal values. The address row has no
     * click type or target, while the website row is marked WEBSITE and uses its shown URL as its
     * target. configuration must not be null, because getContactInfo is called on it.
     */
    private List<ClickablePreferenceViewModel> populateContent(Configuration configuration) {
        configuration.getContactInfo();

        final List<ClickablePreferenceViewModel> items = new ArrayList<>();
        items.add(new ClickablePreferenceViewModel(getString(R.string.contact_address), "100 Example Ave, Springfield", null, null));
        items.add(new ClickablePreferenceViewModel(getString(R.string.contact_site), "http://support.example/business/support", ClickablePreferenceViewModel.ContactInfoType.WEBSITE, "http://support.example/business/support"));
        return items;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped here to stop holding the
        // destroyed view hierarchy.
        mBinding = null;
    }
}
