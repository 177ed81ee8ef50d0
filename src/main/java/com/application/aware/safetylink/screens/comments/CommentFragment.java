/*
 * Shows the stored comments for one mode, lets the user pick one, add new ones through a dialog
 * and delete rows by swiping, then returns the chosen comment to whoever opened the screen.
 * onCreate injects dependencies and reads the chosen comment and mode from the arguments. It then
 * asks the provider for a presenter matching that mode and builds the adapter over the presenter's
 * comment list. The presenter is bound only between onResume and onPause, which is when
 * updateComments can redraw the list. New rows come back through onActivityResult from
 * AddRowDialog, and both done and cancel go through hide, which delivers the result and navigates
 * back.
 */
package com.application.aware.safetylink.screens.comments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.core.common.AddRowDialog;
import com.application.aware.safetylink.screens.main.NavigationControllerBaseFragment;
import com.application.aware.safetylink.widgets.SwipeToDeleteCallback;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;
import javax.inject.Named;

public class CommentFragment extends NavigationControllerBaseFragment implements CommentsView {

    // keys to extract communication data from Intent
    public static final String COMMENT_KEY = "comment";
    public static final String MAX_LENGTH_KEY = "max_length";

    // key to get data from arguments
    public static final String COMMENT_CHOSEN = "comment_chosen";
    public static final String MODE_CHOSEN = "mode_chosen";

    // default Max Length
    public static final int DEFAULT_MAX_LENGTH = 400;

    // tag of the "adding comment" dialog
    private static final String TAG_ADD_COMMENT = "tag_add_comment";

    // request code for delivering result from Fragment "adding comment"
    private static final int REQ_ADD_COMMENT = 280;

    // UIs
    protected CommentsAdapter adapter;

    // Data declarations
    private String chosenComment;
    /**
     * Set to an empty string when the arguments lack the key, and left null when there are no
     * arguments at all; either value goes unchanged to the presenter provider and to the update
     * calls.
     */
    private String mode;

    // Presenter
    @Inject
    CommentsPresenterProvider presenterProvider;
    /**
     * Created once in onCreate for the current mode and used for both the local and the remote
     * comment updates.
     */
    private CommentsPresenter presenter;

    @Inject
    @Named("user_data")
    SharedPreferences userSharedPreferences;


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        ((MyApp) requireActivity().getApplication()).getInjector()
                .getActivityComponent(this)
                .inject(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the key is missing, the selection falls back to the localized "none" string.
            chosenComment = arguments.getString(COMMENT_CHOSEN, getString(R.string.none));
            mode = arguments.getString(MODE_CHOSEN, "");
        }
        // presenterProvider is only set by the inject call above, so injection must come first.
        presenter = presenterProvider.provide(mode);
        presenter.init();
        // The adapter is built here rather than in onCreateView, so a recreated view reuses the
        // same adapter and keeps its selection and edits.
        adapter = new CommentsAdapter(presenter.getComments(), getActivity(), chosenComment);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        RecyclerView list = view.findViewById(R.id.comments_list);

        // A swipe passes the row's current adapter position to removeComment on the shared
        // adapter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new SwipeToDeleteCallback(getContext(), swiped -> adapter.removeComment(swiped.getAdapterPosition())));
        itemTouchHelper.attachToRecyclerView(list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        setupListeners(view);

        return view;
    }


    private void setupListeners(View view) {
        view.findViewById(R.id.add_comment).setOnClickListener(this::add);
        view.findViewById(R.id.comment_done_button).setOnClickListener(this::done);
        view.findViewById(R.id.comment_cancel_button).setOnClickListener(this::cancel);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Because binding happens in onResume and unbinding in onPause, presenter callbacks such
        // as updateComments reach this view only while it is in the foreground.
        presenter.bind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unbind();
    }

    /**
     * Kept so that onActivityResult can dismiss this same dialog once its result has been handled.
     */
    private AddRowDialog dialog;

    // method for showing Dialog "adding comment"
    private void add(View unused) {
        dialog = new AddRowDialog();
        Bundle args = new Bundle();
        args.putString("row_title", getString(R.string.add_new_comment));
        dialog.setArguments(args);
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any earlier add-comment dialog still registered under the same tag is removed in this
        // transaction, so two never stack.
        Fragment prev = fm.findFragmentByTag(TAG_ADD_COMMENT);
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets the back button close the dialog by
        // popping it.
        ft.addToBackStack(null);
        // The target fragment and request code route the dialog's answer to onActivityResult
        // below, where it is matched against REQ_ADD_COMMENT.
        dialog.setTargetFragment(this, REQ_ADD_COMMENT);
        dialog.show(ft, TAG_ADD_COMMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful add-dialog results that carry data are handled; a cancel or any other
        // request code is ignored and the dialog is left as it is.
        if (requestCode == REQ_ADD_COMMENT && resultCode == Activity.RESULT_OK && intent != null) {
            // Duplicates are rejected: if the adapter already holds the text, the user sees a
            // warning and nothing is added.
            if (adapter.commentExists(intent.getStringExtra("row"))) {
                showAttentionDialog();
            } else {
                adapter.addComment(intent.getStringExtra("row"));
            }
            // The dialog is dismissed after both the duplicate case and the new-comment case, but
            // only while it is still attached.
            if (dialog != null && dialog.isAdded()) {
                dialog.dismiss();
            }
        }
    }

    private void showAttentionDialog() {
        // Without a context the builder cannot be created, so a detached fragment shows nothing.
        if (getContext() == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.comment_already_exists_message)
                .setCancelable(false)
                .setTitle(R.string.comment_already_exists_title)
                .setPositiveButton("OK", (dialog1, which) -> dialog1.cancel())
                .create();
        dialog.show();
        // The message view exists only after show, so the font is applied afterwards; the null
        // check covers a dialog layout that has no such view.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTypeface(ResourcesCompat.getFont(dialog.getContext(), R.font.hn_for_telus));
        }
    }

    // method for done button
    public void done(View unused) {
        // Local comments are saved before the chosen comment is read; the remote update follows
        // inside hide because the result code there is OK.
        presenter.updateLocalComments(mode);
        String comment = adapter.getChosenComment();
        Intent intent = new Intent();
        intent.putExtra(COMMENT_KEY, comment);
        hide(Activity.RESULT_OK, intent);
        presenter.trackButtonClicked("Comment_Screen_Done_Button_Clicked");
    }

    // method for cancel button
    public void cancel(View unused) {
        hide(Activity.RESULT_CANCELED, null);
        presenter.trackButtonClicked("Comment_Screen_Cancel_Button_Clicked");
    }

    // method for returning the result and navigating back
    public void hide(int resultCode, Intent data) {
        // Only the OK path pushes comments remotely, so a cancel sends nothing out.
        if (resultCode == Activity.RESULT_OK) {
            presenter.updateRemoteComments(mode);
        }
        // A target fragment takes precedence over the activity; if neither is available nobody
        // receives the result, but navigation back still happens.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        } else {
            if (getActivity() != null) {
                getActivity().setResult(resultCode, data);
            }
        }
        navigateBack();
    }

    @Override
    public void updateComments() {
        // The callback carries no detail about what changed, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }
}
