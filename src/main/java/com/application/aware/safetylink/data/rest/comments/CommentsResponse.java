package com.application.aware.safetylink.data.rest.comments;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

import java.util.List;

/**
 * Reply of "comments.update": the mode's comments as the server now holds them.
 */
public class CommentsResponse extends BaseResponse<CommentsResponse.Payload> {

    public static class Payload extends ErrorPayload {

        private List<String> comments;

        public List<String> getComments() {
            return comments;
        }
    }
}
