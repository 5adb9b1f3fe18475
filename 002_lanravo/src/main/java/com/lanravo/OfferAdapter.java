/*
 * Gives a list widget one text row per Wager, each showing the wager's formatted amount. Rows are
 * inflated only when no recycled view is offered, get the activity's font, and keep their label in
 * a holder stored as the view tag. The device orientation is read on every bind and passed to
 * formatAmount as a landscape flag.
 */
package com.lanravo;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravo.android.client.ui.LanravoBaseActivity;

import java.util.List;

public final class OfferAdapter extends BaseAdapter
{
    private LanravoBaseActivity activity;
    private LayoutInflater     inflater;
    private int                itemLayoutResId;
    private List<Wager>        items;

    static final class ViewHolder
    {
        TextView label;

        private ViewHolder()
        {
        }

    }


    public OfferAdapter(LanravoBaseActivity activity, int itemLayoutResId, List<Wager> items)
    {
        this.activity = activity;
        this.itemLayoutResId = itemLayoutResId;
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Wager getEntry(int position)
    {
        return items.get(position);
    }

    public final Object getItem(int position)
    {
        return getEntry(position);
    }

    public final long getItemId(int position)
    {
        // Row ids are the wager ids rather than list positions.
        return getEntry(position).id;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder;
        // Inflate and build the holder only when there is no recycled row; otherwise reuse the
        // holder from the tag.
        if (convertView == null)
        {
            view = inflater.inflate(itemLayoutResId, null);
            activity.applyFont(view);
            holder = new ViewHolder();
            holder.label = (TextView)view.findViewById(activity.getResourceResolver().getViewId("lanravoText1"));
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }
        Wager offer = getEntry(position);
        TextView textView = holder.label;
        // Orientation is read on every bind from the row's current resources, so rows bound after
        // a rotation use the format for the new orientation.
        int orientation = view.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
        textView.setText(offer.formatAmount(isLandscape));
        return view;
    }
}
