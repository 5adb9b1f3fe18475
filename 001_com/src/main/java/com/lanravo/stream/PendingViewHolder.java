/*
 * Binds a stream row for a match, showing "your turn" with the opponent's score for any category
 * other than PENDING, and the user's own state or score for PENDING matches. When the row is
 * expanded, it fills a details panel with one row per sorted player, adds a placeholder challenger
 * row when only one player exists, and shows the tournament's fee and sorted prizes fetched from
 * the API. mBoundMatchId lets the asynchronous tournament reply be dropped once the row has been
 * rebound to another match. When a player has started, a poll of the match repeats every
 * CHECK_DONE_INTERVAL until the match is completed, then refreshes the user's matches and posts a
 * UserUpdateEvent on the bus.
 */
package com.lanravo.stream;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.events.UserUpdateEvent;
import com.lanravo.util.BusProvider;
import com.lanravo.util.DateUtils;
import com.lanravo.util.FontManager;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.AvatarImageView;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class PendingViewHolder extends MatchStreamItemViewHolder
        implements MatchStreamItemViewHolder.ToggleListener.Callback {

    /**
     * Inflated details panel; its player and prize containers are cleared on every bind and on
     * collapse, so rows never pile up when the holder is recycled.
     */
    View details;
    LinearLayout prizes_root;
    LinearLayout player_root;
    CompleteViewHolder.StreamButtonsListener streamButtonsListener;

    /**
     * Created on the thread that builds the holder and used to queue later runs of the match poll.
     */
    private Handler handler = new Handler();
    /**
     * Poll task from getCheckDone; a newly built task replaces the stored one, and the callback
     * reschedules whatever this field holds when the reply arrives.
     */
    private Runnable checkDone;
    /**
     * Match id of the current binding, compared in the tournament callback so that a late reply
     * for a recycled row is ignored.
     */
    private String mBoundMatchId;
    MatchStreamItemViewHolder.ToggleListener mToggleListener =
            new MatchStreamItemViewHolder.ToggleListener(this);
    /**
     * Value is in milliseconds, as postDelayed expects: 2 * 60 * 1000 = 120000.
     */
    static final int CHECK_DONE_INTERVAL = 2 * 60 * 1000; // Check if the opponent is done every 2 minutes

    public PendingViewHolder(View aView, CompleteViewHolder.StreamButtonsListener streamButtonsListener) {
        super(aView);

        // The details layout is set first, and the two containers are then looked up inside the
        // view that inflateDetails returns.
        setDetailsView(R.layout.pending_details);
        details = inflateDetails();
        player_root = (LinearLayout) details.findViewById(R.id.players);
        prizes_root = (LinearLayout) details.findViewById(R.id.prizes);

        this.streamButtonsListener = streamButtonsListener;
    }

    @Override
    public void bind(int aPosition, AdapterItem aItem) {
        super.bind(aPosition, aItem);

        // Old rows are cleared before the mUser check, so the early return below cannot leave a
        // previous match's players or prizes in place.
        resetDetails();
        final MatchStreamItem item = (MatchStreamItem) aItem;
        // Recorded before the mUser check, so the tournament guard compares against this match
        // even when the rest of binding is skipped.
        mBoundMatchId = item.match.getId();
        if (mUser == null) return;
        // Any category other than PENDING is treated as the user's turn, and the subtitle shows
        // the score of the first player whose user id differs from the signed-in user.
        if (!"PENDING".equals(item.match.getCategory())) {
            title.setText(R.string.skz_your_turn);
            for (Player p : item.match.getPlayers()) {
                if (!p.getUserId().equals(mUser.getId())) {
                    setSubtitle(R.string.skz_their_score, p.getScore());
                    break;
                }
            }
        } else {
            title.setText(R.string.skz_awaiting_challenger);
            if (item.match.isRematch()) {
                Player p = getOpponent(item);
                // For a rematch with a known opponent, the title becomes the localized prefix, a
                // space, then the opponent's name.
                if(p != null) title.setText(root.getContext().getText(R.string.skz_awaiting_rematch)+ " " + p.getName());
            }

            Player user = getUser(item);

            if (user != null) {

                /**
                 * Display one of: aborted, playing, waiting, or final score
                 */
                if(user.isAborted()) {
                    // Show match state
                    setSubtitle(R.string.skz_your_score, itemView.getContext().getString(R.string.skz_state_aborted));
                }
                else if(user.isStarted()) {
                    // Show match state
                    setSubtitle(R.string.skz_your_score, itemView.getContext().getString(R.string.skz_match_stream_playing_now));
                }
                else if(user.isPending()) {
                    // Show match state
                    setSubtitle(R.string.skz_your_score, itemView.getContext().getString(R.string.skz_match_stream_waiting));
                }
                else {
                    // Show user score
                    setSubtitle(R.string.skz_your_score, getUser(item).getScore());

                    // Builds the poll task for this match and keeps it in checkDone.
                    ApiClient apiClient = ApiClient.getInstance(mContext);
                    UserApi userApi = apiClient.user();
                    checkDone = getCheckDone(apiClient, userApi, item.match.getId());
                }
            }

        }

        // The collapsed and expanded views are mutually exclusive; details are rebuilt here only
        // when the item is already toggled, which refills recycled rows that were left expanded.
        ViewUtils.show(this.item, !item.toggled);
        ViewUtils.show(expandable, item.toggled);
        if (item.toggled) {
            setupDetails(item);
        }
    }

    /**
     * Returns a task that fetches the match for the signed-in user. Once the match is completed,
     * the task stops polling, refreshes the user's matches and posts a UserUpdateEvent. Otherwise
     * it removes any queued run of checkDone and queues it again after CHECK_DONE_INTERVAL, so at
     * most one run of that task is waiting in the handler. A failed request is only logged and
     * nothing is queued again, so polling ends there.
     */
    private Runnable getCheckDone(final ApiClient apiClient, final UserApi userApi,
                                  final String matchId) {
        return new Runnable() {
            @Override
            public void run() {
                // mUser is read when the task runs, not when the task is built.
                userApi.getMatch(mUser.getId(), matchId, new retrofit.Callback<Match>() {
                    @Override
                    public void success(Match match, Response response) {
                        if (match.isCompleted()) {
                            handler.removeCallbacks(checkDone);
                            apiClient.updateUserMatches(null);
                            BusProvider.getInstance().post(new UserUpdateEvent());
                        } else {
                            handler.removeCallbacks(checkDone);
                            handler.postDelayed(checkDone, CHECK_DONE_INTERVAL);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Timber.e(error, "Could not get match");
                    }
                });
            }
        };
    }

    public void resetDetails()
    {
        player_root.removeAllViews();
        prizes_root.removeAllViews();
    }


    /**
     * An empty prize list leaves the container untouched; otherwise the container is cleared, made
     * visible and filled with one inflated row per prize. The prizes are sorted in place, in their
     * natural order, on the list the tournament returned.
     */
    public void setupPrizesDetails( Tournament tournament )
    {
        List<Tournament.Prize> prizes = tournament.getPrizes();
        if (prizes.size() == 0) {
            //This shouldn't happen
            return;
        }
        prizes_root.removeAllViews();
        prizes_root.setVisibility(View.VISIBLE);
        Collections.sort( prizes );
        for (Tournament.Prize p : prizes) {
            View v = LayoutInflater.from(root.getContext()).inflate(R.layout.expanded_pending_prize, prizes_root, false);
            setupPrizesView(p, v);
            prizes_root.addView(v);
        }
    }

    /**
     * Builds the expanded panel: sorted player rows, a placeholder challenger row when exactly one
     * player exists, an asynchronous tournament fetch for the fee and prizes, and finally the
     * match name, start date and id. With no players it returns before any of this, so the header
     * fields keep their earlier text.
     */
    public void setupDetails( final MatchStreamItem item )
    {
        TextView titleMatchType = ViewUtils.byId( itemView, R.id.title_match_type );

        List<Player> players = item.match.getPlayers();
        if (players.size() == 0) {
            //This shouldn't happen
            return;
        }
        // Sorts the match's own player list in place by the players' natural order.
        Collections.sort( players );
        for( Player p : players )
        {
            View v = LayoutInflater.from(root.getContext()).inflate(R.layout.expanded_pending_player, player_root, false);
            setupPlayerView(p, v, item.match.getId());
            player_root.addView( v );
        }

        // A single player means no challenger has joined yet, so a second row shows the unknown
        // avatar, the awaiting and searching texts, and the waiting icon.
        if(players.size() == 1)
        {
            View playerView = LayoutInflater.from(root.getContext()).inflate(R.layout.expanded_pending_player, player_root, false);
            Picasso.with(playerView.getContext()).load(R.drawable.avatar_unknown).into((ImageView) ViewUtils.byId(playerView, R.id.avatar));
            TextView name = ViewUtils.byId(playerView, R.id.name);
            TextView score = ViewUtils.byId(playerView, R.id.score);

            name.setText( playerView.getContext().getString(R.string.skz_awaiting_challenger ));
            score.setText( playerView.getContext().getString(R.string.skz_searching ));

            Picasso.with(playerView.getContext()).load(R.drawable.ic_match_waiting).into((ImageView) ViewUtils.byId( playerView, R.id.medal));
            player_root.addView(playerView);
        }


        // The callback is built with the holder's context cast to FragmentActivity, so that
        // context must be one.
        ApiClient
                .getInstance(root.getContext())
                .api()
                .getTournament(
                        item.match.getTournamentId(),
                        new LanravoCallback<Tournament>((FragmentActivity) root.getContext()) {
                            @Override
                            public void success(Tournament tournament) {
                                // Drops replies that arrive after this holder was rebound to
                                // another match.
                                if (!item.match.getId().equals(mBoundMatchId)) return;
                                TextView fee = ViewUtils.byId(itemView, R.id.fee);
                                // Cash tournaments show the cash fee; other tournaments format the
                                // Z fee, and FontManager swaps the Z text for its symbol.
                                if (tournament.isCash())
                                {
                                    fee.setText( itemView.getContext().getString(R.string
                                            .skz_match_stream_pending_cash, tournament.getCashFee()) );
                                }
                                else
                                {
                                    fee.setText(FontManager.instance(itemView.getContext())
                                            .changeZStringToZSymbol(itemView.getContext().getString(R.string
                                            .skz_match_stream_pending_z, tournament.getZFee())) );
                                }
                                setupPrizesDetails(tournament);
                            }

                            @Override
                            public void failure(LanravoError error) {
                                Timber.d("GetTournament: %s", error);
                            }
                        });

        TextView date = ViewUtils.byId(itemView, R.id.date);
        TextView id = ViewUtils.byId(itemView, R.id.id);

        titleMatchType.setText( item.match.getName() );
        titleMatchType.setAllCaps( true );
        // The date and the id are both placed into the same spacing format string.
        date.setText( String.format( itemView.getContext().getString(R.string.skz_stream_expanded_space),
                DateUtils.toCurrentSystemDateFormat(mContext, item.match.getStartedAt()) ) );
        id.setText( String.format( itemView.getContext().getString(R.string.skz_stream_expanded_space), item.match
                .getId() ) );
    }

    /**
     * Fills one player row: aborted, started and pending players show their state, and any other
     * player shows a score. Players with a positive position get the finished icon and the rest
     * get the waiting icon.
     */
    public void setupPlayerView(Player p, View v, String matchId)
    {
        AvatarImageView avatar = ViewUtils.byId(v, R.id.avatar);
        avatar.setPlayerIdAndAvatar(p.getUserId(), p.getAvailableThumbnailUrl());

        TextView name = ViewUtils.byId(v, R.id.name);
        TextView score = ViewUtils.byId(v, R.id.score);

        name.setText( p.getName() );
        if (p.isAborted()) {
            // Set to match state
            score.setText(v.getContext().getString(R.string.skz_state_aborted));
        }
        else if(p.isStarted())
        {
            // Set to match state
            score.setText( v.getContext().getString(R.string.skz_score) + v.getContext().getString(R.string.skz_match_stream_game_in_progress));
            // Poll the match until it is completed
            ApiClient apiClient = ApiClient.getInstance(mContext);
            // A started player means the match is still running, so the poll runs once at once on
            // a new thread; any later runs are queued on the handler by its callback.
            final UserApi userApi = apiClient.user();
            checkDone = getCheckDone(apiClient, userApi, matchId);
            Thread t = new Thread( checkDone );
            t.start();
        }
        else if(p.isPending())
        {
            // Set to match state
            score.setText( v.getContext().getString(R.string.skz_score) + v.getContext().getString(R.string.skz_match_stream_waiting));
        }
        else
        {
            // Set score
            DecimalFormat precision = new DecimalFormat("#,##0.##");
            // At most two decimals with grouping; in an English locale 1234.5 becomes "1,234.5"
            // and 12 becomes "12".
            score.setText( v.getContext().getString(R.string.skz_score) + precision.format(p.getScore()) );
        }

        if(p.getPosition() > 0) {
            Picasso.with(v.getContext()).load(R.drawable.ic_match_finished).into((ImageView) ViewUtils.byId(v, R.id.medal));
        }
        else {
            Picasso.with(v.getContext()).load(R.drawable.ic_match_waiting).into((ImageView) ViewUtils.byId(v, R.id.medal));
        }

    }

    /**
     * A cash prize above zero hides the Z marker and uses the cash gradient; otherwise the Z
     * amount is shown as plain text with the Z gradient.
     */
    public void setupPrizesView(Tournament.Prize p, View v)
    {
        FontTextView prize = ViewUtils.byId( v, R.id.skz_prize_value );
        if (p.getCashPrize() > 0) {
            ViewUtils.byId(v, R.id.skz_vs_prize_z).setVisibility(View.GONE);
            prize.setText( v.getContext().getString(R.string.skz_tournament_cash_prize_double, p.getCashPrize()) );
            prize.setGradient(R.array.cash_gradient_colors);
        }
        else {
            ViewUtils.byId( v, R.id.skz_vs_prize_z ).setVisibility( View.VISIBLE );
            prize.setText("" + p.getZPrize());
            prize.setGradient(R.array.z_gradient_colors);
        }

        //TODO: Can we do this with one of our classes?
        Picasso.with(v.getContext()).load(R.drawable.avatar_unknown).into((ImageView) ViewUtils.byId( v, R.id.avatar));
        // Positions 1 to 4 select the matching medal drawable.
        if(p.getPosition() > 0) {
            int image = -1;
            switch( p.getPosition() )
            {
                case 1: image = R.drawable.ic_medal_1st_place_avatar; break;
                case 2: image = R.drawable.ic_medal_2nd_place_avatar; break;
                case 3: image = R.drawable.ic_medal_3rd_place_avatar; break;
                case 4: image = R.drawable.ic_medal_4th_place_avatar; break;
            }
            Picasso.with(v.getContext()).load( image ).into((ImageView) ViewUtils.byId(v, R.id.medal));
        }

    }

    /**
     * Toggle callback wired through mToggleListener: expanding rebuilds the details and collapsing
     * clears them, so no stale rows are kept.
     */
    @Override
    public void onToggle(boolean aToggled, final MatchStreamItem streamitem)
    {
        ViewUtils.show(item, !aToggled);
        ViewUtils.show(expandable, aToggled);

        if( aToggled )
        {
            setupDetails( streamitem );
        }
        else
        {
            resetDetails();
        }
    }

}
