/*
 * Shows escalation contact groups from an EscalationsGetResponse payload as expandable groups with
 * three child row types, chosen per contact. Free-form rows write edits straight into their
 * EscalationContact through text watchers. All picklist rows share one spinner adapter of user
 * names; picking a user copies that user's name and phone into every picklist contact, then
 * notifies so all rows redraw. The selected user is not stored separately: getSelectedUserPosition
 * works it out each time by matching the first picklist contact against the users. Callers read
 * the edited contacts back through getContactItems.
 */
package com.application.aware.safetylink.screens.preferences.escalation;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.application.aware.safetylink.data.models.EscalationContact;
import com.application.aware.safetylink.data.rest.escalations.EscalationContactGroup;
import com.application.aware.safetylink.data.rest.escalations.EscalationUser;
import com.application.aware.safetylink.data.rest.escalations.EscalationsGetResponse;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact groups as expandable groups, their contacts as children. A free-form contact is edited
 * in place; a picklist contact takes the name and phone of the user chosen in its spinner (one
 * choice for all picklist contacts); asset and locked contacts are shown read-only.
 */
public class EscalationsAdapter extends BaseExpandableListAdapter {

    /**
     * View type ids; they must stay within 0 to getChildTypeCount() - 1 so that recycling hands
     * each type back its own layout.
     */
    private static final int CHILD_FREE_FORM = 0;
    private static final int CHILD_PICKLIST = 1;
    private static final int CHILD_FIXED = 2;

    private final LayoutInflater mInflater;
    private final List<EscalationContactGroup> mContactItems;
    private final List<EscalationUser> mUserItems;
    /**
     * Only chooses which hints the free-form fields show.
     */
    private final boolean mIsFromPreference;
    /**
     * Spinner entries: a prompt, then the user names in getUserItems order.
     */
    private final ArrayAdapter<String> mUserNames;
    private final String mUserPrompt;

    public EscalationsAdapter(Context context, EscalationsGetResponse.EscalationsGetResponsePayload payload,
                              boolean isFromPreference) {
        mInflater = LayoutInflater.from(context);
        // Shallow copies: adding or removing groups or users here leaves the payload's lists
        // alone, but the contacts edited are the same objects the payload holds.
        mContactItems = new ArrayList<>(payload.getEmergencyContacts());
        mUserItems = new ArrayList<>(payload.getUsers());
        mIsFromPreference = isFromPreference;
        mUserNames = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<>());
        mUserNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mUserPrompt = context.getString(R.string.escalation_select_user);
        // Fills the spinner entries before any row is drawn.
        refreshUserNames();
    }

    /**
     * The groups shown, edited in place; change them then call notifyDataSetChanged.
     */
    public List<EscalationContactGroup> getContactItems() {
        return mContactItems;
    }

    /**
     * The users a picklist contact can be set to; change them then call notifyDataSetChanged.
     */
    public List<EscalationUser> getUserItems() {
        return mUserItems;
    }

    /**
     * Index in getUserItems of the user the picklist contacts hold (same name and phone), or
     * AdapterView.INVALID_POSITION when none is chosen.
     */
    public int getSelectedUserPosition() {
        for (EscalationContactGroup group : mContactItems) {
            for (EscalationContact contact : group.getEmergencyContacts()) {
                if (contact.isPicklist()) {
                    for (int i = 0; i < mUserItems.size(); i++) {
                        EscalationUser user = mUserItems.get(i);
                        // Example: with users [A/111, B/222], a picklist contact named B with
                        // phone 222 gives 1, shown as spinner entry 2; an empty name or no match
                        // gives INVALID_POSITION (-1), which the spinner shows as the prompt.
                        if (!TextUtils.isEmpty(contact.getName())
                                && TextUtils.equals(user.getName(), contact.getName())
                                && TextUtils.equals(user.getPhone(), contact.getPhone())) {
                            return i;
                        }
                    }
                    // Returns after the first picklist contact whether it matched or not, so later
                    // picklist contacts are never consulted.
                    return AdapterView.INVALID_POSITION;
                }
            }
        }
        // Also the result when no contact is a picklist.
        return AdapterView.INVALID_POSITION;
    }

    @Override
    public void notifyDataSetChanged() {
        // The spinner entries are rebuilt first, so rows redrawn after the super call see the
        // current user names.
        refreshUserNames();
        super.notifyDataSetChanged();
    }

    private void refreshUserNames() {
        // ArrayAdapter by default notifies its spinners on each clear and add.
        mUserNames.clear();
        mUserNames.add(mUserPrompt);
        for (EscalationUser user : mUserItems) {
            mUserNames.add(user.getName());
        }
    }

    private void selectUser(int position) {
        // getChildView sets the selection on every rebind, and the spinner may report back the
        // position already held; returning here keeps that from writing and notifying again in a
        // loop.
        if (position == getSelectedUserPosition()) {
            return;
        }
        // Position -1 comes from the prompt entry and clears every picklist contact to an empty
        // name and phone.
        EscalationUser user = position == AdapterView.INVALID_POSITION ? null : mUserItems.get(position);
        for (EscalationContactGroup group : mContactItems) {
            for (EscalationContact contact : group.getEmergencyContacts()) {
                if (contact.isPicklist()) {
                    contact.setName(user == null ? "" : user.getName());
                    contact.setPhone(user == null ? "" : user.getPhone());
                }
            }
        }
        // Redraws every row, so all picklist spinners and phone texts show the new user.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mContactItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mContactItems.get(groupPosition).getEmergencyContacts().size();
    }

    @Override
    public EscalationContactGroup getGroup(int groupPosition) {
        return mContactItems.get(groupPosition);
    }

    @Override
    public EscalationContact getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getEmergencyContacts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the lists are edited, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public int getChildTypeCount() {
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        EscalationContact contact = getChild(groupPosition, childPosition);
        // Checked first, so a picklist contact that is also an asset or locked still gets a
        // spinner.
        if (contact.isPicklist()) {
            return CHILD_PICKLIST;
        }
        return contact.isAsset() || contact.isLocked() ? CHILD_FIXED : CHILD_FREE_FORM;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_escalation_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_name)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        EscalationContact contact = getChild(groupPosition, childPosition);
        // A given convertView was made for this same type, so its tag and views match the case
        // chosen.
        switch (getChildType(groupPosition, childPosition)) {
            case CHILD_FREE_FORM:
                FreeFormHolder freeForm;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_escalation_contact_edit, parent, false);
                    freeForm = new FreeFormHolder(convertView);
                    convertView.setTag(freeForm);
                } else {
                    freeForm = (FreeFormHolder) convertView.getTag();
                }
                freeForm.bind(contact);
                break;
            // On each bind the spinner is set to the derived user plus one for the prompt, without
            // animation, and the phone text follows the contact.
            case CHILD_PICKLIST:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_escalation_contact_picklist, parent, false);
                    Spinner users = convertView.findViewById(R.id.contact_user);
                    // All picklist spinners share one adapter, so refreshUserNames updates them
                    // together.
                    users.setAdapter(mUserNames);
                    // Set only when the row is inflated; a recycled row keeps it, which is enough
                    // because selectUser acts on every picklist contact anyway.
                    users.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // Entry 0 is the prompt.
                            selectUser(position - 1);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            //Do nothing
                        }
                    });
                }
                ((Spinner) convertView.findViewById(R.id.contact_user))
                        .setSelection(getSelectedUserPosition() + 1, false);
                ((TextView) convertView.findViewById(R.id.contact_phone)).setText(contact.getPhone());
                break;
            default:
                // Asset and locked contacts, shown as plain text that cannot be changed here.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_escalation_contact_fixed, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.contact_name)).setText(contact.getName());
                ((TextView) convertView.findViewById(R.id.contact_phone)).setText(contact.getPhone());
        }
        return convertView;
    }

    /**
     * The name and phone fields of a free-form row. Its watchers write into whichever contact the
     * row shows now, so a recycled row edits its new contact.
     */
    private class FreeFormHolder {
        private final EditText mName;
        private final EditText mPhone;
        /**
         * Replaced by bind on each reuse; the watchers read it at the moment of each edit.
         */
        private EscalationContact mContact;

        FreeFormHolder(View row) {
            mName = row.findViewById(R.id.contact_name);
            mPhone = row.findViewById(R.id.contact_phone);
            // In the auth chain the hints say the fields must be filled before moving on.
            mName.setHint(mIsFromPreference ? R.string.escalation_name_hint : R.string.escalation_name_required_hint);
            mPhone.setHint(mIsFromPreference ? R.string.escalation_phone_hint : R.string.escalation_phone_required_hint);
            mName.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Trims on write: typing " Ann " stores "Ann" while the field keeps the
                    // spaces.
                    mContact.setName(editable.toString().trim());
                }
            });
            mPhone.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    mContact.setPhone(editable.toString().trim());
                }
            });
        }

        void bind(EscalationContact contact) {
            // Set before the texts, whose watchers then write the contact's own values back.
            mContact = contact;
            // Because of the write-back, binding a contact named " Bo " already stores "Bo" in the
            // contact.
            mName.setText(contact.getName());
            mPhone.setText(contact.getPhone());
        }
    }

    /**
     * Leaves afterTextChanged abstract, so each watcher above supplies only that method.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            //Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //Do nothing
        }
    }
}
