package com.application.aware.safetylink.screens.main.tabs.hazard;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter over its own copy of the items, so clear() and addAll() work whatever list the
 * caller passed (ArrayAdapter would otherwise change, or fail on, the caller's list).
 */
public class CustomSimpleAdapter<T> extends ArrayAdapter<T> {

    public CustomSimpleAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, new ArrayList<>(objects));
    }
}
