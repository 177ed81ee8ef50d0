package com.application.aware.safetylink.screens.comments;

import com.application.aware.safetylink.screens.base.BaseView;

/**
 * View of the comment picker.
 */
public interface CommentsView extends BaseView {
    /**
     * The presenter's comment list changed; redraw it.
     */
    void updateComments();
}
