/*
 * Binds the views of the layout_indicators layout to typed final fields. inflate builds the view
 * tree with LayoutInflater and hands it to bind, or a caller passes an existing tree to bind
 * directly. bind looks up all 25 required children by id in a fixed order and constructs the
 * binding only if every one is found; otherwise it throws, naming the first missing id. No public
 * field aliases the root: it is reachable only through getRoot, and indicatorsContainer is a
 * separate child found by lookup.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.application.aware.safetylink.widgets.CustomTextView;
import com.lanneza.android.lanneza.R;

public final class LayoutIndicatorsBinding implements ViewBinding {
  /**
   * Root of the layout, exposed only through getRoot; bind casts it to LinearLayout only at the
   * very end, after every child lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout batteryLayout;

  @NonNull
  public final CustomTextView batteryPercentage;

  @NonNull
  public final ImageView bivyBattery;

  @NonNull
  public final ImageView bivyIndicator;

  @NonNull
  public final ImageView gpsIndicator;

  @NonNull
  public final TextView gpsIndicatorAlert;

  @NonNull
  public final RelativeLayout gpsIndicatorLayout;

  /**
   * Found by id lookup among the root's descendants, so it is a child view distinct from
   * getRoot(), even though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout indicatorsContainer;

  /**
   * level1 to level5 and range1 to range5 are plain Views, so bind checks only that each id
   * exists. Each of the ten is a separate field, with no array or count tying them together.
   */
  @NonNull
  public final View level1;

  @NonNull
  public final View level2;

  @NonNull
  public final View level3;

  @NonNull
  public final View level4;

  @NonNull
  public final View level5;

  @NonNull
  public final ImageView monIndicator;

  @NonNull
  public final View range1;

  @NonNull
  public final View range2;

  @NonNull
  public final View range3;

  @NonNull
  public final View range4;

  @NonNull
  public final View range5;

  @NonNull
  public final LinearLayout rangeLayout;

  @NonNull
  public final CustomTextView lannezaState;

  @NonNull
  public final CustomTextView lannezaStateAccept;

  @NonNull
  public final ImageView lannezaStateIcon;

  @NonNull
  public final ImageView lannezaStateWait;

  @NonNull
  public final ImageView slcIndicator;

  /**
   * Private so only bind can create an instance, after all 25 child arguments have passed its null
   * checks.
   */
  private LayoutIndicatorsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout batteryLayout, @NonNull CustomTextView batteryPercentage,
      @NonNull ImageView bivyBattery, @NonNull ImageView bivyIndicator,
      @NonNull ImageView gpsIndicator, @NonNull TextView gpsIndicatorAlert,
      @NonNull RelativeLayout gpsIndicatorLayout, @NonNull LinearLayout indicatorsContainer,
      @NonNull View level1, @NonNull View level2, @NonNull View level3, @NonNull View level4,
      @NonNull View level5, @NonNull ImageView monIndicator, @NonNull View range1,
      @NonNull View range2, @NonNull View range3, @NonNull View range4, @NonNull View range5,
      @NonNull LinearLayout rangeLayout, @NonNull CustomTextView lannezaState,
      @NonNull CustomTextView lannezaStateAccept, @NonNull ImageView lannezaStateIcon,
      @NonNull ImageView lannezaStateWait, @NonNull ImageView slcIndicator) {
    this.rootView = rootView;
    this.batteryLayout = batteryLayout;
    this.batteryPercentage = batteryPercentage;
    this.bivyBattery = bivyBattery;
    this.bivyIndicator = bivyIndicator;
    this.gpsIndicator = gpsIndicator;
    this.gpsIndicatorAlert = gpsIndicatorAlert;
    this.gpsIndicatorLayout = gpsIndicatorLayout;
    this.indicatorsContainer = indicatorsContainer;
    this.level1 = level1;
    this.level2 = level2;
    this.level3 = level3;
    this.level4 = level4;
    this.level5 = level5;
    this.monIndicator = monIndicator;
    this.range1 = range1;
    this.range2 = range2;
    this.range3 = range3;
    this.range4 = range4;
    this.range5 = range5;
    this.rangeLayout = rangeLayout;
    this.lannezaState = lannezaState;
    this.lannezaStateAccept = lannezaStateAccept;
    this.lannezaStateIcon = lannezaStateIcon;
    this.lannezaStateWait = lannezaStateWait;
    this.slcIndicator = slcIndicator;
  }

  /**
   * Returns the root typed as LinearLayout rather than View, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root is neither attached nor given layout params
   * from a parent.
   */
  @NonNull
  public static LayoutIndicatorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, since it is dereferenced to add the
   * view.
   */
  @NonNull
  public static LayoutIndicatorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false regardless of attachToParent, because LayoutInflater would otherwise return the
    // parent instead of the new root, and bind must receive the layout root.
    View root = inflater.inflate(R.layout.layout_indicators, parent, false);
    // Adding happens before bind runs, so if bind then throws, the root is already in parent and
    // stays there.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding every required id among its descendants; an id carried
   * only by rootView itself is not found.
   */
  @NonNull
  public static LayoutIndicatorsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    // Any failed lookup breaks out of this block to the throw below; only a full set of successful
    // lookups reaches the return inside it.
    missingId: {
      // Order decides which id gets reported: with both batteryLayout and slc_indicator absent,
      // the error names batteryLayout because its lookup comes first. A found view of the wrong
      // class fails with ClassCastException on assignment instead.
      id = R.id.batteryLayout;
      FrameLayout batteryLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryLayout == null) {
        break missingId;
      }

      id = R.id.batteryPercentage;
      CustomTextView batteryPercentage = ViewBindings.findChildViewById(rootView, id);
      if (batteryPercentage == null) {
        break missingId;
      }

      id = R.id.bivy_battery;
      ImageView bivyBattery = ViewBindings.findChildViewById(rootView, id);
      if (bivyBattery == null) {
        break missingId;
      }

      id = R.id.bivy_indicator;
      ImageView bivyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (bivyIndicator == null) {
        break missingId;
      }

      id = R.id.gps_indicator;
      ImageView gpsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (gpsIndicator == null) {
        break missingId;
      }

      id = R.id.gps_indicator_alert;
      TextView gpsIndicatorAlert = ViewBindings.findChildViewById(rootView, id);
      if (gpsIndicatorAlert == null) {
        break missingId;
      }

      id = R.id.gps_indicator_layout;
      RelativeLayout gpsIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (gpsIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.indicators_container;
      LinearLayout indicatorsContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorsContainer == null) {
        break missingId;
      }

      // The level lookups all run before the range lookups, so a missing level id is reported
      // ahead of a missing range id.
      id = R.id.level1;
      View level1 = ViewBindings.findChildViewById(rootView, id);
      if (level1 == null) {
        break missingId;
      }

      id = R.id.level2;
      View level2 = ViewBindings.findChildViewById(rootView, id);
      if (level2 == null) {
        break missingId;
      }

      id = R.id.level3;
      View level3 = ViewBindings.findChildViewById(rootView, id);
      if (level3 == null) {
        break missingId;
      }

      id = R.id.level4;
      View level4 = ViewBindings.findChildViewById(rootView, id);
      if (level4 == null) {
        break missingId;
      }

      id = R.id.level5;
      View level5 = ViewBindings.findChildViewById(rootView, id);
      if (level5 == null) {
        break missingId;
      }

      id = R.id.mon_indicator;
      ImageView monIndicator = ViewBindings.findChildViewById(rootView, id);
      if (monIndicator == null) {
        break missingId;
      }

      id = R.id.range1;
      View range1 = ViewBindings.findChildViewById(rootView, id);
      if (range1 == null) {
        break missingId;
      }

      id = R.id.range2;
      View range2 = ViewBindings.findChildViewById(rootView, id);
      if (range2 == null) {
        break missingId;
      }

      id = R.id.range3;
      View range3 = ViewBindings.findChildViewById(rootView, id);
      if (range3 == null) {
        break missingId;
      }

      id = R.id.range4;
      View range4 = ViewBindings.findChildViewById(rootView, id);
      if (range4 == null) {
        break missingId;
      }

      id = R.id.range5;
      View range5 = ViewBindings.findChildViewById(rootView, id);
      if (range5 == null) {
        break missingId;
      }

      id = R.id.rangeLayout;
      LinearLayout rangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (rangeLayout == null) {
        break missingId;
      }

      id = R.id.lanneza_state;
      CustomTextView lannezaState = ViewBindings.findChildViewById(rootView, id);
      if (lannezaState == null) {
        break missingId;
      }

      id = R.id.lanneza_state_accept;
      CustomTextView lannezaStateAccept = ViewBindings.findChildViewById(rootView, id);
      if (lannezaStateAccept == null) {
        break missingId;
      }

      id = R.id.lanneza_state_icon;
      ImageView lannezaStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (lannezaStateIcon == null) {
        break missingId;
      }

      id = R.id.lanneza_state_wait;
      ImageView lannezaStateWait = ViewBindings.findChildViewById(rootView, id);
      if (lannezaStateWait == null) {
        break missingId;
      }

      id = R.id.slc_indicator;
      ImageView slcIndicator = ViewBindings.findChildViewById(rootView, id);
      if (slcIndicator == null) {
        break missingId;
      }

      // This is the only cast of rootView, and it runs after all 25 lookups succeeded. A root that
      // is not a LinearLayout therefore fails only once every child has been found, and with
      // ClassCastException rather than the missing-id error.
      return new LayoutIndicatorsBinding((LinearLayout) rootView, batteryLayout, batteryPercentage,
          bivyBattery, bivyIndicator, gpsIndicator, gpsIndicatorAlert, gpsIndicatorLayout,
          indicatorsContainer, level1, level2, level3, level4, level5, monIndicator, range1, range2,
          range3, range4, range5, rangeLayout, lannezaState, lannezaStateAccept,
          lannezaStateIcon, lannezaStateWait, slcIndicator);
    }
    // Maps the integer id left by the failed lookup back to a package:id/entry resource name for
    // the message, for example one ending in id/gps_indicator when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException though nothing null was dereferenced; this is the type to
    // catch for a layout missing a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
