/*
 * Shows every Channel constant as a single-choice row and checks the one whose address is stored
 * under "platform". A tap stores the tapped channel's address and finishes the host activity with
 * RESULT_OK. Rows follow Channel.values() order, which ties a clicked position back to its
 * constant.
 */
package com.application.aware.safetylink.screens.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.application.aware.safetylink.MyApp;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Lists the channels to sign in to, with the stored one checked. A pick stores that channel's
 * address as the platform and returns its name in the "tag_server_changed" extra.
 */
public class ServersFragment extends ListFragment {

    /**
     * Extra key of the result intent; callers read the picked channel's name under it.
     */
    public static final String TAG_SERVER_CHANGED = "tag_server_changed";

    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The injected preferences must be in place before onViewCreated reads them.
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> names = new ArrayList<>();
        for (Channel channel : Channel.values()) {
            names.add(channel.name);
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        // Single choice mode lets setItemChecked show one radio mark at a time.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // An unknown or missing platform shows the default channel checked.
        String current = Channel.getNameByValue(mSharedPreferences.getString("platform", null));
        getListView().setItemChecked(names.indexOf(current), true);
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        // Same order as the names list, so the position indexes the channel shown in that row.
        Channel channel = Channel.values()[position];
        // apply() writes to disk in the background, but the in-memory value is already updated
        // when the caller reads it.
        mSharedPreferences.edit().putString("platform", channel.address).apply();
        requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(TAG_SERVER_CHANGED, channel.name));
        requireActivity().finish();
    }
}
