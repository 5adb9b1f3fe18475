/*
 * Shows a flat list of Coupon invites, inflating a layout looked up by name in the constructor and
 * keeping its four text views in a holder stored in the row tag. Each bind writes the cash bonus
 * through CurrencyFormatter.formatCurrency, the email, an expiry line built from a string
 * resource, and the zBonus value after a currency sign.
 */
package com.lanravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravo.android.client.ui.LanravoBaseActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public final class InvitesAdapter extends BaseAdapter {
	/**
	 * Held by reference; changes by the caller show after notifyDataSetChanged.
	 */
	private List<Coupon> invites;
    private int itemLayoutId;
    private LayoutInflater inflater;
    private LanravoContext core;
	private LanravoBaseActivity activity;

    public InvitesAdapter(LanravoBaseActivity activity, List<Coupon> invites) {
        this.activity = activity;
        this.core = this.activity.getResourceResolver();
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.invites = invites;
        // The item layout is resolved by name here rather than passed in, so every row uses this
        // one layout.
        this.itemLayoutId = this.core.getLayoutId("lanravo_i10_list_item_invite");
    }

    static final class InviteViewHolder {
        TextView cashBonusView;
        TextView emailView;
        TextView expiresView;
        TextView bonusView;
    }

    public final int getCount() {
        return invites.size();
    }

    private Coupon getInvite(int position) {
        return invites.get(position);
    }

    public final Object getItem(int position) {
        return getInvite(position);
    }

    /**
     * The position doubles as id, so ids shift when invites are added or removed.
     */
    public final long getItemId(int position) {
    	return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        InviteViewHolder holder;

        if (view == null) {
            view = inflater.inflate(itemLayoutId, null);
            activity.applyFont(view);

            holder = new InviteViewHolder();
            holder.cashBonusView = (TextView)view.findViewById(core.getViewId("lanravoListItemCashBonus"));
            holder.emailView = (TextView)view.findViewById(core.getViewId("lanravoListItemInviteEmail"));
            holder.expiresView = (TextView)view.findViewById(core.getViewId("lanravoListItemInviteExpires"));
            holder.bonusView = (TextView)view.findViewById(core.getViewId("lanravoListItemBonus"));
            
    	    view.setTag(holder);
        } else {
            holder = (InviteViewHolder)view.getTag();
        }

        // setup
        final Coupon invite = getInvite(position);
    	// The pattern gives month, day and four-digit year separated by slashes, in the default
    	// time zone and locale.
    	SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        holder.cashBonusView.setText(CurrencyFormatter.formatCurrency(invite.cashBonus));
        holder.emailView.setText(invite.email);
        // A null expiration puts an empty string where the date goes, so the resource text still
        // shows without a date.
        holder.expiresView.setText(CurrencyFormatter.formatResource(activity, core.getStringId("lanravo_i10_gamers_invite_expires"), invite.expiration != null ? format.format(invite.expiration) : ""));
        holder.bonusView.setText("\u00a4" + invite.zBonus);

        return view;
    }
}
