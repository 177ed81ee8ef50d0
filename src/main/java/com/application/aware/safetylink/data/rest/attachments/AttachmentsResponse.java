package com.application.aware.safetylink.data.rest.attachments;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

/**
 * Reply of the multipart upload: the id the server filed the attachment under.
 */
public class AttachmentsResponse extends BaseResponse<AttachmentsResponse.Payload> {

    public static class Payload extends ErrorPayload {

        private String id;

        public String getId() {
            return id;
        }
    }
}
