/*
 * Holds one list of attachments for the app's lifetime and uploads them, so work continues while
 * no view is bound. sendFile copies the content on a single background thread into a fresh cache
 * folder, then hops to the main thread to add the Attachment and start its upload, whose Call is
 * kept so remove can cancel it. Status changes go out as package-restricted broadcasts rather than
 * view calls. The bound view, set by bind and cleared by unbind, only receives list snapshots
 * through dataChanged and error texts through showError; with no view both do nothing.
 */
package com.application.aware.safetylink.screens.attachments;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.analytics.Events;
import com.application.aware.safetylink.data.models.Attachment;
import com.application.aware.safetylink.data.repository.AttachmentsRepository;
import com.lanneza.android.lanneza.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Call;
import timber.log.Timber;

/**
 * Sends the user's files and keeps the list of this session's uploads, so uploads go on while
 * the screen is closed. A file is first copied into the app's cache (off the main thread), then
 * posted through AttachmentsRepository. Each change of an upload is announced with the
 * app-internal broadcasts "upload_started", "upload_finished" and "upload_failure" (extra
 * "reason"), on which the screen calls dataChanged.
 */
@Singleton
public class AttachmentsPresenter {

    private static final String TAG = "AttachmentsPresenter";
    /**
     * Broadcast actions that receivers must match exactly; only the failure action may carry
     * EXTRA_REASON.
     */
    static final String UPLOAD_STARTED = "upload_started";
    static final String UPLOAD_FINISHED = "upload_finished";
    static final String UPLOAD_FAILURE = "upload_failure";
    static final String EXTRA_REASON = "reason";

    private final Context context;
    private final AttachmentsRepository repository;
    private final Analytics analytics;
    /**
     * Copy-on-write lets deleteUploaded remove items while looping, since the loop walks a
     * snapshot, and lets dataChanged copy the list from any thread.
     */
    private final List<Attachment> attachments = new CopyOnWriteArrayList<>();
    /**
     * Holds an entry only while an upload runs: it is added in upload and dropped in finished or
     * remove.
     */
    private final Map<Attachment, Call<?>> calls = new ConcurrentHashMap<>();
    /**
     * One thread, so copies run one at a time in the order sendFile was called.
     */
    private final ExecutorService copier = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that any thread sees the latest bind or unbind; readers copy it to a local
     * first, so an unbind between the null check and the call cannot cause a NullPointerException.
     */
    private volatile AttachmentsView view;

    @Inject
    public AttachmentsPresenter(Application context, AttachmentsRepository repository, Analytics analytics) {
        this.context = context;
        this.repository = repository;
        this.analytics = analytics;
    }

    public void bind(AttachmentsView view) {
        this.view = view;
    }

    public void unbind() {
        view = null;
    }

    /**
     * Shows the current list.
     */
    public void init() {
        dataChanged();
    }

    public void dataChanged() {
        AttachmentsView v = view;
        if (v != null) {
            // Passes a new copy so the adapter's list does not change under it when this list is
            // later modified.
            v.updateAdapter(new ArrayList<>(attachments));
        }
    }

    public void showError(String reason) {
        AttachmentsView v = view;
        if (v != null) {
            v.showSnackBar(reason);
        }
    }

    public void trackButtonClicked(String buttonName) {
        analytics.trackEvent(Events.buttonClicked(buttonName));
    }

    /**
     * Copies the file behind the Uri and uploads the copy.
     */
    public void sendFile(Uri uri) {
        if (uri == null) {
            return;
        }
        // Reading from the content resolver can block, so the copy runs off the main thread.
        copier.execute(() -> {
            try {
                Attachment attachment = copy(uri);
                // Posted so the list is extended and the upload started on the main thread, as
                // upload requires.
                mainHandler.post(() -> {
                    attachments.add(attachment);
                    upload(attachment);
                });
            } catch (IOException | RuntimeException e) {
                Timber.tag(TAG).e(e, "Cannot read %s", uri);
                // Sent from the copier thread; no attachment is added for a file that could not be
                // read.
                broadcast(UPLOAD_FAILURE, context.getString(R.string.attachment_read_error));
            }
        });
    }

    public void retryAttachmentUpload(Attachment attachment) {
        // Only a FAILED attachment still in the list is retried. A second tap finds it UPLOADING,
        // because upload sets that status at once, so it cannot start two uploads.
        if (attachment.getStatus() == Attachment.Status.FAILED && attachments.contains(attachment)) {
            upload(attachment);
        }
    }

    /**
     * Stops the attachment's upload, if running, and forgets it.
     */
    public void deleteAttachment(Attachment attachment) {
        remove(attachment);
        dataChanged();
    }

    /**
     * Forgets the attachments that have been sent.
     */
    public void deleteUploaded() {
        for (Attachment attachment : attachments) {
            if (attachment.getStatus() == Attachment.Status.UPLOADED) {
                remove(attachment);
            }
        }
    }

    private void remove(Attachment attachment) {
        // Removed from the list before cancelling, so that when the cancelled call reports,
        // finished no longer finds it and broadcasts nothing.
        attachments.remove(attachment);
        Call<?> call = calls.remove(attachment);
        if (call != null) {
            call.cancel();
        }
        File file = attachment.getFile();
        file.delete();
        // Removing the folder works because copy puts exactly one file in each folder.
        file.getParentFile().delete();
    }

    /**
     * Runs on the main thread, where the repository's callbacks arrive too.
     */
    private void upload(Attachment attachment) {
        // The status is set before broadcasting, so a receiver that reloads the list already sees
        // UPLOADING.
        attachment.setStatus(Attachment.Status.UPLOADING);
        broadcast(UPLOAD_STARTED, null);
        try {
            calls.put(attachment, repository.sendAttachment(attachment.getFile(), attachment.getMimeType(),
                    new AttachmentsRepository.Listener() {
                        @Override
                        public void onSuccess(String id) {
                            finished(attachment, Attachment.Status.UPLOADED, UPLOAD_FINISHED, null);
                        }

                        @Override
                        public void onFailure(String message) {
                            finished(attachment, Attachment.Status.FAILED, UPLOAD_FAILURE, message);
                        }
                    }));
        } catch (InstantiationException e) {
            finished(attachment, Attachment.Status.FAILED, UPLOAD_FAILURE, e.getMessage());
        }
    }

    private void finished(Attachment attachment, Attachment.Status status, String action, String reason) {
        calls.remove(attachment);
        // A deleted attachment's cancelled upload reports nothing.
        if (attachments.contains(attachment)) {
            attachment.setStatus(status);
            broadcast(action, reason);
        }
    }

    private void broadcast(String action, String reason) {
        // setPackage limits delivery to receivers inside this app.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (reason != null) {
            intent.putExtra(EXTRA_REASON, reason);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Copies the content into a folder of its own under the cache, keeping its display name.
     */
    private Attachment copy(Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        // Try-with-resources closes the cursor and skips a null one; a null or empty cursor leaves
        // name null.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null || name.isEmpty()) {
            // Falls back to the last path segment reduced to its final component, e.g.
            // "docs/report.pdf" becomes "report.pdf", or "attachment" when there is no segment.
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "attachment";
        }
        String mimeType = resolver.getType(uri);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        }
        // A folder per copy, named by System.nanoTime, keeps two files with the same display name
        // from overwriting each other; mkdirs returns false also when the folder already exists,
        // which aborts the copy.
        File folder = new File(context.getCacheDir(), "uploads/" + System.nanoTime());
        if (!folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, name);
        // Both streams are closed even when the copy fails; openInputStream may return null, which
        // is checked inside the block.
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("No content at " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return new Attachment(file, mimeType != null ? mimeType : "application/octet-stream");
    }
}
