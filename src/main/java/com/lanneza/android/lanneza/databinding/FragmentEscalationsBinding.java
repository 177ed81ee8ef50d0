/*
 * Binds fragment_escalations, a LinearLayout holding two buttons, an empty-state text and an
 * ExpandableListView. inflate builds the view tree and hands it to bind. bind looks up each child
 * by id in a fixed order and builds the binding only when all are found. The first child not found
 * ends the lookup with a NullPointerException naming its resource.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanneza.android.lanneza.R;

/**
 * Typed view references for the fragment_escalations layout: the contact list, its empty text and
 * the reset and save buttons.
 */
public final class FragmentEscalationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonReset;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ExpandableListView list;

  private FragmentEscalationsBinding(@NonNull LinearLayout rootView, @NonNull Button buttonReset,
      @NonNull Button buttonSave, @NonNull TextView emptyText, @NonNull ExpandableListView list) {
    this.rootView = rootView;
    this.buttonReset = buttonReset;
    this.buttonSave = buttonSave;
    this.emptyText = emptyText;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEscalationsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the layout comes back detached and without layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEscalationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the view is added only when requested.
    View root = inflater.inflate(R.layout.fragment_escalations, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEscalationsBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    missingId: {
      // Lookups run in the order reset, save, empty text, list. id always holds the one being
      // sought, so the error names the first missing view even when later ones are absent too.
      id = R.id.button_reset;
      Button buttonReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonReset == null) {
        break missingId;
      }

      id = R.id.button_save;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.list;
      ExpandableListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all four children are found, so a root of another
      // type that has those children throws ClassCastException here.
      return new FragmentEscalationsBinding((LinearLayout) rootView, buttonReset, buttonSave,
          emptyText, list);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
