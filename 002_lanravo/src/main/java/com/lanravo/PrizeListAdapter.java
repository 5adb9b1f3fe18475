/*
 * Shows a tournament's prize table as rows that cannot be tapped, one per Prize, each with a place
 * badge, a cash column and a points column. Rows are recycled through a PrizeViewHolder stored in
 * each view's tag, so the three child lookups happen only when a row is first inflated.
 */
package com.lanravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravo.android.client.ui.views.PlaceView;

import java.util.List;

public final class PrizeListAdapter extends BaseAdapter
{
    private LanravoContext session;
    private LayoutInflater inflater;
    private List<Prize> prizes;

    private int layoutResId;

    public PrizeListAdapter(LanravoContext session, int itemLayoutResId, Tournament tournament)
    {
        this.session = session;
        inflater = (LayoutInflater) this.session.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = itemLayoutResId;
        // Keeps the same list object the tournament holds rather than building its own.
        prizes = tournament.prizes;

        session.getTypefaceLoader().getTypeface("AVENIR_ROMAN");
    }

    public boolean isEnabled(int position)
    {
        // Every row reports itself disabled, so the list ignores taps and selection on prizes.
        return false;
    }

    public int getCount()
    {
        return prizes.size();
    }

    private Prize getItemAt(int position)
    {
        return prizes.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    static final class PrizeViewHolder
    {
        PlaceView place;
        TextView cashText;
        TextView pointsText;

        private PrizeViewHolder()
        {
        }
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        PrizeViewHolder holder;
        if (view == null)
        {
            view = inflater.inflate(layoutResId, null);

            holder = new PrizeViewHolder();
            holder.place = (PlaceView) view.findViewById(session
                    .getViewId("lanravoListItemPrizePlace"));
            holder.cashText = (TextView) view
                    .findViewById(session.getViewId("lanravoListItemPrizeCash"));
            holder.pointsText = (TextView) view.findViewById(session
                    .getViewId("lanravoListItemPrizePoints"));

            view.setTag(holder);
        } else
        {
            holder = (PrizeViewHolder) view.getTag();
        }

        Context context = view.getContext();
        Prize prize = getItemAt(position);
        holder.place.setMaxIconPlace(3);
        // Places are one-based: row 0 shows place 1 and row 4 shows place 5.
        holder.place.setPlace(position + 1);

        // A zero or negative amount shows the shared placeholder string instead of a formatted
        // cash value. The points column below follows the same rule.
        if (prize.amount > 0)
        {
            holder.cashText.setText(CurrencyFormatter.formatCurrency(prize.amount));
        } else {
            holder.cashText.setText(view.getResources().getString(session.getStringId("lanravo_i10_prize_placeholder")));
        }

        if (prize.points > 0)
        {
            // For example, 250 points is shown as "¤250".
            holder.pointsText.setText("¤" + prize.points);
        } else {
            holder.pointsText.setText(view.getResources().getString(session.getStringId("lanravo_i10_prize_placeholder")));
        }

        // The drawable name comes from the row's parity: position 5 gives
        // "lanravo_i10_bg_list_child_1".
        view.setBackgroundDrawable(context.getResources().getDrawable(session.getDrawableId("lanravo_i10_bg_list_child_" + (position % 2))));
        return view;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the Prize at that position. An index outside 0 to getCount()-1 throws from the
        // list.
        return getItemAt(position);
    }
}
