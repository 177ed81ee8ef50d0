/*
 * Uploads one file as a multipart form without blocking. sendAttachment builds the form from the
 * signed-in login in shared preferences and the file typed by mimeType, then enqueues it on the
 * factory's service. It reports either the server's id for the attachment or a failure message to
 * the listener, and returns the call so it can be cancelled.
 */
package com.application.aware.safetylink.data.repository;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.attachments.AttachmentsResponse;
import com.application.aware.safetylink.data.rest.base.ReplyCallback;
import com.application.aware.safetylink.utils.configuration.UserOptions;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Posts a file to "/api/1.0/multipart" as the part "file", with the signed-in login as the part
 * "userLogin".
 */
public class AttachmentsRepositoryImpl implements AttachmentsRepository {

    private final RestServiceFactory restFactory;
    private final SharedPreferences sharedPreferences;

    public AttachmentsRepositoryImpl(RestServiceFactory restFactory, SharedPreferences sharedPreferences) {
        this.restFactory = restFactory;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public Call<AttachmentsResponse> sendAttachment(File file, String mimeType, Listener listener)
            throws InstantiationException {
        // With no login stored the part is an empty string. The file part takes the file's own
        // name, and OkHttp reads the file's bytes when the request is written, not while building.
        // A malformed mimeType parses to null, so the part is sent with no content type.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userLogin", sharedPreferences.getString(UserOptions.USER_LOGIN, ""))
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse(mimeType)))
                .build();
        Call<AttachmentsResponse> call = restFactory.getService().sendAttachment(body);
        call.enqueue(new ReplyCallback<AttachmentsResponse>(listener::onFailure) {
            @Override
            protected void onReply(AttachmentsResponse reply) {
                // A reply without a payload still counts as a success and reports a null id.
                listener.onSuccess(reply.getPayload() != null ? reply.getPayload().getId() : null);
            }
        });
        return call;
    }
}
