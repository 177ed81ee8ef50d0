/*
 * Exposes six child views of the sign-off layout as final typed fields, with the ScrollView root
 * behind getRoot. inflate inflates detached, attaches to parent only when asked, and then calls
 * bind; bind can also be called on any tree that is already inflated. Every lookup must succeed,
 * or bind throws a NullPointerException naming the first missing id, so a returned instance never
 * has a null field.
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
 * Typed handles to the views of fragment_sign_off, the sign-off screen.
 */
public final class FragmentSignOffBinding implements ViewBinding {
  /**
   * Kept private; callers reach the root only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Looked up by R.id.manual_location_chosed_layout, the same id name that
   * FragmentSignOnBinding.bind uses for its matching row.
   */
  @NonNull
  public final LinearLayout manualLocationChosedLayout;

  @NonNull
  public final TextView signoffManualLocation;

  /**
   * commentsLayout wraps the input area, while signoffComments is the EditText itself. They have
   * separate ids, and both must exist for bind to succeed.
   */
  @NonNull
  public final TextInputLayout commentsLayout;

  @NonNull
  public final EditText signoffComments;

  @NonNull
  public final Button signoffCloseButton;

  @NonNull
  public final Button signoffConfirmButton;

  /**
   * Private; bind is the only caller, and it calls this only after every lookup has returned a
   * non-null view.
   */
  private FragmentSignOffBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout manualLocationChosedLayout,
      @NonNull TextView signoffManualLocation,
      @NonNull TextInputLayout commentsLayout,
      @NonNull EditText signoffComments,
      @NonNull Button signoffCloseButton,
      @NonNull Button signoffConfirmButton) {
    this.rootView = rootView;
    this.manualLocationChosedLayout = manualLocationChosedLayout;
    this.signoffManualLocation = signoffManualLocation;
    this.commentsLayout = commentsLayout;
    this.signoffComments = signoffComments;
    this.signoffCloseButton = signoffCloseButton;
    this.signoffConfirmButton = signoffConfirmButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignOffBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root takes parent's layout params; it is added to parent only when attachToParent is true.
   */
  @NonNull
  public static FragmentSignOffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sign_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each child by id under rootView; the first one missing is named in the exception.
   */
  @NonNull
  public static FragmentSignOffBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to the view that was not found. If
    // manual_location_chosed_layout and signoff_comments are both absent, only the first is named.
    missingId: {
      id = R.id.manual_location_chosed_layout;
      LinearLayout manualLocationChosedLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualLocationChosedLayout == null) {
        break missingId;
      }

      id = R.id.signoff_manual_location;
      TextView signoffManualLocation = ViewBindings.findChildViewById(rootView, id);
      if (signoffManualLocation == null) {
        break missingId;
      }

      id = R.id.comments_layout;
      TextInputLayout commentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentsLayout == null) {
        break missingId;
      }

      id = R.id.signoff_comments;
      EditText signoffComments = ViewBindings.findChildViewById(rootView, id);
      if (signoffComments == null) {
        break missingId;
      }

      id = R.id.signoff_close_button;
      Button signoffCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (signoffCloseButton == null) {
        break missingId;
      }

      id = R.id.signoff_confirm_button;
      Button signoffConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (signoffConfirmButton == null) {
        break missingId;
      }

      // The cast runs only after all six lookups succeed, so a wrong root type surfaces as
      // ClassCastException rather than as a missing-view error.
      return new FragmentSignOffBinding((ScrollView) rootView,
          manualLocationChosedLayout,
          signoffManualLocation,
          commentsLayout,
          signoffComments,
          signoffCloseButton,
          signoffConfirmButton);
    }
    // Resolving the name can itself throw Resources.NotFoundException if id matches no resource in
    // rootView's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
