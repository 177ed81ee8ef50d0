/*
 * Wraps the fragment_contact_info view in a binding whose root and contactsInfoList field are one
 * and the same RecyclerView. Both inflate overloads end in bind, which casts that root, so callers
 * may inflate here or bind a view they inflated elsewhere.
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
 * Typed handle to fragment_contact_info, whose root is the contact rows list itself.
 */
public final class FragmentContactInfoBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView contactsInfoList;

  private FragmentContactInfoBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView contactsInfoList) {
    this.rootView = rootView;
    this.contactsInfoList = contactsInfoList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the list is inflated detached and takes no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_contact_info, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactInfoBinding bind(@NonNull View rootView) {
    // A root of another type throws ClassCastException.
    return new FragmentContactInfoBinding((RecyclerView) rootView, (RecyclerView) rootView);
  }
}
