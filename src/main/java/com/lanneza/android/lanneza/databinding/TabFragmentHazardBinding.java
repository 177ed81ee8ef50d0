/*
 * Gives typed access to the views of an inflated tab_fragment_hazard layout. inflate hands the
 * root to bind. bind finds the cancel button, the hazard button, the spinner and the layout_hazard
 * container under the root, in that order. It builds the binding only when all four exist;
 * otherwise the first missing one is named in a NullPointerException. The root itself must be a
 * FrameLayout.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanneza.android.lanneza.R;

/**
 * Typed view references for the tab_fragment_hazard layout of the hazard tab: the duration spinner
 * and start button (inside layout_hazard) and the cancel button.
 */
public final class TabFragmentHazardBinding implements ViewBinding {
  /**
   * getRoot returns this as a FrameLayout, the type that the cast in bind requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonHazard;

  @NonNull
  public final Spinner hazardSpinner;

  /**
   * Found by id at any depth under the root, like the other three views.
   */
  @NonNull
  public final LinearLayout layoutHazard;

  private TabFragmentHazardBinding(@NonNull FrameLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonHazard, @NonNull Spinner hazardSpinner,
      @NonNull LinearLayout layoutHazard) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonHazard = buttonHazard;
    this.hazardSpinner = hazardSpinner;
    this.layoutHazard = layoutHazard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabFragmentHazardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes are not turned into layout params until it
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabFragmentHazardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the view is added only when requested.
    View root = inflater.inflate(R.layout.tab_fragment_hazard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabFragmentHazardBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    missingId: {
      // The lookups run in this order, so if both buttons are missing, the error names
      // button_cancel.
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_hazard;
      Button buttonHazard = ViewBindings.findChildViewById(rootView, id);
      if (buttonHazard == null) {
        break missingId;
      }

      id = R.id.hazard_spinner;
      Spinner hazardSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hazardSpinner == null) {
        break missingId;
      }

      // layout_hazard is checked last; reaching the return means all four views were found.
      id = R.id.layout_hazard;
      LinearLayout layoutHazard = ViewBindings.findChildViewById(rootView, id);
      if (layoutHazard == null) {
        break missingId;
      }

      return new TabFragmentHazardBinding((FrameLayout) rootView, buttonCancel, buttonHazard,
          hazardSpinner, layoutHazard);
    }
    // getResourceName turns the failed id into package:id/name. For example, a missing spinner
    // gives a message ending in id/hazard_spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
