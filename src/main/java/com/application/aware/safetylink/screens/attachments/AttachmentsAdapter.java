/*
 * Shows each attachment as a row with its name, an upload status text, a retry button visible only
 * for failed uploads and a delete button. Clicks on either button go to the
 * AttachmentActionListener with that row's attachment. setData swaps the whole list and redraws
 * every row.
 */
package com.application.aware.safetylink.screens.attachments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.aware.safetylink.data.models.Attachment;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of attachments: name, upload state, a retry button when the upload failed and a delete
 * button, both handed to the listener.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.ViewHolder> {

    private final Context context;
    private final AttachmentActionListener listener;
    /**
     * Starts empty, so getItemCount is 0 until setData is called.
     */
    private List<Attachment> data = new ArrayList<>();

    public AttachmentsAdapter(Context context, AttachmentActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list shows no rows.
     */
    public void setData(List<Attachment> data) {
        // The list is kept by reference, not copied, so the caller must not change it afterwards;
        // the presenter hands over a fresh copy each time.
        this.data = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Attachment attachment = data.get(position);
        holder.name.setText(attachment.getName());
        // Any status other than UPLOADED or FAILED shows the uploading text.
        switch (attachment.getStatus()) {
            case UPLOADED:
                holder.status.setText(R.string.attachment_status_uploaded);
                break;
            case FAILED:
                holder.status.setText(R.string.attachment_status_failed);
                break;
            default:
                holder.status.setText(R.string.attachment_status_uploading);
                break;
        }
        // Visibility is set on every bind because rows are recycled: a row last bound to a failed
        // upload would otherwise keep its retry button when reused.
        holder.retry.setVisibility(attachment.getStatus() == Attachment.Status.FAILED ? View.VISIBLE : View.GONE);
        // Click listeners are replaced on each bind so they capture this position's attachment
        // rather than one the recycled row showed before.
        holder.retry.setOnClickListener(v -> listener.handleAttachmentRetry(attachment));
        holder.delete.setOnClickListener(v -> listener.handleAttachmentDelete(attachment));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;
        final View retry;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.attachment_name);
            status = itemView.findViewById(R.id.attachment_status);
            retry = itemView.findViewById(R.id.attachment_retry);
            delete = itemView.findViewById(R.id.attachment_delete);
        }
    }
}
