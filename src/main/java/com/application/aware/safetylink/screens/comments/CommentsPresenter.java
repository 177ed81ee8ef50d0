package com.application.aware.safetylink.screens.comments;

import android.content.SharedPreferences;

import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.analytics.Events;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.main.CommentRepository;
import com.application.aware.safetylink.utils.configuration.UserOptions;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Keeps the preset comments of one mode while the picker edits them. They come from the user's
 * stored Configuration, are saved back to it, and are sent to the server through
 * CommentRepository.
 */
public class CommentsPresenter {

    private static final String TAG = "CommentsPresenter";

    private final String mode;
    private final ConfigurationRepository configurationRepository;
    private final CommentRepository commentRepository;
    private final SharedPreferences userSharedPreferences;
    private final Analytics analytics;
    /**
     * The list the adapter shows and edits; it is only ever refilled, never replaced.
     */
    private final List<String> comments = new ArrayList<>();
    private CommentsView view;

    CommentsPresenter(String mode, ConfigurationRepository configurationRepository,
                      CommentRepository commentRepository, SharedPreferences userSharedPreferences,
                      Analytics analytics) {
        this.mode = mode;
        this.configurationRepository = configurationRepository;
        this.commentRepository = commentRepository;
        this.userSharedPreferences = userSharedPreferences;
        this.analytics = analytics;
    }

    /**
     * Loads the mode's preset comments from the stored configuration.
     */
    public void init() {
        Configuration configuration = configurationRepository.getUserConfig(login());
        comments.clear();
        if (configuration != null) {
            comments.addAll(configuration.getComments(mode));
        }
    }

    public List<String> getComments() {
        return comments;
    }

    public void bind(CommentsView view) {
        this.view = view;
    }

    public void unbind() {
        view = null;
    }

    /**
     * Saves the comments as the mode's presets in the stored configuration.
     */
    public void updateLocalComments(String mode) {
        saveComments(mode, comments);
    }

    /**
     * Sends the comments to the server as the mode's presets and keeps the list the server
     * returns. A failure only leaves the server's copy as it was.
     */
    public void updateRemoteComments(String mode) {
        try {
            commentRepository.updateComments(mode, new ArrayList<>(comments), new CommentRepository.CommentsUpdateListener() {
                @Override
                public void onSuccess(List<String> presets) {
                    saveComments(mode, presets);
                    if (mode.equals(CommentsPresenter.this.mode)) {
                        comments.clear();
                        comments.addAll(presets);
                        if (view != null) {
                            view.updateComments();
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    Timber.tag(TAG).e("Comments of %s not sent: %s", mode, message);
                }
            });
        } catch (InstantiationException e) {
            Timber.tag(TAG).e(e, "No REST service to send the comments");
        }
    }

    public void trackButtonClicked(String buttonName) {
        analytics.trackEvent(Events.buttonClicked(buttonName));
    }

    private void saveComments(String mode, List<String> presets) {
        Configuration configuration = configurationRepository.getUserConfig(login());
        if (configuration != null) {
            configuration.setComments(mode, new ArrayList<>(presets));
            configurationRepository.saveUserConfig(login(), configuration);
        }
    }

    private String login() {
        return userSharedPreferences.getString(UserOptions.USER_LOGIN, "");
    }
}
