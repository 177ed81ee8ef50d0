/*
 * Shows the current comment for the focused main-screen tab and opens the comment and attachment
 * screens. Two local broadcast receivers and the presenter listener are registered in onCreate and
 * removed in onDestroy. Tab focus is observed from the hosting activity between onAttach and
 * onDetach, and the presenter is bound between onStart and onStop. A tab change sets the mode
 * string used in presenter calls and decides whether the title marks the comment as required.
 * Comment text reaches the binding from the presenter, the repository listener, the base-class
 * callback and the assist broadcast; the binding exists only between onCreateView and
 * onDestroyView.
 */
package com.application.aware.safetylink.screens.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.screens.main.tabs.FocusedTabChangeObservable;
import com.application.aware.safetylink.screens.main.tabs.FocusedTabChangeObserver;
import com.application.aware.safetylink.screens.main.tabs.TabBottomType;
import com.application.aware.safetylink.widgets.CustomTextView;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentContentCommentBinding;

import javax.inject.Inject;

public class CommentContentFragment extends BaseCommentContentFragment implements
        CommentView, CommentRepository.CommentChangesListener, FocusedTabChangeObserver {

    // Binding declarations
    private FragmentContentCommentBinding mBinding;
    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private FocusedTabChangeObservable mFocusedTabChangeObservable;


    @Inject
    CommentPresenter mPresenter;

    /**
     * Holds the ON tab's name until the first focus change; this string is the mode for
     * displayCommentView and for the presenter's comment calls.
     */
    private String mode = TabBottomType.ON.name();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receivers are fields so that the same instances can be unregistered in onDestroy;
        // one handles the "bivy" action and the other handles monitor state changes.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listener, new IntentFilter("bivy"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listenerForMonitorState,new IntentFilter("com.example.MONITOR_STATE_CHANGE"));
        ((MyApp) requireActivity().getApplication()).getInjector()
                .getActivityComponent(this)
                .inject(this);
        // mPresenter is only available after the inject call above, so the listener is added last.
        mPresenter.addCommentChangesListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FocusedTabChangeObservable; any other host makes attach
        // throw with a localized error message.
        if (!(getActivity() instanceof FocusedTabChangeObservable)){
            throw new RuntimeException(getString(R.string.error_wrong_focusedtab_interface));
        }

        mFocusedTabChangeObservable = (FocusedTabChangeObservable) getActivity();
        mFocusedTabChangeObservable.addObserver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop limits presenter updates to the time the
        // fragment is visible.
        mPresenter.bind(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentContentCommentBinding.inflate(inflater, container, false);
        setupListeners();
        return mBinding.getRoot();
    }

    private void setupListeners(){
        mBinding.commentLayout.setOnClickListener(this::onAddCommentClicked);
        mBinding.addAttachment.setOnClickListener(this::onAddAttachmentsClicked);
    }

    public void onAddCommentClicked(View view){
        // The comment screen opens with the text currently shown, and the presenter is told the
        // main screen was left only after that navigation has started.
        displayCommentView(mode, mBinding.addComment.getText().toString());
        mPresenter.onMainScreenLeft();
        mPresenter.trackAddCommentButton();
    }

    private void onAddAttachmentsClicked(View view){
        openAttachments();
        mPresenter.onMainScreenLeft();
        mPresenter.trackAddAttachmentButton();

    }

    @Override
    protected void onCommentUpdated(String comment) {
        super.onCommentUpdated(comment);
        // The text is shown first, then handed to the presenter under the mode that is current at
        // that moment.
        mBinding.addComment.setText(comment);
        mPresenter.onCommentUpdated(mode, comment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that callbacks arriving later find null and skip their view work.
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.removeCommentChangesListener(this);
        // Paired with the registrations in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listener);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listenerForMonitorState);
    }

    @Override
    public void onCommentChanged(String comment) {
        if (mBinding != null) {
            mBinding.addComment.setText(comment);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The observer is removed before the reference is dropped, so the activity stops notifying
        // a detached fragment.
        mFocusedTabChangeObservable.removeObserver(this);
        mFocusedTabChangeObservable = null;
    }

    @Override
    public void onFocusedTabChanged(TabBottomType focusedTab, MONITOR_CENTER_STATE dispatcherState) {
        // Without a view the change is dropped entirely, so mode and the presenter refresh are
        // skipped as well.
        if (mBinding == null) {
            return;
        }
        CustomTextView commentTitleView = mBinding.addCommentTitle;

        mode = focusedTab.name();
        mPresenter.refreshComment(mode);

        // Example: on ASSIST with dispatcher state ASSIST the plain title is shown; on ASSIST with
        // any other state, and always on HAZARD, the required title is shown.
        switch (focusedTab){
            case ON:
                commentTitleView.setText(R.string.comment_title);
                break;
            case HAZARD:
                commentTitleView.setText(R.string.comment_required_title);
                break;
            case ASSIST:
                if(dispatcherState == MONITOR_CENTER_STATE.ASSIST){
                    commentTitleView.setText(R.string.comment_title);
                }else{
                    commentTitleView.setText(R.string.comment_required_title);
                }
                break;
            default:
                commentTitleView.setText(R.string.comment_title);
        }
    }

    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            // The broadcast is acted on only when the bivy connection reports started; in that
            // case an ASSIST action, compared without regard to case, replaces the comment text
            // with the hint text.
            new ConnectionSelector().isBivyStarted(contxt, new ConnectionSelector.BivyStartedCallback() {
                @Override
                public void started() {
                    if (mBinding == null) {
                        return;
                    }
                    if( intent.getStringExtra("action").equalsIgnoreCase(BivyService.BIVY_ACTION.ASSIST.toString()) ) {
                        mBinding.addComment.setText(R.string.comment_hint_text);
                    }
                }

                @Override
                public void notStarted() {

                }
            });

        }

    };

    private BroadcastReceiver listenerForMonitorState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            String action = intent.getAction();
            if( action.equals("com.example.MONITOR_STATE_CHANGE") ) {
                if (mBinding == null) {
                    return;
                }
                String state = intent.getStringExtra("state");


                // Only the state MON_ON enables the attachment button at full opacity; any other
                // value, including a missing extra, dims it to half and disables it.
                if ("MON_ON".equals(state)) {
                    mBinding.addAttachment.setAlpha(1);
                    mBinding.addAttachment.setEnabled(true); // Button will be enabled
                } else {
                    mBinding.addAttachment.setAlpha(0.5f);
                    mBinding.addAttachment.setEnabled(false); // Button will be disabled
                }
            }
        }

    };

    @Override
    public void updateComment(String comments) {
        // There is no null check on the binding here, so this must only be called while the view
        // exists.
        mBinding.addComment.setText(comments);
    }
}
