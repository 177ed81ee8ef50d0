/*
 * Holds ten typed child views of the sign-on layout plus its ScrollView root, filled in once by
 * bind. inflate always inflates without attaching, adds the root to parent only on request, and
 * then binds it; bind can also wrap an existing tree. Lookups run in a fixed order from
 * sign_off_alert to signon_confirm_button, and the first absent one ends the method with a
 * NullPointerException naming that id. Some ids, such as comments_layout and
 * manual_location_chosed_layout, use the same names as in FragmentSignOffBinding.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lanneza.android.lanneza.R;

/**
 * Typed handles to the views of fragment_sign_on, the sign-on and change-sign-off-time screen.
 */
public final class FragmentSignOnBinding implements ViewBinding {
  /**
   * Private root returned by getRoot. The fields below follow the lookup order in bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView signOffAlert;

  @NonNull
  public final LinearLayout manualLocationChosedLayout;

  @NonNull
  public final TextView signonManualLocation;

  @NonNull
  public final TextInputLayout signonSignoffLayout;

  /**
   * signonSignoffDate and signonSignoffTime are plain TextViews, so the date and time are shown as
   * text; nothing here parses or validates them.
   */
  @NonNull
  public final TextView signonSignoffDate;

  @NonNull
  public final TextView signonSignoffTime;

  @NonNull
  public final TextInputLayout commentsLayout;

  @NonNull
  public final EditText signonComments;

  @NonNull
  public final Button signonCloseButton;

  @NonNull
  public final Button signonConfirmButton;

  /**
   * Private; only bind calls it, passing the arguments in the same order as the fields are
   * declared.
   */
  private FragmentSignOnBinding(@NonNull ScrollView rootView,
      @NonNull TextView signOffAlert,
      @NonNull LinearLayout manualLocationChosedLayout,
      @NonNull TextView signonManualLocation,
      @NonNull TextInputLayout signonSignoffLayout,
      @NonNull TextView signonSignoffDate,
      @NonNull TextView signonSignoffTime,
      @NonNull TextInputLayout commentsLayout,
      @NonNull EditText signonComments,
      @NonNull Button signonCloseButton,
      @NonNull Button signonConfirmButton) {
    this.rootView = rootView;
    this.signOffAlert = signOffAlert;
    this.manualLocationChosedLayout = manualLocationChosedLayout;
    this.signonManualLocation = signonManualLocation;
    this.signonSignoffLayout = signonSignoffLayout;
    this.signonSignoffDate = signonSignoffDate;
    this.signonSignoffTime = signonSignoffTime;
    this.commentsLayout = commentsLayout;
    this.signonComments = signonComments;
    this.signonCloseButton = signonCloseButton;
    this.signonConfirmButton = signonConfirmButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignOnBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  /**
   * The root takes parent's layout params; it is added to parent only when attachToParent is true.
   */
  @NonNull
  public static FragmentSignOnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sign_on, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each child by id under rootView; the first one missing is named in the exception.
   */
  @NonNull
  public static FragmentSignOnBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves id at the view that was not found and breaks out here. If
    // sign_off_alert is absent, none of the other nine ids are checked.
    missingId: {
      id = R.id.sign_off_alert;
      TextView signOffAlert = ViewBindings.findChildViewById(rootView, id);
      if (signOffAlert == null) {
        break missingId;
      }

      id = R.id.manual_location_chosed_layout;
      LinearLayout manualLocationChosedLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualLocationChosedLayout == null) {
        break missingId;
      }

      id = R.id.signon_manual_location;
      TextView signonManualLocation = ViewBindings.findChildViewById(rootView, id);
      if (signonManualLocation == null) {
        break missingId;
      }

      id = R.id.signon_signoff_layout;
      TextInputLayout signonSignoffLayout = ViewBindings.findChildViewById(rootView, id);
      if (signonSignoffLayout == null) {
        break missingId;
      }

      id = R.id.signon_signoff_date;
      TextView signonSignoffDate = ViewBindings.findChildViewById(rootView, id);
      if (signonSignoffDate == null) {
        break missingId;
      }

      id = R.id.signon_signoff_time;
      TextView signonSignoffTime = ViewBindings.findChildViewById(rootView, id);
      if (signonSignoffTime == null) {
        break missingId;
      }

      // The same id name is looked up by FragmentSignOffBinding.bind. Renaming it in one layout
      // but not the other breaks only the binding for the layout that lost it.
      id = R.id.comments_layout;
      TextInputLayout commentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentsLayout == null) {
        break missingId;
      }

      id = R.id.signon_comments;
      EditText signonComments = ViewBindings.findChildViewById(rootView, id);
      if (signonComments == null) {
        break missingId;
      }

      id = R.id.signon_close_button;
      Button signonCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (signonCloseButton == null) {
        break missingId;
      }

      id = R.id.signon_confirm_button;
      Button signonConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (signonConfirmButton == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null. The ScrollView cast is the last check
      // and throws ClassCastException for any other root type.
      return new FragmentSignOnBinding((ScrollView) rootView,
          signOffAlert,
          manualLocationChosedLayout,
          signonManualLocation,
          signonSignoffLayout,
          signonSignoffDate,
          signonSignoffTime,
          commentsLayout,
          signonComments,
          signonCloseButton,
          signonConfirmButton);
    }
    // getResourceName turns the int id into a readable name, for example one ending in
    // ":id/signon_comments". It throws Resources.NotFoundException if id is unknown to these
    // Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
