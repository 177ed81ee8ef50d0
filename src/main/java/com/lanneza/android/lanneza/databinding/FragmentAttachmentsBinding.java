/*
 * Inflates or wraps the attachments layout and resolves its seven child views into final fields.
 * inflate builds the view tree and hands it to bind. bind looks each id up in turn and constructs
 * the binding only when all are found; otherwise it throws, naming the first missing id. The
 * layout's root must be a FrameLayout, because bind casts it.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.application.aware.safetylink.widgets.FloatingActionMenu;
import com.lanneza.android.lanneza.R;

/**
 * Typed handles to the views of fragment_attachments, the attachments screen.
 */
public final class FragmentAttachmentsBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which narrows the ViewBinding return type to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final RecyclerView attachmentsList;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final FloatingActionMenu actionMenu;

  @NonNull
  public final Button photo;

  @NonNull
  public final Button video;

  @NonNull
  public final Button gallery;

  private FragmentAttachmentsBinding(@NonNull FrameLayout rootView,
      @NonNull Button backButton,
      @NonNull RecyclerView attachmentsList,
      @NonNull TextView emptyView,
      @NonNull FloatingActionMenu actionMenu,
      @NonNull Button photo,
      @NonNull Button video,
      @NonNull Button gallery) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.attachmentsList = attachmentsList;
    this.emptyView = emptyView;
    this.actionMenu = actionMenu;
    this.photo = photo;
    this.video = video;
    this.gallery = gallery;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAttachmentsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  /**
   * The root takes parent's layout params; it is added to parent only when attachToParent is true.
   */
  @NonNull
  public static FragmentAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand lets the root take parent's layout params,
    // while the binding still wraps the inflated root rather than parent. If attachToParent is
    // true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_attachments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each child by id under rootView; the first one missing is named in the exception.
   */
  @NonNull
  public static FragmentAttachmentsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block works as a jump: any failed lookup breaks out with id still holding the
    // resource id that failed.
    missingId: {
      id = R.id.back_button;
      // findChildViewById searches under rootView's children, not rootView itself.
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.attachments_list;
      RecyclerView attachmentsList = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsList == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.action_menu;
      FloatingActionMenu actionMenu = ViewBindings.findChildViewById(rootView, id);
      if (actionMenu == null) {
        break missingId;
      }

      id = R.id.photo;
      Button photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.video;
      Button video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.gallery;
      Button gallery = ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentAttachmentsBinding((FrameLayout) rootView,
          backButton,
          attachmentsList,
          emptyView,
          actionMenu,
          photo,
          video,
          gallery);
    }
    // getResourceName gives the full name, e.g. R.id.photo becomes
    // com.lanneza.android.lanneza:id/photo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
