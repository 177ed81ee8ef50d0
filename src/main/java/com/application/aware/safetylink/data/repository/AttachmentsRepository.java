package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.attachments.AttachmentsResponse;

import java.io.File;

import retrofit2.Call;

/**
 * Uploads files (photos, videos, documents) that go with the user's reports.
 */
public interface AttachmentsRepository {
    /**
     * @param mimeType the file's type, e.g. "image/jpeg".
     */
    Call<AttachmentsResponse> sendAttachment(File file, String mimeType, Listener listener)
            throws InstantiationException;

    interface Listener {
        /** id is the one the server filed the attachment under. */
        void onSuccess(String id);
        void onFailure(String message);
    }
}
