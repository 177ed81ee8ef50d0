/*
 * Binds the views of the fragment_content_main layout to typed final fields in one pass. Callers
 * either inflate the layout through one of the two inflate methods, which both end in bind, or
 * pass an already inflated view straight to bind. bind looks up each required child by id in a
 * fixed order. Only when all 27 are present does it call the private constructor, so a returned
 * binding never holds a missing view. The binding keeps no other state: getRoot hands back the
 * layout root for the caller to attach or return, and the fields point into that same view tree.
 */
package com.lanneza.android.lanneza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.application.aware.safetylink.widgets.ColoredProgressBar;
import com.application.aware.safetylink.widgets.CustomTextView;
import com.lanneza.android.lanneza.R;

public final class FragmentContentMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind stores the same object in contentMain
   * as well.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and assigned once in the constructor, so a binding always refers to
   * the tree it was built from; inflating again yields a new binding and leaves earlier ones
   * pointing at the old tree.
   */
  @NonNull
  public final CustomTextView changeTime;

  @NonNull
  public final ImageView checkIn;

  @NonNull
  public final ProgressBar checkinCircle;

  @NonNull
  public final FrameLayout checkinLayout;

  @NonNull
  public final ColoredProgressBar circularProgressbar;

  @NonNull
  public final CustomTextView colon1;

  @NonNull
  public final CustomTextView colon2;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so contentMain and
   * getRoot() are one and the same LinearLayout.
   */
  @NonNull
  public final LinearLayout contentMain;

  @NonNull
  public final CustomTextView dash;

  @NonNull
  public final AppCompatSpinner hazardSpinner;

  @NonNull
  public final CustomTextView hours;

  /**
   * Typed only as View, so bind checks just that the id exists; callers wanting a subclass must
   * cast it themselves.
   */
  @NonNull
  public final View line;

  @NonNull
  public final CustomTextView location;

  @NonNull
  public final CustomTextView locationAddress;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final CustomTextView minutes;

  @NonNull
  public final CustomTextView motionMark;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final CustomTextView safetyTimer;

  @NonNull
  public final CustomTextView seconds;

  @NonNull
  public final CustomTextView signOff;

  @NonNull
  public final CustomTextView signOffDate;

  @NonNull
  public final LinearLayout signOffLayout;

  @NonNull
  public final CustomTextView signOffTime;

  @NonNull
  public final CustomTextView signOffWarning;

  @NonNull
  public final ConstraintLayout timerLayout;

  @NonNull
  public final LinearLayout timerTextLayout;

  /**
   * Private so that bind is the only way to build an instance; by the time this runs, every
   * argument has passed a null check there.
   */
  private FragmentContentMainBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView changeTime, @NonNull ImageView checkIn,
      @NonNull ProgressBar checkinCircle, @NonNull FrameLayout checkinLayout,
      @NonNull ColoredProgressBar circularProgressbar, @NonNull CustomTextView colon1,
      @NonNull CustomTextView colon2, @NonNull LinearLayout contentMain,
      @NonNull CustomTextView dash, @NonNull AppCompatSpinner hazardSpinner,
      @NonNull CustomTextView hours, @NonNull View line, @NonNull CustomTextView location,
      @NonNull CustomTextView locationAddress, @NonNull LinearLayout locationLayout,
      @NonNull CustomTextView minutes, @NonNull CustomTextView motionMark,
      @NonNull ImageButton playPauseButton, @NonNull FrameLayout progressLayout,
      @NonNull CustomTextView safetyTimer, @NonNull CustomTextView seconds,
      @NonNull CustomTextView signOff, @NonNull CustomTextView signOffDate,
      @NonNull LinearLayout signOffLayout, @NonNull CustomTextView signOffTime,
      @NonNull CustomTextView signOffWarning, @NonNull ConstraintLayout timerLayout,
      @NonNull LinearLayout timerTextLayout) {
    this.rootView = rootView;
    this.changeTime = changeTime;
    this.checkIn = checkIn;
    this.checkinCircle = checkinCircle;
    this.checkinLayout = checkinLayout;
    this.circularProgressbar = circularProgressbar;
    this.colon1 = colon1;
    this.colon2 = colon2;
    this.contentMain = contentMain;
    this.dash = dash;
    this.hazardSpinner = hazardSpinner;
    this.hours = hours;
    this.line = line;
    this.location = location;
    this.locationAddress = locationAddress;
    this.locationLayout = locationLayout;
    this.minutes = minutes;
    this.motionMark = motionMark;
    this.playPauseButton = playPauseButton;
    this.progressLayout = progressLayout;
    this.safetyTimer = safetyTimer;
    this.seconds = seconds;
    this.signOff = signOff;
    this.signOffDate = signOffDate;
    this.signOffLayout = signOffLayout;
    this.signOffTime = signOffTime;
    this.signOffWarning = signOffWarning;
    this.timerLayout = timerLayout;
    this.timerTextLayout = timerTextLayout;
  }

  /**
   * Narrows the ViewBinding return type from View to LinearLayout, so callers can use layout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): with no parent the root gets no parent-derived
   * layout params and stays detached.
   */
  @NonNull
  public static FragmentContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * root.
   */
  @NonNull
  public static FragmentContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to get its layout params, and always passes false because
    // LayoutInflater returns the parent rather than the new root when it attaches; bind needs the
    // layout root itself.
    View root = inflater.inflate(R.layout.fragment_content_main, parent, false);
    // Attaching here, after inflation, keeps root pointing at the layout root while still handing
    // the caller an attached view.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind throws if the inflated layout lacks any required id, so callers never receive a
    // partially filled binding.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout that holds every required id below it; lookups search only its
   * descendants, so an id carried by rootView itself is never matched.
   */
  @NonNull
  public static FragmentContentMainBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    // Labeled block: success leaves it by returning the binding, and any failed lookup breaks out
    // to the throw below with id still holding the id that failed.
    missingId: {
      // Lookup order fixes which id is reported when several are missing: if both change_time and
      // dash are absent, only change_time is named. Each result is assigned to its declared type,
      // so a view with the right id but an incompatible class fails with ClassCastException
      // instead of taking this null path.
      id = R.id.change_time;
      CustomTextView changeTime = ViewBindings.findChildViewById(rootView, id);
      if (changeTime == null) {
        break missingId;
      }

      id = R.id.check_in;
      ImageView checkIn = ViewBindings.findChildViewById(rootView, id);
      if (checkIn == null) {
        break missingId;
      }

      id = R.id.checkin_circle;
      ProgressBar checkinCircle = ViewBindings.findChildViewById(rootView, id);
      if (checkinCircle == null) {
        break missingId;
      }

      id = R.id.checkin_layout;
      FrameLayout checkinLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkinLayout == null) {
        break missingId;
      }

      id = R.id.circularProgressbar;
      ColoredProgressBar circularProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressbar == null) {
        break missingId;
      }

      id = R.id.colon1;
      CustomTextView colon1 = ViewBindings.findChildViewById(rootView, id);
      if (colon1 == null) {
        break missingId;
      }

      id = R.id.colon2;
      CustomTextView colon2 = ViewBindings.findChildViewById(rootView, id);
      if (colon2 == null) {
        break missingId;
      }

      // The root is cast here, after seven children have already been found; a root that is not a
      // LinearLayout fails with ClassCastException at this point instead of reaching the
      // missing-id error.
      LinearLayout contentMain = (LinearLayout) rootView;

      id = R.id.dash;
      CustomTextView dash = ViewBindings.findChildViewById(rootView, id);
      if (dash == null) {
        break missingId;
      }

      id = R.id.hazard_spinner;
      AppCompatSpinner hazardSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hazardSpinner == null) {
        break missingId;
      }

      id = R.id.hours;
      CustomTextView hours = ViewBindings.findChildViewById(rootView, id);
      if (hours == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.location;
      CustomTextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.location_address;
      CustomTextView locationAddress = ViewBindings.findChildViewById(rootView, id);
      if (locationAddress == null) {
        break missingId;
      }

      id = R.id.location_layout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.minutes;
      CustomTextView minutes = ViewBindings.findChildViewById(rootView, id);
      if (minutes == null) {
        break missingId;
      }

      id = R.id.motion_mark;
      CustomTextView motionMark = ViewBindings.findChildViewById(rootView, id);
      if (motionMark == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.safety_timer;
      CustomTextView safetyTimer = ViewBindings.findChildViewById(rootView, id);
      if (safetyTimer == null) {
        break missingId;
      }

      id = R.id.seconds;
      CustomTextView seconds = ViewBindings.findChildViewById(rootView, id);
      if (seconds == null) {
        break missingId;
      }

      id = R.id.sign_off;
      CustomTextView signOff = ViewBindings.findChildViewById(rootView, id);
      if (signOff == null) {
        break missingId;
      }

      id = R.id.sign_off_date;
      CustomTextView signOffDate = ViewBindings.findChildViewById(rootView, id);
      if (signOffDate == null) {
        break missingId;
      }

      id = R.id.sign_off_layout;
      LinearLayout signOffLayout = ViewBindings.findChildViewById(rootView, id);
      if (signOffLayout == null) {
        break missingId;
      }

      id = R.id.sign_off_time;
      CustomTextView signOffTime = ViewBindings.findChildViewById(rootView, id);
      if (signOffTime == null) {
        break missingId;
      }

      id = R.id.signOff_warning;
      CustomTextView signOffWarning = ViewBindings.findChildViewById(rootView, id);
      if (signOffWarning == null) {
        break missingId;
      }

      id = R.id.timer_layout;
      ConstraintLayout timerLayout = ViewBindings.findChildViewById(rootView, id);
      if (timerLayout == null) {
        break missingId;
      }

      id = R.id.timer_text_layout;
      LinearLayout timerTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (timerTextLayout == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded; the root is cast again for the rootView
      // parameter, giving the same object as contentMain.
      return new FragmentContentMainBinding((LinearLayout) rootView, changeTime, checkIn,
          checkinCircle, checkinLayout, circularProgressbar, colon1, colon2, contentMain, dash,
          hazardSpinner, hours, line, location, locationAddress, locationLayout, minutes,
          motionMark, playPauseButton, progressLayout, safetyTimer, seconds, signOff, signOffDate,
          signOffLayout, signOffTime, signOffWarning, timerLayout, timerTextLayout);
    }
    // Turns the failing integer id back into its resource name, of the form package:id/entry, so a
    // missing hazard_spinner is reported by that entry name rather than as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException even though nothing null was dereferenced, so code that
    // catches a layout missing a required view must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
