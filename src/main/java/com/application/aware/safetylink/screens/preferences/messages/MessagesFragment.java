/*
 * Lists the stored MessageRecord rows, newest first, in a RecyclerView, with an empty-state text
 * when there are none. The list is read from storage again on every resume and after
 * deleteMessages. mEmptyText doubles as the sign that a view exists: onCreateView sets it and
 * onDestroyView clears it, so loadMessages does nothing in between. The adapter keeps its own copy
 * of the records, and tapping an unread row calls markRead on that record and rebinds the row,
 * switching its sender from bold to normal.
 */
package com.application.aware.safetylink.screens.preferences.messages;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.aware.safetylink.data.models.MessageRecord;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitoring-center operators' messages, newest first. Unread ones are shown in bold; a tap
 * marks a message read.
 */
public class MessagesFragment extends BaseFragment {

    /**
     * Created with the fragment and kept across view recreations; each onCreateView attaches it to
     * the new RecyclerView.
     */
    private final MessagesAdapter mAdapter = new MessagesAdapter();
    private TextView mEmptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_messages, container, false);
        final RecyclerView list = view.findViewById(R.id.messages_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(mAdapter);
        mEmptyText = view.findViewById(R.id.empty_text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Messages that arrived while the screen was away are shown on return.
        loadMessages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEmptyText = null;
    }

    /**
     * Reads the stored messages again; does nothing while there is no view.
     */
    public void loadMessages() {
        // Covers calls that arrive before onCreateView or after onDestroyView, when there are no
        // widgets to update.
        if (mEmptyText == null) {
            return;
        }
        // The whole table is read on the calling thread each time, ordered by received_time
        // descending.
        final List<MessageRecord> messages = MessageRecord.listAll(MessageRecord.class, "received_time DESC");
        mAdapter.setMessages(messages);
        // The empty text shows only when no record exists; the list stays in place either way.
        mEmptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes every stored message and shows the empty list.
     */
    public void deleteMessages() {
        // Deletes all rows from storage, then reloads so the adapter and empty text show the empty
        // table. With no view, only the delete takes effect.
        MessageRecord.deleteAll(MessageRecord.class);
        loadMessages();
    }

    private class MessagesAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        private final List<MessageRecord> mMessages = new ArrayList<>();

        void setMessages(List<MessageRecord> messages) {
            // The adapter copies the records rather than holding the caller's list;
            // notifyDataSetChanged then rebinds every row.
            mMessages.clear();
            mMessages.addAll(messages);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            final MessageRecord message = mMessages.get(position);
            final String sender = message.getSender();
            // A null or empty sender falls back to a placeholder string.
            holder.sender.setText(sender == null || sender.isEmpty() ? getString(R.string.message_unknown_sender) : sender);
            holder.sender.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            holder.time.setText(DateUtils.formatDateTime(holder.itemView.getContext(), message.getReceivedTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            holder.text.setText(message.getMessage());
            holder.itemView.setOnClickListener(v -> {
                // Only an unread message reacts. After markRead, notifyItemChanged rebinds the row
                // at its current adapter position, where isRead picks the typeface again.
                if (!message.isRead()) {
                    message.markRead();
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView sender;
        final TextView time;
        final TextView text;

        MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.message_sender);
            time = itemView.findViewById(R.id.message_time);
            text = itemView.findViewById(R.id.message_text);
        }
    }
}
