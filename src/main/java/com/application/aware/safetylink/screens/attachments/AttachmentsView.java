package com.application.aware.safetylink.screens.attachments;

import com.application.aware.safetylink.data.models.Attachment;
import com.application.aware.safetylink.screens.base.BaseView;

import java.util.List;

/**
 * View of the attachments screen.
 */
public interface AttachmentsView extends BaseView {
    /**
     * Shows the attachments; called on the main thread.
     */
    void updateAdapter(List<Attachment> data);

    void showSnackBar(String message);
}
