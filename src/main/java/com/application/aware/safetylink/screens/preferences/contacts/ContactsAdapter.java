/*
 * Binds a list of ClickablePreferenceViewModel items to rows inflated from item_contact_info, one
 * row per item in list order. Binding sets the title and value texts. Only WEBSITE items also get
 * a click listener, which starts an ACTION_VIEW intent for the item's extra.
 */
package com.application.aware.safetylink.screens.preferences.contacts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.aware.safetylink.screens.preferences.ClickablePreferenceViewModel;
import com.lanneza.android.lanneza.R;

import java.util.List;

import timber.log.Timber;

/**
 * Contact info rows: a title over its value. A WEBSITE row opens its extra (the URL) in a browser;
 * rows without a type are not clickable.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ClickablePreferenceViewModel> mItems;

    /**
     * context may be the application context: the browser is started in a new task.
     */
    public ContactsAdapter(Context context, List<ClickablePreferenceViewModel> items) {
        mContext = context;
        mItems = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ClickablePreferenceViewModel item = mItems.get(position);
        holder.title.setText(item.getTitle());
        holder.value.setText(item.getValue());
        if (item.getType() == ClickablePreferenceViewModel.ContactInfoType.WEBSITE) {
            holder.itemView.setOnClickListener(v -> openWebsite(item.getExtra()));
        } else {
            // Rows are recycled, so a row that once showed a website must lose its listener.
            // setOnClickListener(null) does not undo the clickable flag that the earlier listener
            // set, so setClickable(false) follows.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    private void openWebsite(String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // activity.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // With no app to handle the URL, the tap only logs a warning.
            Timber.w(e, "No browser for %s", url);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.contact_title);
            value = itemView.findViewById(R.id.contact_value);
        }
    }
}
