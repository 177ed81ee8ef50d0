/*
 * Runs the display preferences screen as the view side of DisplayPresenter. onCreateView builds a
 * ComplexContentAdapter. The presenter is bound in onResume and unbound in onPause, and while
 * bound it fills the list through setData and applies theme changes through updateTheme. Clicks on
 * selectable rows come back through onItemClick and open a dialog. When the fragment is destroyed,
 * it compares the presenter's initial and current text presentation format and asks
 * SafetyLinkService to refresh its notification if they differ.
 */
package com.application.aware.safetylink.screens.preferences.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.application.aware.safetylink.screens.base.ToolBarTitleUpdateListener;
import com.application.aware.safetylink.screens.preferences.ComplexContentAdapter;
import com.application.aware.safetylink.screens.preferences.ComplexPreferenceViewModel;
import com.application.aware.safetylink.screens.preferences.SelectableDialogListener;
import com.application.aware.safetylink.screens.preferences.SelectablePreferenceDialog;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.utils.AppThemeDelegate;
import com.application.aware.safetylink.utils.Utils;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentPreferenceDefaultBinding;

import java.util.List;

import javax.inject.Inject;

public class DisplayFragment extends BaseFragment implements DisplayView, SelectableDialogListener {

  @Inject
  DisplayPresenter presenter;

  private FragmentPreferenceDefaultBinding mBinding;

  private ComplexContentAdapter adapter;
  private ToolBarTitleUpdateListener mToolBarTitleUpdateListener;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((MyApp) requireActivity().getApplication()).getInjector()
        .getActivityComponent(this)
        .inject(this);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The host activity must implement ToolBarTitleUpdateListener, or this cast throws
    // ClassCastException during attach.
    mToolBarTitleUpdateListener = (ToolBarTitleUpdateListener) context;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    mBinding = FragmentPreferenceDefaultBinding.inflate(inflater, container, false);

    adapter = new ComplexContentAdapter(requireActivity().getApplication());
    // The fragment registers itself to receive selectable-row clicks, which onItemClick turns into
    // a dialog.
    adapter.setSelectableItemClickListener(this);

    mBinding.appNotifications.setLayoutManager(new LinearLayoutManager(getActivity()));
    mBinding.appNotifications.setAdapter(adapter);
    return mBinding.getRoot();
  }

  @Override
  public void setData(final List<ComplexPreferenceViewModel> items) {
    // Relies on the adapter made in onCreateView, which exists because the presenter is only bound
    // from onResume, after the view has been created.
    adapter.setContent(items);
  }

  @Override
  public void updateTheme(String theme) {
    // The theme is saved for the Bivy connection first. The theme switch itself is posted to the
    // main looper, so it runs on the UI thread whichever thread calls updateTheme.
    BivyShared.setThemeInfoForBivyConnection(getContext(), theme);
    new Handler(Looper.getMainLooper()).post(() -> new AppThemeDelegate().updateTheme(theme));
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unbinding here matches the bind in onResume, so the presenter only drives this view while it
    // is in the foreground.
    presenter.unbind();
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mBinding = null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only a format change made during this screen's lifetime sends SafetyLinkService an
    // UPDATE_NOTIFICATION request.
    if (presenter.getInitTextPresentationFormat() != presenter.getTextPresentationFormat()) {
      final Intent intent = new Intent(getContext(), SafetyLinkService.class);
      intent.putExtra("RequestType",
              SafetyLinkService.ServiceRequestType.UPDATE_NOTIFICATION);
      // The context can be null once the fragment is detached; in that case the service is not
      // started.
      if (getContext() != null) {
        Utils.startService(getContext(), intent);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The title is set on every resume, so it comes back after returning from another screen.
    mToolBarTitleUpdateListener.setToolbarTitle(R.string.display_main_title);
    presenter.bind(this);
  }

  @Override
  public void onItemClick(SelectablePreferenceDialog dialog) {
    // Hands the dialog to the base fragment's selectable-preference display.
    showSelectablePreferenceDialog(dialog);
  }
}
