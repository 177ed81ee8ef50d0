/*
 * Drives the GPS, monitor and companion status icons from an IndicatorStatus snapshot.
 * updateIndicators is the entry point. It routes each indicator's state to a per-indicator switch
 * that swaps the icon and starts or stops a shared pulsing alpha animation. For GPS, that switch
 * also shows an alert badge and sets a click handler that forwards taps to
 * OnActionRequiredClickListener. Monitor updates also send a local broadcast of MON_ON or MON_OFF.
 * Views are looked up once in the constructor, so the ViewGroup passed in must already contain
 * every one of them.
 */
package com.application.aware.safetylink.core.common;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.core.IndicatorStatus;
import com.application.aware.safetylink.core.companion.IndicatorImageManager;
import com.lanneza.android.lanneza.R;

public class IndicatorsController {

    /**
     * Receives taps on an indicator that needs user action; in this class only the GPS indicator
     * in REQUIRE_ACTION state calls it.
     */
    private final OnActionRequiredClickListener mRequiredClickListener;
    private ImageView mGpsIndicator;
    private View mGpsIndicatorAlert;
    private View mGpsIndicatorLayout;
    private ImageView mSlcIndicator;
    private ImageView mMonIndicator;
    private AlphaAnimation alphaAnimation;
    /**
     * Only used as the source of a Context for the local broadcast.
     */
    private View mBivyIndicatorLayout;

    public IndicatorsController(ViewGroup vg, OnActionRequiredClickListener listener){
        mRequiredClickListener = listener;

        mGpsIndicator = vg.findViewById(R.id.gps_indicator);
        mGpsIndicatorAlert = vg.findViewById(R.id.gps_indicator_alert);
        mGpsIndicatorLayout = vg.findViewById(R.id.gps_indicator_layout);
        mBivyIndicatorLayout = vg.findViewById(R.id.bivy_indicator);

        mMonIndicator = vg.findViewById(R.id.mon_indicator);
        mSlcIndicator = vg.findViewById(R.id.slc_indicator);

        // One animation is shared by all indicators: alpha rises from 0.1 to 1.0 over 1000 ms and
        // then reverses, repeating forever, so an ACTIVE icon pulses on a 2 second cycle until
        // clearAnimation is called on it.
        alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
    }

    public void updateIndicators(IndicatorStatus indicatorStatus)
    {
        // GPS and monitor are updated on every call; the companion icon is updated only when the
        // status asks for it to be shown.
        updateGpsStatus(indicatorStatus.statusOfGPS());
        updateMonStatus(indicatorStatus.statusOfMON());

        if (indicatorStatus.ShowCompanion()) {
            mSlcIndicator.setVisibility(View.VISIBLE);
            updateSlcStatus(indicatorStatus.statusOfCompanion());
        }
        else
        {
            // Any pulse is cleared along with hiding the companion icon.
            mSlcIndicator.clearAnimation();
            mSlcIndicator.setVisibility(View.GONE);
        }
    }

    private void updateGpsStatus(IndicatorImageManager.IndicatorState gpsStatus)
    {
        switch (gpsStatus)
        {
            case GOOD:
                mGpsIndicator.clearAnimation();
                mGpsIndicator.setImageResource(R.drawable.icon_indicator_gps_on);
                // The still states set full opacity explicitly after clearing the pulse.
                mGpsIndicator.setAlpha((float)1.0);
                mGpsIndicatorAlert.setVisibility(View.GONE);
                // Removing the click listener means the GPS layout is tappable only while in
                // REQUIRE_ACTION.
                mGpsIndicatorLayout.setOnClickListener(null);
                break;
            case BAD:
                mGpsIndicator.clearAnimation();
                mGpsIndicator.setImageResource(R.drawable.icon_indicator_gps_off);
                mGpsIndicator.setAlpha((float)1.0);
                mGpsIndicatorAlert.setVisibility(View.GONE);
                mGpsIndicatorLayout.setOnClickListener(null);
                break;
            case ACTIVE:
                // ACTIVE keeps the "on" icon and pulses it with the shared animation.
                mGpsIndicator.setImageResource(R.drawable.icon_indicator_gps_on);
                mGpsIndicator.startAnimation(alphaAnimation);
                mGpsIndicatorAlert.setVisibility(View.GONE);
                mGpsIndicatorLayout.setOnClickListener(null);
                break;
            case REQUIRE_ACTION:
                mGpsIndicator.clearAnimation();
                mGpsIndicator.setImageResource(R.drawable.icon_indicator_gps_off);
                mGpsIndicator.setAlpha((float)1.0);
                // REQUIRE_ACTION is the only state that shows the alert badge and makes the whole
                // GPS layout clickable.
                mGpsIndicatorAlert.setVisibility(View.VISIBLE);

                mGpsIndicatorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mRequiredClickListener.onActionRequiredClicked(OnActionRequiredClickListener.IndicatorType.GPS);
                    }
                });

                break;
        }
    }

    private void sendStateBroadcast(String monitorState) {
        // Receivers must register for this exact action string and read the "state" extra to get
        // the value.
        Intent intent = new Intent("com.example.MONITOR_STATE_CHANGE");
        intent.putExtra("state", monitorState);
        // LocalBroadcastManager delivers the intent only to receivers registered within this app's
        // process.
        LocalBroadcastManager.getInstance(mBivyIndicatorLayout.getContext()).sendBroadcast(intent);
    }

    private void updateMonStatus(IndicatorImageManager.IndicatorState monStatus) {
        switch (monStatus) {
            case GOOD:
                mMonIndicator.clearAnimation();
                mMonIndicator.setImageResource(R.drawable.icon_indicator_mon_on);
                mMonIndicator.setAlpha((float) 1.0);
                // A broadcast goes out on every update, even when the state has not changed, so
                // receivers can see the same MON_ON or MON_OFF repeatedly.
                sendStateBroadcast("MON_ON"); // Broadcast monitor state change
                break;
            case BAD:
                mMonIndicator.clearAnimation();
                mMonIndicator.setImageResource(R.drawable.icon_indicator_mon_off);
                mMonIndicator.setAlpha((float) 1.0);
                sendStateBroadcast("MON_OFF"); // Broadcast monitor state change
                break;
            case ACTIVE:
                mMonIndicator.setImageResource(R.drawable.icon_indicator_mon_on);
                mMonIndicator.startAnimation(alphaAnimation);
                // Receivers are told MON_ON for ACTIVE, the same as for GOOD; only the icon's
                // pulsing tells the two apart.
                sendStateBroadcast("MON_ON"); // Broadcast monitor state change
                break;
            // REQUIRE_ACTION and any other state leave the monitor icon as it was and send no
            // broadcast.
            case REQUIRE_ACTION:
            default:
                break;
        }
    }

    private void updateSlcStatus(IndicatorImageManager.IndicatorState slcStatus)
    {
        // Only GOOD, BAD and ACTIVE change the companion icon; REQUIRE_ACTION leaves it unchanged.
        switch (slcStatus)
        {
            case GOOD:
                mSlcIndicator.clearAnimation();
                mSlcIndicator.setImageResource(R.drawable.icon_indicator_slc_on);
                mSlcIndicator.setAlpha((float)1.0);
                break;
            case BAD:
                mSlcIndicator.clearAnimation();
                mSlcIndicator.setImageResource(R.drawable.icon_indicator_slc_off);
                mSlcIndicator.setAlpha((float)1.0);
                break;
            case ACTIVE:
                mSlcIndicator.setImageResource(R.drawable.icon_indicator_slc_on);
                mSlcIndicator.startAnimation(alphaAnimation);
                break;

        }
    }

    /**
     * Callback for taps on an indicator that requires action; IndicatorType names the indicator,
     * though this class only ever sends GPS.
     */
    public interface OnActionRequiredClickListener{

        public enum IndicatorType {
            GPS,
            SLC,
            MON
        }

        void onActionRequiredClicked(IndicatorType indicatorType);
    }
}
