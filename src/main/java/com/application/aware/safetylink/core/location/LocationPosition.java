package com.application.aware.safetylink.core.location;

import android.location.Location;

/**
 * A position fix as the link and the screens pass it around. GetPosition gives the Android
 * Location (latitude and longitude in degrees, time of fix, accuracy).
 */
public class LocationPosition {
    private final Location position;

    public LocationPosition(Location position) {
        this.position = position;
    }

    /**
     * May be null when the holder was built without a fix.
     */
    public Location GetPosition() {
        return position;
    }
}
