/*
 * Edits emergency escalation contacts in an expandable list. onCreate injects dependencies, binds
 * the presenter, creates an EscalationsAdapter with an empty payload and starts a loader. The
 * loader, an EscalationsLoader, reads from the repository, and onLoadFinished copies its contacts
 * and users into the adapter and expands every group. Save checks the picklist selection and
 * passes the contact groups to the presenter; Reset restarts the loader. The view callbacks cover
 * progress, snackbars, free-form validation and error dialogs. Several listeners clear focus and
 * hide the keyboard when rows are recycled, scrolled, collapsed or expanded.
 */
package com.application.aware.safetylink.screens.preferences.escalation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.models.EscalationContact;
import com.application.aware.safetylink.data.repository.EscalationsRepository;
import com.application.aware.safetylink.data.rest.escalations.EscalationContactGroup;
import com.application.aware.safetylink.data.rest.escalations.EscalationsGetResponse;
import com.application.aware.safetylink.screens.auth.AuthChainNavigationController;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentEscalationsBinding;

import javax.inject.Inject;

public class EscalationsFragment extends BaseFragment
    implements EscalationsView,
        LoaderManager.LoaderCallbacks<EscalationsGetResponse.EscalationsGetResponsePayload> {

  /**
   * Both initLoader and restartLoader use this one id, so Reset replaces the existing loader
   * instead of adding a second one.
   */
  private static final int LOADER_ESCALATIONS = 123456789;

  private FragmentEscalationsBinding mBinding;

  @Inject
  protected AuthChainNavigationController authChainNavigationController;

  @Inject EscalationsRepository escalationsRepository;
  @Inject EscalationsPresenter presenter;

  private EscalationsAdapter adapter;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((MyApp) requireActivity().getApplication()).getInjector()
        .getActivityComponent(this)
        .inject(this);

    // The presenter is bound in onCreate and unbound in onDestroy, so it stays bound while the
    // view is torn down and recreated.
    presenter.bind(this);

    boolean isFromPreference = false;
    if (getArguments() != null) {
      final Bundle bundle = getArguments();
      // If the "fromPreference" argument is missing, it defaults to false; the value only affects
      // how the adapter is built.
      isFromPreference = bundle.getBoolean("fromPreference", false);
    }
    // The adapter is created here, not in onCreateView, so it and its loaded rows survive view
    // recreation. It starts from an empty payload until the loader delivers data.
    this.adapter =
        new EscalationsAdapter(
            getContext(),
            new EscalationsGetResponse.EscalationsGetResponsePayload(),
            isFromPreference);

    // initLoader reuses an existing loader with this id, for example after a configuration change,
    // and delivers its last result instead of starting a new load.
    LoaderManager.getInstance(this).initLoader(LOADER_ESCALATIONS, null, this);
  }

  @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }

  @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unbind();
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentEscalationsBinding.inflate(inflater, container, false);
        final View root = mBinding.getRoot();
        initEmptyText();
        // The empty view appears whenever the adapter has no groups to show.
        mBinding.list.setEmptyView(root.findViewById(android.R.id.empty));
        mBinding.list.setAdapter(adapter);
        // The list takes focus before its child views, so EditText rows do not grab focus first.
        mBinding.list.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        setupListeners();

        return root;
    }

    private void setupListeners() {
        mBinding.buttonReset.setOnClickListener(this::onResetButtonClicked);
        mBinding.buttonSave.setOnClickListener(this::onSaveButtonClicked);
        // A recycled row that still has focus would keep it, and possibly the keyboard, while
        // being reused for another row.
        mBinding.list.setRecyclerListener(view -> {
            if (view.hasFocus()) {
                view.clearFocus();
                if (view instanceof EditText) {
                    hideKeyboard(view);
                }
            }
        });
        mBinding.list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only the start of a finger drag clears focus; flings and idle states leave it as
                // it is.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    if (getActivity() == null) {
                        return;
                    }
                    final View currentFocus = getActivity().getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                        if (currentFocus instanceof EditText) {
                            hideKeyboard(currentFocus);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Do nothing
            }
        });
        mBinding.list.setOnGroupCollapseListener(groupPos -> {
            if (getActivity() == null) {
                return;
            }
            final View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
                if (currentFocus instanceof EditText) {
                    hideKeyboard(currentFocus);
                }
            }
        });

        mBinding.list.setOnGroupExpandListener(groupPos -> {
            if (getActivity() == null) {
                return;
            }
            final View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
                if (currentFocus instanceof EditText) {
                    hideKeyboard(currentFocus);
                }
            }
        });
    }

    /**
     * Passing zero as the flag means no extra hide options are used.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @NonNull
    @Override
    public Loader<EscalationsGetResponse.EscalationsGetResponsePayload> onCreateLoader(
        int id, @Nullable Bundle args) {
        // Called only for LOADER_ESCALATIONS, so the id and args are ignored; the loader gets the
        // repository, this view and the presenter.
        return new EscalationsPresenterImpl.EscalationsLoader(getContext(),
                escalationsRepository, this, presenter);
    }

    @Override
    public void onLoadFinished(
        @NonNull Loader<EscalationsGetResponse.EscalationsGetResponsePayload> loader,
        EscalationsGetResponse.EscalationsGetResponsePayload escalations) {
        // A null payload leaves the current rows unchanged, but the progress indicator is hidden
        // either way.
        if (escalations != null) {
            fillAdapter(escalations);
        }
        toggleProgress(false);
    }

    @Override
    public void onLoaderReset(
        @NonNull Loader<EscalationsGetResponse.EscalationsGetResponsePayload> loader) {
        toggleProgress(false);
    }

    @Override
    public void navigateNext() {
        //do nothing
    }

    private void fillAdapter(EscalationsGetResponse.EscalationsGetResponsePayload escalations) {
        // The adapter's own lists are cleared and refilled in place, then notifyDataSetChanged
        // redraws the list.
        adapter.getContactItems().clear();
        adapter.getContactItems().addAll(escalations.getEmergencyContacts());
        adapter.getUserItems().clear();
        adapter.getUserItems().addAll(escalations.getUsers());
        adapter.notifyDataSetChanged();
        // Groups are expanded after the notify call, so getGroupCount reflects the new data.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mBinding.list.expandGroup(i);
        }
    }

    private void initEmptyText() {
        mBinding.emptyText.setText(getString(R.string.no_emergency_contacts_available));
    }

    private void onResetButtonClicked(View view) {
        LoaderManager.getInstance(this).restartLoader(LOADER_ESCALATIONS, null, this);
        presenter.trackButtonClicked("Escalation_Contacts_Reset_Button_Clicked");
    }

    private void onSaveButtonClicked(View view) {
      // A selected user is required only when some contact is a picklist entry; INVALID_POSITION
      // means no user has been chosen.
      if (isTherePicklist() && adapter.getSelectedUserPosition() == AdapterView.INVALID_POSITION) {
        showNoUserSelectedError();
        return;
      }
        // Passes the adapter's live group list, which includes any edits made in the rows.
        presenter.updateEscalations(adapter.getContactItems());
        presenter.trackButtonClicked("Escalation_Contacts_Save_Button_Clicked");
    }

    /**
     * Stops at the first picklist contact in any group; with no groups or contacts it returns
     * false.
     */
    private boolean isTherePicklist() {
        for (EscalationContactGroup group : adapter.getContactItems()) {
            for (EscalationContact child: group.getEmergencyContacts()) {
                if (child.isPicklist()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void showLoading() {
        toggleProgress(true);
    }

    @Override
    public void cancelLoading() {
        toggleProgress(false);
    }

    @Override
    public void tryToDisplaySnackBar(int stringRes) {
        tryToDisplaySnackBar(getString(stringRes),
                getResources().getDimension(R.dimen.escalations_screen_bottom_snackbar_padding));
    }

    /**
     * A contact counts as free-form when it is not an asset, not locked and not a picklist. The
     * three validate methods check only these contacts.
     */
    private Boolean isFreeForm(EscalationContact child) {
        return !child.isAsset() && !child.isLocked() && !child.isPicklist();
    }

    @Override
    public boolean validateFreeFormFullName() {
        for (EscalationContactGroup group : adapter.getContactItems()) {
            for (EscalationContact child: group.getEmergencyContacts()) {
                if (!isFreeForm(child)) {
                    continue;
                }
                if (TextUtils.isEmpty(child.getName())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean validateFreeFormPhone() {
        for (EscalationContactGroup group : adapter.getContactItems()) {
            for (EscalationContact child: group.getEmergencyContacts()) {
                if (!isFreeForm(child)) {
                    continue;
                }
                // A phone must split on "-" into at least two parts. For example, "1-5551234567"
                // passes and "5551234567" fails. A contact with no phone fails before the split.
                if (TextUtils.isEmpty(child.getPhone())) {
                    return false;
                }
                final String[] parts = child.getPhone().split("-");
                if (parts.length < 2) {
                    return false;
                }
            }

        }
        return true;
    }

    @Override
    public boolean validateFreeFormCanadaPhone() {
        for (EscalationContactGroup group : adapter.getContactItems()) {
            for (EscalationContact child: group.getEmergencyContacts()) {
                if (!isFreeForm(child)) {
                    continue;
                }
                final String[] parts = child.getPhone().split("-");
                if (!parts[1].matches(getString(R.string.phone_validation_regex))) {
                    return false;
                }
                // Formatting with "+%s" and comparing to "+1" is true only when the first part is
                // exactly "1". For example, "1-555123" fails here because its second part has 7
                // characters, while "44-555123" skips this check.
                if (String.format("+%s", parts[0]).equals("+1")
                        && parts[1].length() < 10) {
                    return false;
                }
            }

        }
        return true;
    }

    @Override
    public void showFullNameValidationError() {
        if (getContext() == null) {
            return;
        }
        getDialogBuilder(getString(R.string.error_empty_fullname)).create().show();
    }

    @Override
    public void showPhoneValidationError(int msgRes) {
        if (getContext() == null) {
            return;
        }
        // The message resource is a format string, and its placeholder is filled with "Phone
        // number".
        getDialogBuilder(String.format(getContext().getString(msgRes), "Phone number")).create().show();
    }

    private void showNoUserSelectedError() {
      if (getContext() == null) {
        return;
      }
      getDialogBuilder(getString(R.string.escalated_contact_required)).create().show();
    }

    /**
     * Builds a dialog with the given text as its title and an OK button that only dismisses it.
     * requireContext throws when detached, which is why every caller first returns if getContext()
     * is null.
     */
    private AlertDialog.Builder getDialogBuilder(String title) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.select_dialog_ok), (dialog, which) -> dialog.dismiss());
        return builder;
    }
}
