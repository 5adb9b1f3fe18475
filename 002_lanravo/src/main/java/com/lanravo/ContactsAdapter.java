/*
 * Shows a list of PlayerInfo contacts as checkable rows and tracks which ones are picked. The
 * selection lives in a HashSet, so membership follows PlayerInfo's equals and hashCode. Ticking a
 * checkbox, or tapping the row, adds or removes that contact and tells the SelectionListener
 * whether any remain selected. It then calls notifyDataSetChanged so the visible rows rebind.
 * Rebinding greys out each row's action button while a selection exists and colours the selected
 * rows. Row views are reused, with their child views cached in a ViewHolder kept as the view's
 * tag.
 */
package com.lanravo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanravo.android.client.ui.GamersEmailActivity;
import com.lanravo.android.client.ui.GamersInviteActivity;
import com.lanravo.android.client.ui.LanravoBaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ContactsAdapter extends BaseAdapter {
    private LanravoBaseActivity activity;
    private LanravoContext context;
    private LayoutInflater inflater;
    private List<PlayerInfo> contacts;
    /**
     * Holds contact objects rather than positions, so it outlives view recycling and scrolling.
     */
    private Set<PlayerInfo> selected = new HashSet();
    private SelectionListener listener;
    private int itemLayout;

    public ContactsAdapter(LanravoBaseActivity lanravoBaseActivity, List<PlayerInfo> list) {
        this.activity = lanravoBaseActivity;
        this.context = this.activity.getResourceResolver();
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contacts = list;
        // Resolved by name once and used for every inflated row.
        this.itemLayout = this.context.getLayoutId("lanravo_i10_list_item_contact");
    }

    public final void setSelectionListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    public final int getCount() {
        return this.contacts.size();
    }

    private PlayerInfo getContact(int i) {
        return this.contacts.get(i);
    }

    /**
     * The id is just the position, so row 4 has id 4.
     */
    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Only a new view is inflated, styled with the activity font and given a ViewHolder. A
        // recycled view already has both, and everything below rebinds it to this position.
        if (view == null) {
            view = this.inflater.inflate(this.itemLayout, null);
            this.activity.applyFont(view);
            ViewHolder viewHolder = new ViewHolder((byte) 0);
            viewHolder.checkBox = (CheckBox) view.findViewById(this.context.getViewId("lanravoListItemContactCheckbox"));
            viewHolder.email = (TextView) view.findViewById(this.context.getViewId("lanravoListItemContactEmail"));
            viewHolder.name = (TextView) view.findViewById(this.context.getViewId("lanravoListItemContactName"));
            viewHolder.action = (Button) view.findViewById(this.context.getViewId("lanravoListItemContactAction"));
            view.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        final PlayerInfo contact = getContact(i);
        // The tag is set before setChecked because the listener left from the view's previous
        // binding fires on a state change and reads this tag. The new checked state mirrors this
        // contact's membership, so its add or remove leaves the set unchanged.
        holder.checkBox.setTag(contact);
        holder.checkBox.setChecked(this.selected.contains(contact));
        // Replaces the previous binding's listener. It reads the contact from the tag instead of
        // holding it.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PlayerInfo playerInfo = (PlayerInfo) compoundButton.getTag();
                if (isChecked) {
                    selected.add(playerInfo);
                } else {
                    selected.remove(playerInfo);
                }
                // The listener hears every change: onItemsSelected while one or more remain, and
                // onNoneSelected once the set is empty. For example, unticking the second of two
                // picks gives onItemsSelected, and unticking the last gives onNoneSelected.
                if (selected.size() <= 0) {
                    if (listener != null) {
                        listener.onNoneSelected();
                    }
                } else if (listener != null) {
                    listener.onItemsSelected();
                }
                notifyDataSetChanged();
            }
        });
        // contact.email fills the email field and is hidden when empty.
        if (contact.email == null || contact.email.length() == 0) {
            holder.email.setVisibility(View.GONE);
        } else {
            holder.email.setVisibility(View.VISIBLE);
            holder.email.setText(contact.email);
        }
        if (contact.name == null || contact.name.length() == 0) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setText(contact.name);
            holder.name.setVisibility(View.VISIBLE);
        }
        // The per-row email action can be used only while nothing is selected.
        if (isAnySelected()) {
            holder.action.setEnabled(false);
        } else {
            holder.action.setEnabled(true);
        }
        holder.action.setOnClickListener(new android.view.View.OnClickListener() {

            // Opens the email screen for this one contact, passing its address as the emailAddr
            // extra.
            public final void onClick(View view) {
                Intent intent;
                (intent = new Intent(activity, GamersEmailActivity.class)).putExtra("emailAddr", contact.email);
                activity.startActivity(intent);
            }
        });
        // Selected rows get one fixed colour; the others alternate between two drawables by
        // position parity.
        if (this.selected.contains(contact)) {
            view.setBackgroundColor(1716871105);
        } else {
            // Position 3 gives 3 % 2 == 1, which selects the drawable named
            // lanravo_i10_bg_list_child_1.
            view.setBackgroundDrawable(view.getResources().getDrawable(this.context.getDrawableId("lanravo_i10_bg_list_child_" + (i % 2))));
        }
        view.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                // Tapping anywhere on the row flips the checkbox, which runs the checked-change
                // listener above.
                holder.checkBox.setChecked(holder.checkBox.isChecked() ^ true);
            }
        });
        return view;
    }

    public final boolean isAnySelected() {
        if (this.selected.size() > 0) {
            return true;
        }
        return false;
    }

    public final int getSelectedCount() {
        return this.selected.size();
    }

    /**
     * Returns a new list, so callers can change it without touching the selection. Its order
     * follows the HashSet, not the display order.
     */
    public final List<PlayerInfo> getSelectedContacts() {
        return new ArrayList(this.selected);
    }

    /**
     * Unlike a checkbox change, this calls onNoneSelected even when nothing was selected.
     */
    public final void clearSelection() {
        this.selected.clear();
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onNoneSelected();
        }
    }

    public final Object getItem(int i) {
        return getContact(i);
    }

    /**
     * Drives the invite screen from the selection: it sets the invite button text with the count
     * and opens or closes the contacts section.
     */
    public static class SelectionListener {
        public final GamersInviteActivity activity;

        /**
         * The count comes from the activity's adapter, so 3 picks fill "3" into the string
         * resource. toggleContacts runs only when isExpanded is false.
         */
        public void onItemsSelected() {
            GamersInviteActivity.getInviteButton(this.activity).setText(CurrencyFormatter.formatResource(this.activity, this.activity.getResourceResolver().getStringId("lanravo_i10_gamers_invite_invite_selected"), new Object[]{String.valueOf(GamersInviteActivity.getAdapter(this.activity).getSelectedCount())}));
            if (!GamersInviteActivity.isExpanded(this.activity)) {
                GamersInviteActivity.toggleContacts(this.activity);
            }
        }

        /**
         * Toggles only when isExpanded is true, so the section ends up closed.
         */
        public void onNoneSelected() {
            if (GamersInviteActivity.isExpanded(this.activity)) {
                GamersInviteActivity.toggleContacts(this.activity);
            }
        }

        public SelectionListener(GamersInviteActivity gamersInviteActivity) {
            this.activity = gamersInviteActivity;
        }
    }

    /**
     * Child views of one row, found once at inflate time and kept in the row's tag.
     */
    static final class ViewHolder {
        CheckBox checkBox;
        TextView email;
        TextView name;
        Button action;

        private ViewHolder() {
        }

        ViewHolder(byte b) {
            this();
        }
    }
}
