/*
 * Activity base that installs the layout's toolbar as the action bar, tints the up arrow white,
 * writes titles into a separate title TextView, and resets the status bar color on each resume.
 * Both views are looked up in onCreate, so a subclass must set its content view before calling
 * super.onCreate or the lookups return null and title updates fail.
 */
package com.application.aware.safetylink.screens.base;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanneza.android.lanneza.R;

public class ToolBarActivity extends PermissionsCheckActivity implements ToolBarTitleUpdateListener {
    private TextView mToolbarTitle;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black);
        if (upArrow != null) {
            // SRC_ATOP paints only the arrow's visible pixels.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        mToolbarTitle = findViewById(R.id.toolbar_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so a color set elsewhere through configureStatusBarColor
        // returns to colorPrimaryDark when the screen comes back.
        configureStatusBarColor(R.color.colorPrimaryDark);
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    protected void configureStatusBarColor(@ColorRes int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // The system-bar-background flag has to be set and translucent status cleared, or
            // setStatusBarColor has no visible effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(ContextCompat.getColor(this, colorResId));
        }
    }

    @Override
    public void setToolbarTitle(int resourceId) {
        mToolbarTitle.setText(resourceId);
    }

    @Override
    public void setToolbarTitle(String title) {
        mToolbarTitle.setText(title);
    }
}
