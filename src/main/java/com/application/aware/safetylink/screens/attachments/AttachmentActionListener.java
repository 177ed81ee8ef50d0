package com.application.aware.safetylink.screens.attachments;

import com.application.aware.safetylink.data.models.Attachment;

/**
 * The actions offered on a row of the attachments list.
 */
public interface AttachmentActionListener {
    void handleAttachmentDelete(Attachment attachment);

    void handleAttachmentRetry(Attachment attachment);
}
