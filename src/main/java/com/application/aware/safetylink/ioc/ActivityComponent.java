package com.application.aware.safetylink.ioc;

import com.application.aware.safetylink.screens.base.BaseActivity;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationsFragment;

/**
 * One per activity (its fragments share it): fills the {@code @Inject} fields of screens.
 */
public interface ActivityComponent {

    void inject(BaseActivity activity);







}
