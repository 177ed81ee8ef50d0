/*
 * Binds the views of the toolbar_chain layout, whose root is itself a Toolbar, to typed fields.
 * The inflate methods build the view tree, optionally add it to a parent, and then pass it to
 * bind. bind looks up each required child by id and throws NullPointerException naming the first
 * one it cannot find.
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

public final class ToolbarChainBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView refreshWebView;

  /**
   * Same object as the root, because bind casts the root view rather than searching for a child.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomTextView toolbarTitle;

  private ToolbarChainBinding(@NonNull Toolbar rootView, @NonNull ImageView refreshWebView,
      @NonNull Toolbar toolbar, @NonNull CustomTextView toolbarTitle) {
    this.rootView = rootView;
    this.refreshWebView = refreshWebView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarChainBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with attachToParent false, so no parent is touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarChainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the returned view is the layout's own root, which bind needs; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.toolbar_chain, parent, false);
    if (attachToParent) {
      // A caller passing true must also pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarChainBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    missingId: {
      id = R.id.refresh_web_view;
      ImageView refreshWebView = ViewBindings.findChildViewById(rootView, id);
      if (refreshWebView == null) {
        break missingId;
      }

      // A root that is not a Toolbar fails this cast with ClassCastException.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.toolbar_title;
      CustomTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new ToolbarChainBinding((Toolbar) rootView, refreshWebView, toolbar, toolbarTitle);
    }
    // id still holds the last id tried, which is the one whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
