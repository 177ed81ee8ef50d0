package com.application.aware.safetylink.screens.main;

import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.base.BaseRequestBody;
import com.application.aware.safetylink.data.rest.base.ReplyCallback;
import com.application.aware.safetylink.data.rest.comments.CommentsPayload;
import com.application.aware.safetylink.data.rest.comments.CommentsResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;

/**
 * The comments the user writes for the next action, keyed by the action's mode (a TabBottomType
 * or monitor-state name), and the hazard length chosen with them; both last until cleared. Also
 * sends the preset comments the user keeps for a mode to the server ("comments.update"); the
 * presets themselves come with the user's Configuration.
 */
public class CommentRepository {

    private final RestServiceFactory restFactory;
    private final Map<String, String> comments = new ConcurrentHashMap<>();
    private final List<CommentChangesListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String hazardTimerValue;

    public CommentRepository(RestServiceFactory restFactory) {
        this.restFactory = restFactory;
    }

    /**
     * The comment written for that mode; empty when there is none.
     */
    public String getComment(String key) {
        String comment = comments.get(key);
        return comment != null ? comment : "";
    }

    /**
     * Stores the comment for that mode and tells every listener.
     */
    public void setComment(String key, String comment) {
        comments.put(key, comment != null ? comment : "");
        notifyListeners(getComment(key));
    }

    /**
     * Drops every comment and the hazard length, e.g. on sign-off and logout.
     */
    public void clearComments() {
        comments.clear();
        hazardTimerValue = null;
        notifyListeners("");
    }

    /**
     * The hazard length last chosen, in minutes as text; null when none was.
     */
    public String getHazardTimerValue() {
        return hazardTimerValue;
    }

    public void setHazardTimerValue(String hazardTimerValue) {
        this.hazardTimerValue = hazardTimerValue;
    }

    public void addCommentChangesListener(CommentChangesListener listener) {
        listeners.add(listener);
    }

    public void removeCommentChangesListener(CommentChangesListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends the mode's preset comments; the listener gets them back as the server keeps them.
     */
    public Call<CommentsResponse> updateComments(String mode, List<String> presets, CommentsUpdateListener listener)
            throws InstantiationException {
        Call<CommentsResponse> call = restFactory.getService().updateComments(
                new BaseRequestBody<>("comments.update", new CommentsPayload(mode, presets)));
        call.enqueue(new ReplyCallback<CommentsResponse>(listener::onFailure) {
            @Override
            protected void onReply(CommentsResponse reply) {
                listener.onSuccess(reply.getPayload() != null ? reply.getPayload().getComments() : presets);
            }
        });
        return call;
    }

    private void notifyListeners(String comment) {
        for (CommentChangesListener listener : listeners) {
            listener.onCommentChanged(comment);
        }
    }

    public interface CommentChangesListener {
        void onCommentChanged(String comment);
    }

    public interface CommentsUpdateListener {
        void onSuccess(List<String> presets);
        void onFailure(String message);
    }
}
