package com.application.aware.safetylink.data.rest.comments;

import com.application.aware.safetylink.data.rest.base.BasePayload;

import java.util.List;

/**
 * Payload of "comments.update": the preset comments the user keeps for a mode.
 */
public class CommentsPayload implements BasePayload {

    private final String mode;
    private final List<String> comments;

    public CommentsPayload(String mode, List<String> comments) {
        this.mode = mode;
        this.comments = comments;
    }
}
