/*
 * Shows a list of comment strings as checkable rows and tracks which one is chosen. Row clicks go
 * through choose, which toggles between a comment and the "none" text. removeComment and
 * addComment edit the list and keep the choice consistent. The list is held, not copied, so its
 * owner sees every edit, and getChosenComment reports the pick.
 */
package com.application.aware.safetylink.screens.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.android.lanneza.R;

import java.util.List;

/**
 * Single-choice list of comments. Tapping a comment chooses it, tapping the chosen one again
 * chooses none (the "none" string). The list is the presenter's, edited in place.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    private final List<String> comments;
    private final String noComment;
    private String chosenComment;

    public CommentsAdapter(List<String> comments, Context context, String chosenComment) {
        this.comments = comments;
        this.noComment = context.getString(R.string.none);
        // A null choice becomes the "none" text, so the "none" row starts checked and
        // getChosenComment returns that text instead of null.
        this.chosenComment = chosenComment != null ? chosenComment : noComment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckedTextView view = (CheckedTextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The position is read at click time, not bind time, because rows shift after removals;
        // NO_POSITION is dropped in choose.
        view.setOnClickListener(v -> choose(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String comment = comments.get(position);
        holder.text.setText(comment);
        holder.text.setChecked(comment.equals(chosenComment));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    private void choose(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String comment = comments.get(position);
        // For example, with "Late" chosen, tapping "Late" chooses none and tapping "Early" chooses
        // "Early"; every row is rebound so the old check clears.
        chosenComment = comment.equals(chosenComment) ? noComment : comment;
        notifyDataSetChanged();
    }

    /**
     * Removing the chosen comment chooses none.
     */
    public void removeComment(int position) {
        if (position < 0 || position >= comments.size()) {
            return;
        }
        // remove(int) returns the removed string, so a removed chosen comment resets the choice
        // rather than staying chosen while gone.
        if (comments.remove(position).equals(chosenComment)) {
            chosenComment = noComment;
        }
        notifyItemRemoved(position);
    }

    public boolean commentExists(String comment) {
        return comments.contains(comment);
    }

    /**
     * Adds the comment at the end and chooses it.
     */
    public void addComment(String comment) {
        // A duplicate is accepted here; commentExists tests membership with equals.
        comments.add(comment);
        chosenComment = comment;
        notifyDataSetChanged();
    }

    public String getChosenComment() {
        return chosenComment;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        ViewHolder(CheckedTextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
