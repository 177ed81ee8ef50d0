/*
 * Exposes the login layout's thirteen child views as final typed fields, built once per inflated
 * tree. Callers either use inflate, which inflates detached, attaches on request and then calls
 * bind, or call bind directly on a tree they already hold. bind looks each child up in a fixed
 * order and stops at the first absent one, so the id it reports depends on that order.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.application.aware.safetylink.widgets.CustomTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanneza.android.lanneza.R;

/**
 * Typed view references for the fragment_login layout, whose root is a ScrollView. Every field is
 * non-null: bind throws instead of building a partial instance.
 */
public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Private root handed out by getRoot, typed as ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;
  /**
   * appVersion and deviceId are both CustomTextView. A view of a different class under either id
   * makes bind fail with ClassCastException at that assignment.
   */
  @NonNull
  public final CustomTextView appVersion;
  @NonNull
  public final CustomTextView deviceId;
  @NonNull
  public final LinearLayout deviceIdLayout;
  @NonNull
  public final Button forgotPasswordButton;
  @NonNull
  public final Button helpMeButton;
  @NonNull
  public final Button loginButton;
  /**
   * loginLayout and passwordLayout are TextInputLayout containers. They are kept apart from the
   * TextInputEditText fields userLogin and userPassword, which hold the entered text.
   */
  @NonNull
  public final TextInputLayout loginLayout;
  @NonNull
  public final ImageView logo;
  @NonNull
  public final TextInputLayout passwordLayout;
  @NonNull
  public final CustomTextView platform;
  /**
   * rememberSwitcher is the appcompat SwitchCompat, not the framework Switch, so the view under
   * its id must be a SwitchCompat for bind to succeed.
   */
  @NonNull
  public final SwitchCompat rememberSwitcher;
  @NonNull
  public final TextInputEditText userLogin;
  @NonNull
  public final TextInputEditText userPassword;
  /**
   * Private, so bind is the only caller and every argument has passed its null check. All fields
   * are final and never reassigned.
   */
  private FragmentLoginBinding(@NonNull ScrollView rootView, @NonNull CustomTextView appVersion,
      @NonNull CustomTextView deviceId, @NonNull LinearLayout deviceIdLayout,
      @NonNull Button forgotPasswordButton, @NonNull Button helpMeButton,
      @NonNull Button loginButton, @NonNull TextInputLayout loginLayout, @NonNull ImageView logo,
      @NonNull TextInputLayout passwordLayout, @NonNull CustomTextView platform,
      @NonNull SwitchCompat rememberSwitcher, @NonNull TextInputEditText userLogin,
      @NonNull TextInputEditText userPassword) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.deviceId = deviceId;
    this.deviceIdLayout = deviceIdLayout;
    this.forgotPasswordButton = forgotPasswordButton;
    this.helpMeButton = helpMeButton;
    this.loginButton = loginButton;
    this.loginLayout = loginLayout;
    this.logo = logo;
    this.passwordLayout = passwordLayout;
    this.platform = platform;
    this.rememberSwitcher = rememberSwitcher;
    this.userLogin = userLogin;
    this.userPassword = userPassword;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ScrollView return type, which Java allows as a
   * covariant override.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the view is added only when requested. Passing
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // Attaching with addView after inflation, rather than through the inflater's own flag, gives
    // the root the same parent-derived layout params whether or not it is attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    missingId: {
      // Lookups run in the order written, which is alphabetical by id, and only the first failure
      // is reported. If both logo and user_password are missing, the exception names logo, and
      // user_password is never checked.
      id = R.id.app_version;
      CustomTextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.device_id;
      CustomTextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.device_id_layout;
      LinearLayout deviceIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdLayout == null) {
        break missingId;
      }

      id = R.id.forgot_password_button;
      Button forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordButton == null) {
        break missingId;
      }

      id = R.id.help_me_button;
      Button helpMeButton = ViewBindings.findChildViewById(rootView, id);
      if (helpMeButton == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_layout;
      TextInputLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.platform;
      CustomTextView platform = ViewBindings.findChildViewById(rootView, id);
      if (platform == null) {
        break missingId;
      }

      // The assignment to SwitchCompat checks the found view's class. A plain Switch under this id
      // throws ClassCastException here rather than the missing-view error.
      id = R.id.remember_switcher;
      SwitchCompat rememberSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (rememberSwitcher == null) {
        break missingId;
      }

      id = R.id.user_login;
      TextInputEditText userLogin = ViewBindings.findChildViewById(rootView, id);
      if (userLogin == null) {
        break missingId;
      }

      id = R.id.user_password;
      TextInputEditText userPassword = ViewBindings.findChildViewById(rootView, id);
      if (userPassword == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails this cast with ClassCastException.
      return new FragmentLoginBinding((ScrollView) rootView, appVersion, deviceId, deviceIdLayout,
          forgotPasswordButton, helpMeButton, loginButton, loginLayout, logo, passwordLayout,
          platform, rememberSwitcher, userLogin, userPassword);
    }
    // Turns the numeric id into its resource name so the error names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the resource name, for example ending in ":id/logo"
    // when the logo is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
