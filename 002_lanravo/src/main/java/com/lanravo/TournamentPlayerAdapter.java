/*
 * Shows a tournament's players, one row each with the username and status text. No view holder is
 * kept, so both TextViews are looked up by name on every bind, whether the row is new or recycled.
 */
package com.lanravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravo.android.client.Analytics;

import java.util.List;

public final class TournamentPlayerAdapter extends BaseAdapter
{
    private LanravoContext session;
    private LayoutInflater inflater;
    private List<TournamentPlayer> players;

    private int layoutResId;

    public TournamentPlayerAdapter(LanravoContext session, int itemLayoutResId,
            List<TournamentPlayer> players)
    {
        this.session = session;
        inflater = (LayoutInflater) this.session.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = itemLayoutResId;
        this.players = players;
    }

    public int getCount()
    {
        return players.size();
    }

    private TournamentPlayer getItemAt(int position)
    {
        return players.get(position);
    }

    public long getItemId(int position)
    {
        // Positions double as row ids.
        return position;
    }

    public View getView(int position, View v, ViewGroup parent)
    {
        if (v == null)
        {
            v = inflater.inflate(layoutResId, null);
        }

        TournamentPlayer p = getItemAt(position);

        // A null player is logged and the row is returned untouched, so a recycled view keeps the
        // previous player's text.
        if (p != null)
        {
            if (v != null)
            {
                TextView playerName = (TextView) v.findViewById(session
                        .getViewId("lanravoListItemPlayerName"));
                TextView playerStatus = (TextView) v.findViewById(session
                        .getViewId("lanravoListItemPlayerStatus"));

                playerName.setText(p.username);
                // The wording comes from getStatusText; this adapter does no status mapping of its
                // own.
                playerStatus.setText(p.getStatusText());
            } else
            {
                Analytics.logError("LANRAVO", "TournamentStatusPlayerAdapter view was null");
            }
        } else
        {
            Analytics.logError("LANRAVO", "TournamentStatusPlayerAdapter item was null");
        }

        return v;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the TournamentPlayer at that position. Indices outside the list throw.
        return getItemAt(position);
    }
}
