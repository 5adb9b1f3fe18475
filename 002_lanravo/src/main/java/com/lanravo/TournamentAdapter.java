/*
 * Lists tournaments with their prize, player count, time and entry fee. A tap on a row's compete
 * button, or a call to selectPosition, leads into enterTournament. That method checks the user's
 * cash balance and then the points balance against the entry costs, and shows a funds dialog when
 * one is short. Otherwise it starts a status-sync screen for synchronous tournaments or asks the
 * hosting activity for a join confirmation. Rows are recycled through a TournamentViewHolder in
 * the view tag, and click listeners are reset on each bind so they capture the row's current
 * tournament and position.
 */
package com.lanravo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.LanravoBaseActivity;
import com.lanravo.android.client.ui.LanravoDialogActivity;
import com.lanravo.android.client.ui.TournamentDetailsActivity;
import com.lanravo.android.client.ui.TournamentInfoActivity;
import com.lanravo.android.client.ui.TournamentStatusSyncActivity;

import java.util.List;
import java.util.Map;

public final class TournamentAdapter extends AbstractListAdapter<Tournament>
{
    public TournamentAdapter(LanravoContext session, LanravoBaseActivity activity,
            int itemLayoutResId, List<Tournament> tournaments)
    {
        super(session, activity, itemLayoutResId, tournaments);
    }

    // index of the first tournament (last one excluded) with a cash entry fee, or 0
    public int findFeaturedIndex()
    {
        // With entry fees [0, 2, 5] this returns 1. With [0, 0, 5] it returns 0, because the last
        // entry is never checked.
        for (int i = 0; i < (super.items.size() - 1); i++)
        {
            Tournament t = super.items.get(i);
            if (t.entryFee > 0)
            {
                return i;
            }
        }

        return 0;
    }

    static final class TournamentViewHolder
    {
        TextView name;
        TextView prizes;
        TextView playerCount;
        TextView time;
        TextView fee;
        TextView timeLabel;

        ImageView prizesIcon;
        View competeButton;
        View infoButton;
        ImageView arrows;

        private TournamentViewHolder()
        {
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        TournamentViewHolder holder;
        View view = convertView;

        if (view == null)
        {
            view = inflater.inflate(layoutResId, null); // use
            // layoutInflater
            // to handle
            // inflating of
            // new View

            activity.applyFont((ViewGroup) view);

            holder = new TournamentViewHolder();
            holder.name = (TextView) view.findViewById(session
                    .getViewId("lanravoTournamentName"));
            holder.playerCount = (TextView) view.findViewById(session
                    .getViewId("lanravoTournamentPlayerCount"));
            holder.prizes = (TextView) view.findViewById(session
                    .getViewId("lanravoTournamentPrizes"));
            holder.time = (TextView) view.findViewById(session
                    .getViewId("lanravoTournamentTime"));
            holder.timeLabel = (TextView) view.findViewById(session
                    .getViewId("lanravoTournamentTimeLabel"));
            holder.competeButton = view.findViewById(session
                    .getViewId("lanravoTournamentCompeteButton"));
            holder.infoButton = view.findViewById(session
                    .getViewId("lanravoTournamentInfo"));
            holder.fee = (TextView) view.findViewById(session
                    .getViewId("lanravoTournamentFee"));
            holder.prizesIcon = (ImageView) view.findViewById(session
                    .getViewId("lanravoTournamentPrizesIcon"));
            holder.arrows = (ImageView) view.findViewById(session
                    .getViewId("lanravoTournamentArrows"));

            view.setTag(holder);
        } else
        {
            holder = (TournamentViewHolder) view.getTag();
        }

        // getItem comes from AbstractListAdapter. A null entry leaves the recycled row showing
        // whatever it last bound.
        final Tournament tournament = getItem(position);
        if (tournament != null)
        {
            holder.name.setText(tournament.name.toUpperCase());

            String prizesIconImgId;
            String competeButtonDrawableId;
            String arrowDrawableId;

            // Cash prizes pick the orange and gold drawables and show formatted currency.
            // Otherwise the row shows prize points, such as "¤500", with the blue drawables. All
            // three drawable names are chosen here and resolved together below.
            if (tournament.prize > 0)
            {
                holder.prizes.setText(CurrencyFormatter
                        .formatCurrency(tournament.prize));
                prizesIconImgId = "lanravo_i4_icon_prizes_orange";
                competeButtonDrawableId = "lanravo_i4_button_gold";
                arrowDrawableId = "lanravo_i4_icon_arrows_orange";
            } else
            {
                holder.prizes.setText("¤" + tournament.prizePoints);
                prizesIconImgId = "lanravo_i4_icon_prizes_blue";
                competeButtonDrawableId = "lanravo_i4_button_blue";
                arrowDrawableId = "lanravo_i4_icon_arrows_blue";
            }

            holder.prizesIcon.setImageResource(session.getDrawableId(prizesIconImgId));
            holder.competeButton.setBackgroundResource(session.getDrawableId(competeButtonDrawableId));
            holder.arrows.setImageResource(session.getDrawableId(arrowDrawableId));

            // Three display modes are checked in order: synchronous first, then unlimited entry,
            // else fixed. A tournament that is both synchronous and unlimited gets the synchronous
            // layout, for example "3/10" players plus its start time.
            if (tournament.synchronous)
            {
                /**
                 * SYNCHRONOUS TOURNAMENTS: 
                 * <Current # of Players>/<Max # of Players>
                 * <Start time>
                 */
                holder.playerCount.setText(String.valueOf(tournament.players.size()) + "/" + tournament.maxPlayers);
                holder.time.setText(tournament.getStartTimeText(activity, session));
            } else if (tournament.isUnlimitedEntry())
            {
                /**
                 * UNLIMITED ENTRY TOURNAMENTS: <unlimited entry> <ends in XX>
                 */
                holder.playerCount.setText(CurrencyFormatter.formatResource(view.getContext(),
                        session.getStringId("lanravo_info_unlimited_entry") ,
                        String.valueOf(tournament.maxPlayers)));
                // Passing an int to setText resolves it as a string resource id, so the label
                // shows that resource's text.
                holder.timeLabel.setText(session.getStringId("lanravo_i4_ends_label"));
                // Example: secondsToExpire 90061 gives 90,061,000 ms, so minutes = 1501 % 60 = 1,
                // hours = 25 % 24 = 1 and days = 1.
                long timeLeft = tournament.secondsToExpire * 1000;

                int minutes, hours, days;
                minutes = (int) ((timeLeft / (60 * 1000)) % 60);
                hours = (int) ((timeLeft / (60 * 60 * 1000)) % 24);
                days = (int) (timeLeft / (24 * 60 * 60 * 1000));

                String timeString = "";

                // Only the largest nonzero unit is shown, so the example above reads "1 day".
                // Under one minute the minutes branch gives "0 min", and plural forms appear only
                // for counts above 1.
                if (days > 0)
                {
                    timeString = days > 1 ? String.format("%d days", days) : String
                            .format("%d day", days);
                } else if (hours > 0)
                {
                    timeString = hours > 1 ? String.format("%d hrs", hours) : String
                            .format("%d hr", hours);
                } else
                {
                    timeString = minutes > 1 ? String.format("%d mins", minutes)
                            : String.format("%d min", minutes);
                }

                holder.time.setText(timeString);
            } else
            {
                /**
                 * FIXED TOURNAMENTS: <max # players> <Begins in XX>
                 */
                holder.playerCount.setText(CurrencyFormatter.formatResource(view.getContext(), 
                        session.getStringId("lanravo_i4_players"), 
                        String.valueOf(tournament.maxPlayers)));
                // Fixed tournaments always show the "now" string in the begins slot, not a
                // computed time.
                holder.time.setText(CurrencyFormatter.formatResource(view.getContext(),
                        session.getStringId("lanravo_i4_begins"), 
                        session.getString("lanravo_i4_now")));
            }

            // Listeners are set on every bind and replace those from the row's previous
            // tournament, because views are reused across positions.
            holder.competeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The analytics params are the tournament's map plus ListPosition, which is
                    // "3" for the fourth row.
                    Map eventParams = tournament.toParamMap();
                    eventParams.put("ListPosition", String.valueOf(position));

                    // The event is logged before enterTournament runs, so it is recorded even when
                    // the balance checks then block entry.
                    AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).logEvent(activity, "TournamentCompete", eventParams);

                    enterTournament(tournament);
                }
            });

            View.OnClickListener listener = new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (tournament == null)
                    {
                        notifyDataSetChanged();
                        return;
                    }

                    // The details screen receives the tournament under the "tournament" extra.
                    Intent intent = new Intent(activity,
                            TournamentDetailsActivity.class);
                    intent.putExtra("tournament", tournament);
                    activity.startActivity(intent);
                }
            };

            holder.infoButton.setOnClickListener(listener);

            // A cash fee takes precedence, then entry points, else "FREE". For example, entryFee 0
            // with entryPoints 20 shows "z20".
            String feeText = "FREE";
            if (tournament.hasCashEntryFee() && tournament.entryFee != 0)
            {
                feeText = CurrencyFormatter.formatCurrency(tournament.entryFee);
            } else if (tournament.entryPoints != 0)
            {
                feeText = "z" + tournament.entryPoints;
            }

            holder.fee.setText(feeText);
        }

        return view;
    }

    public void selectPosition(int selectedItem)
    {
        // Callers must pass a non-negative index. Indices at or past getCount are ignored.
        if (selectedItem < getCount())
        {
            Tournament tourney = getItem(selectedItem);
            enterTournament(tourney);
        }
    }

    private void enterTournament(final Tournament tournament)
    {
        // A null tournament enters nothing and only asks the list to redraw.
        if (tournament == null)
        {
            notifyDataSetChanged();
            return;
        }

        // The live user from the activity is preferred. When it is null, the copy stored under
        // "CURRENT_USER" is loaded instead.
        LanravoUser user = activity.getCurrentUser();
        // Cannot access user
        if (user == null)
        {
            user = (LanravoUser) Analytics.loadObject(
                    activity, "CURRENT_USER");
        }

        // If the entry fee is paid with cash
        if (tournament.entryFee > 0
                && user.balance < tournament.entryFee)
        {
            ((TournamentInfoActivity)activity).showFundsDialog();
        } else if (user.pointsBalance < tournament.entryPoints)
        {
            // This branch is reached only when no cash fee is due or the cash balance covers it,
            // so a user short on both cash and points sees the cash dialog first. Here
            // pointsBalance is compared with entryPoints.
            LanravoDialogActivity
                    .showDialog(
                            activity,
                            "lanravo_dialog_funds_title",
                            "lanravo_dialog_fundz_message");
        } else
        {
            // Synchronous tournaments go to the status-sync screen with the tournament as an
            // extra. Other tournaments open the join confirmation on the hosting activity, which,
            // like the cash funds dialog, requires that activity to be a TournamentInfoActivity.
            if ((tournament.synchronous))
            {
                // Start activity to listen for status update
                Intent intent = new Intent(activity,
                        TournamentStatusSyncActivity.class);
                intent.putExtra("tournament", tournament);
                activity.startActivity(intent);
            } else
            {
                ((TournamentInfoActivity)activity).openJoinConfirmDialog(tournament);
            }
        }
    }
}
