/*
 * Wraps the inflated item_preferences_logout view, whose root is itself a TextView. getRoot hands
 * it back with that type, and no child lookup is needed. Both inflate variants end in bind, which
 * only casts the root.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanneza.android.lanneza.R;

/**
 * Handle to the log-out row of the settings list; the root text is the whole row.
 */
public final class ItemPreferencesLogoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemPreferencesLogoutBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreferencesLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the caller must add the view and give it layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreferencesLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent. The view is added here, after inflation, not by
    // the inflater.
    View root = inflater.inflate(R.layout.item_preferences_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreferencesLogoutBinding bind(@NonNull View rootView) {
    // A root of another type throws ClassCastException.
    return new ItemPreferencesLogoutBinding((TextView) rootView);
  }
}
