package com.application.aware.safetylink.ioc.modules;

import com.application.aware.safetylink.ioc.ActivityComponent;
import com.application.aware.safetylink.screens.base.BaseActivity;
import com.application.aware.safetylink.screens.base.BaseActivity_MembersInjector;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationFragment_MembersInjector;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationsFragment;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationsPresenterImpl;

/**
 * The per-activity component: builds presenters and fills each screen's {@code @Inject} fields
 * through the members injector in the screen's own package.
 */
final class ActivityComponentImpl implements ActivityComponent {

    private final AppComponentImpl app;

    ActivityComponentImpl(AppComponentImpl app) {
        this.app = app;
    }

    @Override
    public void inject(BaseActivity activity) {
        BaseActivity_MembersInjector.injectAppBridge(activity, app.appBridge());
    }

    @Override
    public void inject(EscalationsFragment fragment) {
        EscalationFragment_MembersInjector.create(app::authChainNavigationController, app::escalationsRepository,
                () -> new EscalationsPresenterImpl(app.escalationsRepository())).injectMembers(fragment);
    }
}
