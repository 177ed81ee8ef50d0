/*
 * Lets the user attach a photo, video or picked file, lists the attachments, and refreshes the
 * list on upload broadcasts. A button starts an activity for a result. onActivityResult stores the
 * returned Uri in fileToSend and requests the storage permissions. onPermissionsGranted hands that
 * Uri to the presenter and clears it. fileToSend is saved in the instance state so it survives
 * recreation between the result and the grant. The presenter is bound in onCreate and unbound in
 * onDestroy, and the receiver is registered in onResume and unregistered in onPause.
 */
package com.application.aware.safetylink.screens.attachments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.models.Attachment;
import com.application.aware.safetylink.screens.camera.CameraActivity;
import com.application.aware.safetylink.screens.main.NavigationControllerBaseFragment;
import com.lanneza.android.lanneza.R;
import com.lanneza.android.lanneza.databinding.FragmentAttachmentsBinding;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class AttachmentsFragment extends NavigationControllerBaseFragment implements AttachmentsView, AttachmentActionListener {
    /**
     * On API 33 and above this is an empty array, otherwise it holds READ_EXTERNAL_STORAGE;
     * onPermissionsGranted sends the file only when the granted list matches this array element by
     * element.
     */
    private static String[] OPEN_GALLERY_PERMISSIONS;
    private static final String FILE_TO_SEND = "FILE_TO_SEND_URI";
    private static final int PICKFILE_REQUEST_CODE = 1;
    private static final int RECORD_ATTACHMENT_CODE = 2;

    private AttachmentsAdapter adapter;
    /**
     * Bound to the main looper so showSnackBar can be called from any thread and still touch views
     * on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    @Inject
    AttachmentsPresenter presenter;
    /**
     * One instance for the fragment's lifetime, so the object unregistered in onPause is the same
     * one registered in onResume.
     */
    private final UploadBroadcastReceiver receiver = new UploadBroadcastReceiver();
    private FragmentAttachmentsBinding mBinding;
    /**
     * Uri of the picked or recorded file, held from the activity result until the permission
     * grant; null when nothing is pending.
     */
    private Uri fileToSend;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OPEN_GALLERY_PERMISSIONS = new String[]{}; //no permission needed for access to gallery in API33
        } else {
            OPEN_GALLERY_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
        presenter.bind(this);
        if (savedInstanceState != null) {
            // Restores a pending Uri so a grant that arrives after recreation can still send it.
            fileToSend = savedInstanceState.getParcelable(FILE_TO_SEND);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, before the receiver is set up.
        presenter.init();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("upload_failure");
        filter.addAction("upload_finished");
        filter.addAction("upload_started");

        // With no attached activity the receiver is not registered, though init has already run.
        if (getActivity() == null) {
            return;
        }
        try {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; a registration failure
            // is only logged, so the fragment still resumes.
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            Log.e("AttachmentsFragment", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped with the view, so any code that uses mBinding must run only while
        // the view exists.
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uploaded items are deleted while the presenter is still bound, then the presenter is
        // unbound.
        presenter.deleteUploaded();
        presenter.unbind();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(FILE_TO_SEND, fileToSend);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentAttachmentsBinding.inflate(inflater, container, false);
        adapter = new AttachmentsAdapter(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mBinding.attachmentsList.setAdapter(adapter);
        mBinding.attachmentsList.setLayoutManager(layoutManager);
        setupListeners();
        return mBinding.getRoot();
    }

    private void setupListeners() {
        mBinding.photo.setOnClickListener(this::onPhotoClick);
        mBinding.video.setOnClickListener(this::onVideoClick);
        mBinding.gallery.setOnClickListener(this::onGalleryClick);
        mBinding.backButton.setOnClickListener(this::backButtonPressed);
    }

    private void onGalleryClick(View view) {
        presenter.trackButtonClicked("Attachment_Gallery_Button_Clicked");
        mBinding.actionMenu.close(false);
        // The space-separated type and EXTRA_MIME_TYPES together limit the picker to images,
        // videos and PDFs.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/* video/* application/pdf")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "application/pdf"}), PICKFILE_REQUEST_CODE);
    }

    @Override
    public void onPermissionsGranted(String... permissions) {
        super.onPermissionsGranted(permissions);
        // For example, before API 33 a grant of {READ_EXTERNAL_STORAGE} matches and the stored Uri
        // is sent once, then cleared so a later grant does not resend it.
        if (Arrays.deepEquals(OPEN_GALLERY_PERMISSIONS, permissions)) {
            presenter.sendFile(fileToSend);
            fileToSend = null;
        }
    }

    private void onPhotoClick(View view) {
        presenter.trackButtonClicked("Attachment_Photo_Button_Clicked");
        mBinding.actionMenu.close(false);
        // Photo and video share one request code, so onActivityResult handles them the same way.
        startActivityForResult(CameraActivity.getPhotoIntent(getContext()), RECORD_ATTACHMENT_CODE);
    }

    private void onVideoClick(View view) {
        presenter.trackButtonClicked("Attachment_Video_Button_Clicked");
        mBinding.actionMenu.close(false);
        startActivityForResult(CameraActivity.getVideoIntent(getContext()), RECORD_ATTACHMENT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker and camera results are handled the same way; a cancelled result or null data
        // is ignored and fileToSend keeps its previous value.
        if (requestCode == PICKFILE_REQUEST_CODE || requestCode == RECORD_ATTACHMENT_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                fileToSend = data.getData();
                requestPermissions(OPEN_GALLERY_PERMISSIONS);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateAdapter(List<Attachment> data) {
        // A null or empty list shows the empty view instead of the list; the adapter still
        // receives the value, null included.
        if (data == null || data.isEmpty()) {
            mBinding.attachmentsList.setVisibility(View.GONE);
            mBinding.emptyView.setVisibility(View.VISIBLE);
        } else {
            mBinding.attachmentsList.setVisibility(View.VISIBLE);
            mBinding.emptyView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    @Override
    public void showSnackBar(String message) {
        // Posted to the main handler; getResources inside the lambda needs the fragment to be
        // attached when it runs.
        mHandler.post(() -> {
            tryToDisplaySnackBar(message, getResources().getDimension(R.dimen.attachments_screen_bottom_snackbar_padding));
        });
    }

    private void backButtonPressed(View v) {
        navigateBack();
    }

    @Override
    public void handleAttachmentDelete(Attachment attachment) {
        presenter.deleteAttachment(attachment);
    }

    @Override
    public void handleAttachmentRetry(Attachment attachment) {
        presenter.retryAttachmentUpload(attachment);
    }

    /**
     * Reacts to the three upload actions by refreshing the presenter's data; registered only
     * between onResume and onPause.
     */
    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null ||intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                // There is no break here, so a failure shows its reason when one is given and then
                // also falls through to dataChanged.
                case "upload_failure":
                    if (intent.hasExtra("reason")) {
                        presenter.showError(intent.getStringExtra("reason"));
                    }
                case "upload_finished":
                case "upload_started":
                    presenter.dataChanged();
                    break;
            }
        }
    }

}
