/*
 * Wraps an inflated journey-tab layout in an object whose final fields reach its list, empty text,
 * web view, navigation icons and progress bar. inflate builds the tree and calls bind. bind
 * searches for the eight required children in alphabetical id order, casts the root to
 * LinearLayout and builds the object through the private constructor. The first child not found
 * ends bind with a NullPointerException naming its id, so no field of a built instance is null.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanneza.android.lanneza.R;

/**
 * Typed view references for the tab_fragment_journey layout of the journey tab: the form list with
 * its empty text, and the web view with its navigation bar and progress.
 */
public final class TabFragmentJourneyBinding implements ViewBinding {
  /**
   * The tab's root, reached only through getRoot; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backArrowIcon;

  @NonNull
  public final TextView descriptionTextview;

  /**
   * Bound from id empty. bind requires it like every other view, so the layout must contain it
   * even when the list has items.
   */
  @NonNull
  public final TextView empty;

  /**
   * This class only holds the reference: it neither loads pages into the WebView nor sets an
   * adapter on urlsList.
   */
  @NonNull
  public final WebView journeyUrlWebView;

  @NonNull
  public final LinearLayout navigationLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView refreshIcon;

  @NonNull
  public final RecyclerView urlsList;

  /**
   * Private, so bind is the only caller; the order of its arguments matches bind's lookups.
   */
  private TabFragmentJourneyBinding(@NonNull LinearLayout rootView, @NonNull ImageView backArrowIcon,
      @NonNull TextView descriptionTextview, @NonNull TextView empty,
      @NonNull WebView journeyUrlWebView, @NonNull LinearLayout navigationLayout,
      @NonNull ProgressBar progressBar, @NonNull ImageView refreshIcon,
      @NonNull RecyclerView urlsList) {
    this.rootView = rootView;
    this.backArrowIcon = backArrowIcon;
    this.descriptionTextview = descriptionTextview;
    this.empty = empty;
    this.journeyUrlWebView = journeyUrlWebView;
    this.navigationLayout = navigationLayout;
    this.progressBar = progressBar;
    this.refreshIcon = refreshIcon;
    this.urlsList = urlsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabFragmentJourneyBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout attributes are not resolved against any container, and
    // the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabFragmentJourneyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the view is added only when requested.
    View root = inflater.inflate(R.layout.tab_fragment_journey, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabFragmentJourneyBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    // The first id in this order that cannot be found is reported. Example: a layout lacking both
    // empty and urls_list reports empty, because empty is checked third and urls_list last.
    missingId: {
      id = R.id.back_arrow_icon;
      ImageView backArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (backArrowIcon == null) {
        break missingId;
      }

      id = R.id.description_textview;
      TextView descriptionTextview = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextview == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.journey_url_web_view;
      WebView journeyUrlWebView = ViewBindings.findChildViewById(rootView, id);
      if (journeyUrlWebView == null) {
        break missingId;
      }

      id = R.id.navigation_layout;
      LinearLayout navigationLayout = ViewBindings.findChildViewById(rootView, id);
      if (navigationLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.refresh_icon;
      ImageView refreshIcon = ViewBindings.findChildViewById(rootView, id);
      if (refreshIcon == null) {
        break missingId;
      }

      id = R.id.urls_list;
      RecyclerView urlsList = ViewBindings.findChildViewById(rootView, id);
      if (urlsList == null) {
        break missingId;
      }

      // Reached only once all eight children are found; a root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new TabFragmentJourneyBinding((LinearLayout) rootView, backArrowIcon,
          descriptionTextview, empty, journeyUrlWebView, navigationLayout, progressBar, refreshIcon,
          urlsList);
    }
    // Turns the numeric id into its resource name so the error names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // inflate calls bind directly, so this exception also comes out of either inflate form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
