package com.application.aware.safetylink.screens.main.tabs;

import com.application.aware.safetylink.screens.base.BaseFragment;

/**
 * Base of the content fragments of the main screen's tabs.
 */
public abstract class BaseTabFragment extends BaseFragment {
}
