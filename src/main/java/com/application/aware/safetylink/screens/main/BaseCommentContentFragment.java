package com.application.aware.safetylink.screens.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.application.aware.safetylink.screens.attachments.AttachmentsFragment;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.application.aware.safetylink.screens.comments.CommentFragment;

/**
 * Base of the comment panel: opens the comment picker and the attachments screen, each full screen
 * through NavigationControllerActivity, and hands the picked comment to onCommentUpdated.
 */
public abstract class BaseCommentContentFragment extends BaseFragment {

    // request code for the comment picker's result
    private static final int REQ_PICK_COMMENT = 281;

    /**
     * Opens the comment picker for mode with text preselected; an empty text leaves the picker's
     * own default ("none") selected.
     */
    protected void displayCommentView(String mode, String text) {
        Bundle arguments = new Bundle();
        arguments.putString(CommentFragment.MODE_CHOSEN, mode);
        if (!TextUtils.isEmpty(text)) {
            arguments.putString(CommentFragment.COMMENT_CHOSEN, text);
        }
        startActivityForResult(NavigationControllerActivity.getIntentToShowFragment(
                requireContext(), CommentFragment.class, arguments), REQ_PICK_COMMENT);
    }

    protected void openAttachments() {
        startActivity(NavigationControllerActivity.getIntentToShowFragment(
                requireContext(), AttachmentsFragment.class, null));
    }

    /**
     * Called with the comment confirmed in the picker; cancelling the picker calls nothing.
     */
    protected void onCommentUpdated(String comment) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PICK_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            String comment = data.getStringExtra(CommentFragment.COMMENT_KEY);
            onCommentUpdated(comment != null ? comment : "");
        }
    }
}
