package com.application.aware.safetylink.ioc;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one {@link ActivityComponent} per activity class. A fragment gets the component of the
 * activity that holds it, so releasing the activity's component releases its fragments' too.
 */
public class Injector {

    private final AppComponent appComponent;
    private final Map<Class<?>, ActivityComponent> components = new HashMap<>();

    public Injector(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    public synchronized ActivityComponent getActivityComponent(Object owner) {
        Class<?> key = owner instanceof Fragment
                ? ((Fragment) owner).requireActivity().getClass() : owner.getClass();
        ActivityComponent component = components.get(key);
        if (component == null) {
            component = appComponent.newActivityComponent();
            components.put(key, component);
        }
        return component;
    }

    public synchronized void releaseComponent(Class<?> ownerClass) {
        components.remove(ownerClass);
    }
}
