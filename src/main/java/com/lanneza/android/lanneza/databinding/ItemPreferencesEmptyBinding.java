/*
 * Wraps the inflated item_preferences_empty view without looking up any child views, so bind
 * cannot fail and accepts a root of any View type.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanneza.android.lanneza.R;

/**
 * Handle to the empty gap row between groups of the settings list; it has no child views.
 */
public final class ItemPreferencesEmptyBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ItemPreferencesEmptyBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreferencesEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreferencesEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. With attachToParent true, a null parent fails at
    // addView with NullPointerException.
    View root = inflater.inflate(R.layout.item_preferences_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreferencesEmptyBinding bind(@NonNull View rootView) {
    // Stores the given view as it is, with no type check and no id lookup.
    return new ItemPreferencesEmptyBinding(rootView);
  }
}
