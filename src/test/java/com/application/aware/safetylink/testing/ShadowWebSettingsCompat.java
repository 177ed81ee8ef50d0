package com.application.aware.safetylink.testing;

import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * androidx.webkit counts algorithmic darkening as supported on API 33 and up, but sets it through
 * the WebView APK, which Robolectric's WebView has none of. Robolectric's WebView draws no page
 * to darken, so the setting is taken and does nothing here.
 */
@Implements(WebSettingsCompat.class)
public class ShadowWebSettingsCompat {

    @Implementation
    protected static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {
    }
}
