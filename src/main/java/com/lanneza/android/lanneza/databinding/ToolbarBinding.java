/*
 * Binds the toolbar layout, whose root is itself a Toolbar, to typed fields. inflate builds the
 * tree and passes it to bind, which casts the root and looks up the title and icon children. If
 * either child is absent, bind throws with that view's resource name.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.application.aware.safetylink.widgets.CustomTextView;
import com.lanneza.android.lanneza.R;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomTextView toolbarTitle;

  @NonNull
  public final ImageView waitingBivyMsgIcon;

  private ToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar,
      @NonNull CustomTextView toolbarTitle, @NonNull ImageView waitingBivyMsgIcon) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.waitingBivyMsgIcon = waitingBivyMsgIcon;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the Toolbar root rather than parent; attaching, if
    // requested, happens afterwards.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    missingId: {
      // Cast first, before any lookup, so a root that is not a Toolbar fails with
      // ClassCastException at once; the toolbar field and getRoot() then hold the same object.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.toolbar_title;
      CustomTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.waiting_bivy_msg_icon;
      ImageView waitingBivyMsgIcon = ViewBindings.findChildViewById(rootView, id);
      if (waitingBivyMsgIcon == null) {
        break missingId;
      }

      // Reached only when both child lookups succeeded.
      return new ToolbarBinding((Toolbar) rootView, toolbar, toolbarTitle, waitingBivyMsgIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
