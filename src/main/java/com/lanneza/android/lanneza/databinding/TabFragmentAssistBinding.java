/*
 * Wraps an inflated assist-tab layout in an object whose final fields point at its child views, so
 * callers skip repeated id lookups. Both inflate forms build the view tree and pass it to bind,
 * which can also wrap a tree inflated elsewhere. bind looks up each required child under the root
 * and builds the object through the private constructor. Because an absent child ends bind with a
 * NullPointerException, no field of a built instance is null.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanneza.android.lanneza.R;

/**
 * Typed view references for the tab_fragment_assist layout of the assist tab: the start button,
 * and the assist mode with its time display and cancel button.
 */
public final class TabFragmentAssistBinding implements ViewBinding {
  /**
   * Held privately and reached only through getRoot; it is a FrameLayout because bind casts the
   * root to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonAssist;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final LinearLayout layoutModeAssist;

  @NonNull
  public final TextView timeInAssist;

  @NonNull
  public final TextView timeInAssistLabel;

  @NonNull
  public final LinearLayout timeInAssistLayout;

  /**
   * Private, so bind is the only way in; its parameters follow bind's lookup order, which is
   * alphabetical by id.
   */
  private TabFragmentAssistBinding(@NonNull FrameLayout rootView, @NonNull Button buttonAssist,
      @NonNull Button buttonCancel, @NonNull LinearLayout layoutModeAssist,
      @NonNull TextView timeInAssist, @NonNull TextView timeInAssistLabel,
      @NonNull LinearLayout timeInAssistLayout) {
    this.rootView = rootView;
    this.buttonAssist = buttonAssist;
    this.buttonCancel = buttonCancel;
    this.layoutModeAssist = layoutModeAssist;
    this.timeInAssist = timeInAssist;
    this.timeInAssistLabel = timeInAssistLabel;
    this.timeInAssistLayout = timeInAssistLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabFragmentAssistBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes have nothing to be resolved against, so
    // they are not applied; use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabFragmentAssistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the view is added only when requested.
    View root = inflater.inflate(R.layout.tab_fragment_assist, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabFragmentAssistBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    // Ids are tried in a fixed order and the first absent one is reported. Example: button_assist
    // and button_cancel are found but layout_mode_assist is absent, so id holds
    // R.id.layout_mode_assist at the break and the last three ids are never searched.
    missingId: {
      id = R.id.button_assist;
      Button buttonAssist = ViewBindings.findChildViewById(rootView, id);
      if (buttonAssist == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.layout_mode_assist;
      LinearLayout layoutModeAssist = ViewBindings.findChildViewById(rootView, id);
      if (layoutModeAssist == null) {
        break missingId;
      }

      id = R.id.time_in_assist;
      TextView timeInAssist = ViewBindings.findChildViewById(rootView, id);
      if (timeInAssist == null) {
        break missingId;
      }

      id = R.id.time_in_assist_label;
      TextView timeInAssistLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeInAssistLabel == null) {
        break missingId;
      }

      id = R.id.time_in_assist_layout;
      LinearLayout timeInAssistLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeInAssistLayout == null) {
        break missingId;
      }

      // Even when every child is found, this cast throws ClassCastException if the layout's root
      // is not a FrameLayout.
      return new TabFragmentAssistBinding((FrameLayout) rootView, buttonAssist, buttonCancel,
          layoutModeAssist, timeInAssist, timeInAssistLabel, timeInAssistLayout);
    }
    // Turns the numeric id into its resource name so the error names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
