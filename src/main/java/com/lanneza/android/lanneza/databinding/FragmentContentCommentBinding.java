/*
 * Wraps an inflated fragment_content_comment tree in final typed references so callers skip
 * repeated lookups. inflate always inflates detached, adds the root to parent only on request,
 * then hands it to bind. bind resolves four children by id under the root and casts the root to
 * LinearLayout. It either returns a complete instance or throws, so no field of a returned binding
 * is null.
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

import com.application.aware.safetylink.widgets.CustomTextView;
import com.lanneza.android.lanneza.R;

/**
 * Typed handles to the views of fragment_content_comment, the comment panel of the main screen.
 */
public final class FragmentContentCommentBinding implements ViewBinding {
  /**
   * Kept private and handed out by getRoot, which lets callers add or remove the whole panel as
   * one view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addAttachment;

  @NonNull
  public final TextView addComment;

  @NonNull
  public final CustomTextView addCommentTitle;

  @NonNull
  public final LinearLayout commentLayout;

  /**
   * Private, so bind is the only path to an instance, and every argument has already passed its
   * null check.
   */
  private FragmentContentCommentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addAttachment, @NonNull TextView addComment,
      @NonNull CustomTextView addCommentTitle, @NonNull LinearLayout commentLayout) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.addComment = addComment;
    this.addCommentTitle = addCommentTitle;
    this.commentLayout = commentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and stays unattached.
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null. The root is inflated detached and then
   * added by hand.
   */
  @NonNull
  public static FragmentContentCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_content_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentCommentBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    // Labeled block: its end is reached only through a break, so the code after it runs solely
    // when a view is missing.
    missingId: {
      id = R.id.add_attachment;
      TextView addAttachment = ViewBindings.findChildViewById(rootView, id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.add_comment;
      TextView addComment = ViewBindings.findChildViewById(rootView, id);
      if (addComment == null) {
        break missingId;
      }

      id = R.id.add_comment_title;
      CustomTextView addCommentTitle = ViewBindings.findChildViewById(rootView, id);
      if (addCommentTitle == null) {
        break missingId;
      }

      id = R.id.comment_layout;
      LinearLayout commentLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentLayout == null) {
        break missingId;
      }

      return new FragmentContentCommentBinding((LinearLayout) rootView, addAttachment, addComment,
          addCommentTitle, commentLayout);
    }
    // getResourceName gives the package:type/entry form, for example a package prefix followed by
    // ":id/add_comment". It throws Resources.NotFoundException for an id it does not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
