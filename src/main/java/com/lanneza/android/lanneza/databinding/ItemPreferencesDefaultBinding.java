/*
 * Wraps an inflated item_preferences_default row in typed references. Both inflate variants build
 * the view and pass it to bind. bind looks up the icon and then the title under the root, and the
 * constructor only stores what bind found.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanneza.android.lanneza.R;

/**
 * Typed handles to a default settings row: its icon and title. The root row is also the
 * defaultPreference field, the same object.
 */
public final class ItemPreferencesDefaultBinding implements ViewBinding {
  /**
   * Stays private; code outside reaches it only through getRoot, which returns it typed as
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout defaultPreference;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private ItemPreferencesDefaultBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout defaultPreference, @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.defaultPreference = defaultPreference;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreferencesDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes are not turned into layout params until a
    // container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreferencesDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params. With attachToParent true,
    // a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_preferences_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreferencesDefaultBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Both casts need the root itself to be a LinearLayout; any other type throws
      // ClassCastException instead of the missing-view error.
      return new ItemPreferencesDefaultBinding((LinearLayout) rootView, (LinearLayout) rootView, icon, title);
    }
    // With the icon present and the title missing, id is R.id.title here, and the message ends
    // with its full resource name, package:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
