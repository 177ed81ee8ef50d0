/*
 * Wraps an inflated emergency-tab layout in an object whose final fields point at its nine named
 * child views. Both inflate forms build the tree and pass it to bind. bind looks up every child
 * under the root, casts the root to LinearLayout and calls the private constructor. The first
 * child that cannot be found ends bind with a NullPointerException naming its resource, so an
 * instance never holds a null field.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanneza.android.lanneza.R;

/**
 * Typed view references for the tab_fragment_emergency layout of the emergency tab: the time-till-
 * emergency and time-in-emergency rows, the send button and the emergency mode with its cancel
 * button.
 */
public final class TabFragmentEmergencyBinding implements ViewBinding {
  /**
   * Root of the whole tab, reached only through getRoot; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonEmergency;

  @NonNull
  public final LinearLayout layoutModeEmergency;

  /**
   * Each of the two time groups has three handles: its layout and two TextViews. bind checks all
   * six separately, so removing any one of these ids from the layout makes binding fail.
   */
  @NonNull
  public final TextView timeInEmergency;

  @NonNull
  public final LinearLayout timeInEmergencyLayout;

  @NonNull
  public final TextView timeInEmergencyText;

  @NonNull
  public final TextView timeTillEmergency;

  @NonNull
  public final LinearLayout timeTillEmergencyLayout;

  @NonNull
  public final TextView timeTillEmergencyText;

  /**
   * Private, so instances come only from bind; the parameters follow bind's lookup order, which is
   * alphabetical by id.
   */
  private TabFragmentEmergencyBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonEmergency, @NonNull LinearLayout layoutModeEmergency,
      @NonNull TextView timeInEmergency, @NonNull LinearLayout timeInEmergencyLayout,
      @NonNull TextView timeInEmergencyText, @NonNull TextView timeTillEmergency,
      @NonNull LinearLayout timeTillEmergencyLayout, @NonNull TextView timeTillEmergencyText) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonEmergency = buttonEmergency;
    this.layoutModeEmergency = layoutModeEmergency;
    this.timeInEmergency = timeInEmergency;
    this.timeInEmergencyLayout = timeInEmergencyLayout;
    this.timeInEmergencyText = timeInEmergencyText;
    this.timeTillEmergency = timeTillEmergency;
    this.timeTillEmergencyLayout = timeTillEmergencyLayout;
    this.timeTillEmergencyText = timeTillEmergencyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabFragmentEmergencyBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is detached and gets no layout params from a parent, so a container must
    // add it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabFragmentEmergencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the view is added only when requested.
    View root = inflater.inflate(R.layout.tab_fragment_emergency, parent, false);
    if (attachToParent) {
      // The inflater's own attach flag would make it return the parent, so the root is added here
      // and bind still receives the new root. If attachToParent is true and parent is null, this
      // call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabFragmentEmergencyBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    // Each step stores the id before searching, so after a break id names exactly the view that
    // was not found. Example: if only time_till_emergency_text is absent, the first eight lookups
    // succeed and the message ends with id/time_till_emergency_text.
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_emergency;
      Button buttonEmergency = ViewBindings.findChildViewById(rootView, id);
      if (buttonEmergency == null) {
        break missingId;
      }

      id = R.id.layout_mode_emergency;
      LinearLayout layoutModeEmergency = ViewBindings.findChildViewById(rootView, id);
      if (layoutModeEmergency == null) {
        break missingId;
      }

      id = R.id.time_in_emergency;
      TextView timeInEmergency = ViewBindings.findChildViewById(rootView, id);
      if (timeInEmergency == null) {
        break missingId;
      }

      id = R.id.time_in_emergency_layout;
      LinearLayout timeInEmergencyLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeInEmergencyLayout == null) {
        break missingId;
      }

      id = R.id.time_in_emergency_text;
      TextView timeInEmergencyText = ViewBindings.findChildViewById(rootView, id);
      if (timeInEmergencyText == null) {
        break missingId;
      }

      id = R.id.time_till_emergency;
      TextView timeTillEmergency = ViewBindings.findChildViewById(rootView, id);
      if (timeTillEmergency == null) {
        break missingId;
      }

      id = R.id.time_till_emergency_layout;
      LinearLayout timeTillEmergencyLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeTillEmergencyLayout == null) {
        break missingId;
      }

      id = R.id.time_till_emergency_text;
      TextView timeTillEmergencyText = ViewBindings.findChildViewById(rootView, id);
      if (timeTillEmergencyText == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null; if the root is not a LinearLayout,
      // the cast throws ClassCastException here.
      return new TabFragmentEmergencyBinding((LinearLayout) rootView, buttonCancel, buttonEmergency,
          layoutModeEmergency, timeInEmergency, timeInEmergencyLayout, timeInEmergencyText,
          timeTillEmergency, timeTillEmergencyLayout, timeTillEmergencyText);
    }
    // Turns the numeric id into its resource name so the error names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Both inflate forms call bind right after inflating, so this exception also comes out of
    // them.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
