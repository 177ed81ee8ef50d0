/*
 * Wraps fragment_preferences_list so the settings list is reached as preferencesList, the same
 * RecyclerView that getRoot returns. Every path ends in bind, where a root that is not a
 * RecyclerView fails its cast; nothing else about the layout is checked.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanneza.android.lanneza.R;

/**
 * Typed handle to fragment_preferences_list, whose root is the settings list itself.
 */
public final class FragmentPreferencesListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView preferencesList;

  private FragmentPreferencesListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView preferencesList) {
    this.rootView = rootView;
    this.preferencesList = preferencesList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreferencesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and attaching off, so the list comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreferencesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_preferences_list, parent, false);
    // parent must be non-null when attachToParent is true, since addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreferencesListBinding bind(@NonNull View rootView) {
    // A root of another type throws ClassCastException.
    return new FragmentPreferencesListBinding((RecyclerView) rootView, (RecyclerView) rootView);
  }
}
