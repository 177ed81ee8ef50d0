/*
 * Holds the repositories, the user_data preferences and analytics it gets by injection, and passes
 * the same instances to each CommentsPresenter it builds. Only the mode differs between those
 * presenters. A presenter built here loads its comments only when its init is called.
 */
package com.application.aware.safetylink.screens.comments;

import android.content.SharedPreferences;

import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.main.CommentRepository;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Builds the comment picker's presenter for a mode (a TabBottomType name), whose preset comments
 * it edits.
 */
public class CommentsPresenterProvider {

    private final ConfigurationRepository configurationRepository;
    private final CommentRepository commentRepository;
    private final SharedPreferences userSharedPreferences;
    private final Analytics analytics;

    @Inject
    public CommentsPresenterProvider(ConfigurationRepository configurationRepository,
                                     CommentRepository commentRepository,
                                     @Named("user_data") SharedPreferences userSharedPreferences,
                                     Analytics analytics) {
        this.configurationRepository = configurationRepository;
        this.commentRepository = commentRepository;
        this.userSharedPreferences = userSharedPreferences;
        this.analytics = analytics;
    }

    /**
     * Each call returns a new presenter with its own comment list; nothing is cached, so two calls
     * for one mode give two independent lists.
     */
    public CommentsPresenter provide(String mode) {
        return new CommentsPresenter(mode, configurationRepository, commentRepository, userSharedPreferences, analytics);
    }
}
