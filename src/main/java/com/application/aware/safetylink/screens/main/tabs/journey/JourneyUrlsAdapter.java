/*
 * Keeps its own list of journey forms and binds each row's description and completed mark, passing
 * a tap to the listener with that row's JourneyUrl. setJourneyUrls replaces the whole list and
 * redraws everything. setUrlCompleted changes one entry and refreshes only its row, so the
 * JourneyUrl passed there must equal one already held.
 */
package com.application.aware.safetylink.screens.main.tabs.journey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.aware.safetylink.data.models.JourneyUrl;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the journey forms by description, each marked once completed. A tap on a row goes to the
 * click listener.
 */
public class JourneyUrlsAdapter extends RecyclerView.Adapter<JourneyUrlsAdapter.ViewHolder> {

    private final JourneyUrlClickListener mListener;
    /**
     * Only the list is copied. The JourneyUrl objects stay shared with the caller, so a completed
     * flag set here is visible to the caller too.
     */
    private final List<JourneyUrl> mJourneyUrls = new ArrayList<>();

    public JourneyUrlsAdapter(JourneyUrlClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the rows; null clears them.
     */
    public void setJourneyUrls(List<JourneyUrl> journeyUrls) {
        mJourneyUrls.clear();
        if (journeyUrls != null) {
            mJourneyUrls.addAll(journeyUrls);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the journey's row; a journey not in the list (or null) changes nothing.
     */
    public void setUrlCompleted(JourneyUrl journeyUrl, boolean completed) {
        // indexOf matches by JourneyUrl.equals, but the flag is then set on the argument itself.
        // The refreshed row shows the mark only when the argument is the instance stored at that
        // position.
        int position = mJourneyUrls.indexOf(journeyUrl);
        if (position >= 0) {
            journeyUrl.setCompleted(completed);
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey_url, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JourneyUrl journeyUrl = mJourneyUrls.get(position);
        holder.description.setText(journeyUrl.getJourneyDescription());
        // GONE rather than INVISIBLE, so an unfinished form's row leaves no empty space for the
        // mark.
        holder.completed.setVisibility(journeyUrl.isCompleted() ? View.VISIBLE : View.GONE);
        // The click listener is set again on each bind because recycled holders move between
        // positions. The lambda captures the JourneyUrl of the position being bound now.
        holder.itemView.setOnClickListener(view -> mListener.onItemClicked(journeyUrl));
    }

    @Override
    public int getItemCount() {
        return mJourneyUrls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView description;
        final TextView completed;

        ViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.journey_description);
            completed = itemView.findViewById(R.id.journey_completed);
        }
    }

    public interface JourneyUrlClickListener {
        void onItemClicked(JourneyUrl journeyUrl);
    }
}
