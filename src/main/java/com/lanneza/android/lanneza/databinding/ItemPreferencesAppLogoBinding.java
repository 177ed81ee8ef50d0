/*
 * Binds item_preferences_app_logo, a LinearLayout row, and exposes only its app_version TextView.
 * inflate creates the row and hands it to bind, which finds app_version below the root before
 * casting the root. When app_version is absent, bind raises NullPointerException with the resource
 * name.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanneza.android.lanneza.R;

/**
 * Typed handle to the app logo row at the end of the settings list, with its version text.
 */
public final class ItemPreferencesAppLogoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appVersion;

  private ItemPreferencesAppLogoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView appVersion) {
    this.rootView = rootView;
    this.appVersion = appVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreferencesAppLogoBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the row is returned detached, with no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreferencesAppLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_preferences_app_logo, parent, false);
    // When attachToParent is true the caller must supply parent, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreferencesAppLogoBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a root of another type fails only once app_version has
      // been found.
      return new ItemPreferencesAppLogoBinding((LinearLayout) rootView, appVersion);
    }
    // app_version is the only lookup, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
