/*
 * Binds one tournament's leaderboard entries into result rows, each with a place badge, name,
 * score, prize, avatar and, on the top row, a taunt. Entries that lack a username are shown as
 * pending players and reported as disabled by isEnabled. Prize text depends on whether the
 * tournament reports all players settled, so setTournament changes how later binds look.
 * setAvatarsEnabled decides whether each avatar load may continue, and rows are recycled through a
 * PlaceViewHolder in the view tag.
 */
package com.lanravo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravo.android.client.ui.LanravoBaseActivity;
import com.lanravo.android.client.ui.views.AvatarImageView;
import com.lanravo.android.client.ui.views.PlaceView;

import java.util.List;

public final class TournamentResultsAdapter extends BaseAdapter
{

    /**
     * This field is static, so the id looked up for the first row inflated is shared by every
     * instance of this adapter for the life of the process.
     */
    private static int avatarImageResId = 0;
    private final LanravoBaseActivity activity;
    private LayoutInflater inflater;
    private LanravoContext session;
    private List<LeaderboardEntry> items;
    /**
     * Must be non-null before a row with a username binds, because getView calls allPlayersSettled
     * on it.
     */
    private Tournament tournament;
    private boolean avatarsEnabled;

    private int layoutResId;

    public TournamentResultsAdapter(LanravoBaseActivity activity, LanravoContext session,
            int itemLayoutResId, Tournament tournament, List<LeaderboardEntry> items)
    {
        this.session = session;
        activity.getCurrentUser();
        this.tournament = tournament;
        inflater = (LayoutInflater) this.session.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = itemLayoutResId;
        this.activity = activity;

        this.items = items;
    }

    @Override
    public boolean isEnabled(int i)
    {
        LeaderboardEntry leaderboardEntry = getItemAt(i);
        return !leaderboardEntry.isUsernameMissing();
    }

    public int getCount()
    {
        return items.size();
    }

    public LeaderboardEntry getItemAt(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    static final class PlaceViewHolder
    {
        PlaceView place;
        TextView displayName;
        TextView score;
        TextView primaryPrize;
        TextView secondaryPrize;
        AvatarImageView avatar;
        View resultContainer;

        View tauntContainer;
        TextView tauntText;

        private PlaceViewHolder()
        {
        }
    }

    public void setTournament(Tournament tournament)
    {
        this.tournament = tournament;
    }

    public void setAvatarsEnabled(boolean avatarsEnabled)
    {
        this.avatarsEnabled = avatarsEnabled;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        PlaceViewHolder holder;
        if (view == null)
        {
            holder = new PlaceViewHolder();
            view = inflater.inflate(layoutResId, null);
            activity.applyFont(view);

            holder.place = (PlaceView) view.findViewById(session
                    .getViewId("lanravoTournamentPlace"));
            holder.displayName = (TextView) view.findViewById(session
                    .getViewId("lanravoDisplayName"));
            holder.primaryPrize = (TextView) view.findViewById(session
                    .getViewId("lanravoPrimaryPrize"));
            holder.secondaryPrize = (TextView) view.findViewById(session
                    .getViewId("lanravoSecondaryPrize"));
            holder.score = (TextView) view.findViewById(session
                    .getViewId("lanravoScore"));
            holder.avatar = (AvatarImageView) view
                    .findViewById(session.getViewId("lanravoAvatarImage"));
            holder.resultContainer = view
                    .findViewById(session.getViewId("lanravoResultContainer"));
            holder.tauntContainer = view
                    .findViewById(session.getViewId("lanravoTauntContainer"));
            holder.tauntText = (TextView) view
                    .findViewById(session.getViewId("lanravoTauntText"));

            // cache id of avatar image as static to avoid repeated look ups
            if (avatarImageResId == 0)
            {
                // The lookup runs only while the cached value is still 0, so later rows skip it.
                avatarImageResId = session.getViewId("lanravoAvatarImage");
            }

            view.setTag(holder);
        } else
        {
            holder = (PlaceViewHolder) view.getTag();
        }

        LeaderboardEntry entry = getItemAt(position);
        Context context = view.getContext();

        // The pending branch clears the primaryPrize text and hides the taunt, so a recycled row
        // does not show the previous player's prize or taunt. It uses the default avatar and loads
        // no URL.
        if(entry.isUsernameMissing()) {
            holder.place.setUnknown(true);
            holder.displayName.setText(context.getString(session.getStringId("lanravo_i10_tournament_results_pending_player")));
            holder.displayName.invalidate();

            holder.score.setText(context.getResources().getString(session.getStringId("lanravo_i10_prize_placeholder")));
            holder.primaryPrize.setText(null);
            holder.tauntContainer.setVisibility(View.GONE);
            holder.avatar.setImageResource(session.getDrawableId("lanravo_i4_icon_avatar_default"));

        } else {

            // Position 0 means no place yet and is shown as unknown; position 3 shows place 3.
            if (entry.tournamentPlayer.position == 0)
            {
                holder.place.setUnknown(true);
            } else
            {
                holder.place.setPlace(entry.tournamentPlayer.position);
            }

            // Status 2 replaces whatever place was just set with -10000, overriding both the
            // unknown case and the numbered case.
            if (entry.tournamentPlayer.status == 2) {
                holder.place.setPlace(-10000);
            }

            holder.displayName.setText(entry.username);
            holder.displayName.invalidate();

            // Only status 4 shows the score, formatted from the "score" metric. Every other status
            // shows the placeholder string.
            if (entry.tournamentPlayer.status == 4) {
                holder.score.setText(NumberFormatter.format(entry.metrics.get("score")));
            } else {
                holder.score.setText(context.getResources().getString(session.getStringId("lanravo_i10_prize_placeholder")));
            }

            // After settlement each row shows one prize: cash in dark gray when the prize is above
            // 0, otherwise points such as "¤120" in slate. secondaryPrize is made visible and then
            // hidden in both cases, and before settlement the row shows "?" in light gray.
            if (tournament.allPlayersSettled())
            {
                holder.primaryPrize.setVisibility(View.VISIBLE);
                holder.secondaryPrize.setVisibility(View.VISIBLE);

                int primaryPrizeTextColor = context.getResources().getColor(session
                        .getColorId("lanravo_i4_text_dark_gray"));
                int secondaryPrizeTextColor = context.getResources()
                        .getColor(session.getColorId("lanravo_i4_text_slate"));

                if (entry.tournamentPlayer.prize > 0)
                {
                    holder.primaryPrize.setText(CurrencyFormatter
                            .formatCurrency(entry.tournamentPlayer.prize));
                    holder.primaryPrize.setTextColor(primaryPrizeTextColor);
                    holder.secondaryPrize.setVisibility(View.GONE);
                } else
                {
                    holder.primaryPrize.setText("¤" + entry.tournamentPlayer.prizePoints);
                    holder.primaryPrize.setTextColor(secondaryPrizeTextColor);
                    holder.secondaryPrize.setVisibility(View.GONE);
                }
            } else
            {
                int unknownPrizeTextColor = context.getResources().getColor(session
                        .getColorId("lanravo_i4_text_light_gray"));
                holder.primaryPrize.setVisibility(View.VISIBLE);
                holder.secondaryPrize.setVisibility(View.GONE);
                holder.primaryPrize.setTextColor(unknownPrizeTextColor);

                holder.primaryPrize.setText("?");
            }

            // The default image and URL are set before loadImage. When avatars are disabled, the
            // load just started is cancelled at once.
            holder.avatar.setDefaultImage(session.getDrawableId("lanravo_i4_icon_avatar_default"));
            holder.avatar.setUrl(entry.profilePictureUrl);
            holder.avatar.loadImage();
            if (!avatarsEnabled)
            {
                holder.avatar.cancelLoading();
            }

            // Only the first row can show a taunt, and only after settlement and with non-null
            // text. Every other row hides the container so recycled views drop it.
            if (position == 0 && entry.tauntText != null && tournament.allPlayersSettled())
            {
                holder.tauntText.setText(entry.tauntText);
                holder.tauntContainer.setVisibility(View.VISIBLE);
            } else
            {
                holder.tauntContainer.setVisibility(View.GONE);
            }
        }

        // Uses the same even/odd choice as the prize list: row 3 gets
        // "lanravo_i10_bg_list_child_1" and row 4 gets "lanravo_i10_bg_list_child_0". The
        // background goes on the result container rather than the whole row, and pending rows get
        // it too.
        String backgroundId = position % 2 == 0 ? "lanravo_i10_bg_list_child_0" : "lanravo_i10_bg_list_child_1";
        final Drawable background = context.getResources()
                .getDrawable(session.getDrawableId(backgroundId));

        holder.resultContainer.setBackgroundDrawable(background);
        return view;
    }

    @Override
    public Object getItem(int position)
    {
        return getItemAt(position);
    }
}
