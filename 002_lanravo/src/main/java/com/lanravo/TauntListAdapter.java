/*
 * Binds PointsOption entries as taunt rows, each with an icon, its text and a price that appears
 * only while the option is locked. Views are recycled through a TauntViewHolder kept in each row's
 * tag. Fonts are applied once at inflation, so reused rows keep them.
 */
package com.lanravo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.android.client.ui.LanravoBaseActivity;

import java.util.List;

public final class TauntListAdapter extends BaseAdapter
{
    private LanravoBaseActivity activity;
    private LayoutInflater inflater;
    private List<PointsOption> taunts;

    private int layoutResId;

    public TauntListAdapter(LanravoBaseActivity activity, int itemLayoutResId, List<PointsOption> taunts)
    {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        layoutResId = itemLayoutResId;
        // Held by reference; getCount and getTauntAt read this list directly.
        this.taunts = taunts;
    }

    public int getCount()
    {
        return taunts.size();
    }

    public PointsOption getTauntAt(int position)
    {
        return taunts.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    static final class TauntViewHolder
    {
        ImageView icon;
        TextView name;
        TextView price;
        View lockedOverlay;

        private TauntViewHolder()
        {
        }
    }

    public View getView(final int position, View view, ViewGroup parent)
    {
        TauntViewHolder holder;
        if (view == null)
        {
            view = inflater.inflate(layoutResId, null);

            activity.applyFont(view);

            holder = new TauntViewHolder();
            holder.icon = (ImageView) view.findViewById(activity.getResourceResolver().getViewId("lanravoListItemTauntIcon"));
            holder.name = (TextView) view.findViewById(activity.getResourceResolver().getViewId("lanravoListItemTauntText"));
            holder.price = (TextView) view.findViewById(activity.getResourceResolver().getViewId("lanravoListItemTauntPrice"));
            holder.lockedOverlay = view.findViewById(activity.getResourceResolver().getViewId("lanravoListItemTauntZ"));

            view.setTag(holder);
        } else
        {
            holder = (TauntViewHolder) view.getTag();
        }

        PointsOption taunt = getTauntAt(position);

        // Both branches set the icon, and the branch below sets the price and the overlay either
        // way. As a result, a recycled row never keeps the previous taunt's locked state.
        if (taunt.available)
        {
            holder.icon.setImageResource(activity.getResourceResolver().getDrawableId("lanravo_i4_icon_message"));
        } else
        {
            holder.icon.setImageResource(activity.getResourceResolver().getDrawableId("lanravo_i4_icon_lock"));
        }

        holder.name.setText(taunt.text);
        if (taunt.available)
        {
            // Passing null clears any price left on a recycled row, since unlocked taunts show no
            // price.
            holder.price.setText(null);
            holder.lockedOverlay.setVisibility(View.GONE);
        } else
        {
            // Locked taunts show the bare point price, so 50 becomes "50", and the overlay is
            // shown over the row.
            holder.price.setText("" + taunt.pointsPrice);
            holder.lockedOverlay.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the same PointsOption as getTauntAt. An index outside the list throws.
        return getTauntAt(position);
    }
}
