/*
 * For a normal match, the row shows the match name, the leader's avatar and the user's formatted
 * score, with a single play button that launches the match. For a rematch, it shows the opponent's
 * name, the rematch text and both buttons. Declining calls the API; on success the listener
 * deletes the match and refreshes the list, and on failure a toast is shown. Tapping the row opens
 * leaderboards only for live events.
 */
package com.lanravo.stream;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

import java.text.DecimalFormat;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stream item for a match where it is the user's turn, or a rematch offer
 * that can be accepted or declined.
 */
public class YourTurnViewHolder extends MatchStreamItemViewHolder {

    ImageButton accept;
    ImageButton reject;
    private final TextView rematchText;
    StreamAdapter.MatchListener listener;
    CustomLeaderboardListener customLeaderboardListener;
    private Context mContext;

    /**
     * Last bound match, read by the decline callback to get the id to delete.
     */
    private Match mMatch;


    public YourTurnViewHolder(View aView, StreamAdapter.MatchListener listener,
                              CustomLeaderboardListener customLeaderboardListener) {
        super(aView);

        mContext = aView.getContext();
        this.listener = listener;
        this.customLeaderboardListener = customLeaderboardListener;
        accept = ViewUtils.byId( aView, R.id.accept );
        reject = ViewUtils.byId( aView, R.id.reject );

        rematchText = ViewUtils.byId( aView, R.id.rematch_text );
    }

    @Override
    public void bind(int aPosition, AdapterItem aItem) {
        super.bind(aPosition, aItem);

        final MatchStreamItem matchitem = (MatchStreamItem) aItem;
        mMatch = matchitem.match;
        Player p = getOpponent(matchitem);
        if( p != null )
            title.setText(matchitem.match.getName() );
        if (!matchitem.match.isRematch()) {
            Player user = getUser(matchitem);
            title.setText(matchitem.match.getName());
            // The leader starts as the first player and is replaced by the first player at
            // position 1; the list must not be empty, since get(0) throws otherwise.
            Player leader = matchitem.match.getPlayers().get(0);
            for (Player pl : matchitem.match.getPlayers()) {

                if (pl.getPosition() == 1) {
                    leader = pl;
                    break;
                }
            }
            avatar.setPlayerIdAndAvatar(leader.getId(), leader.getAvatarUrl());
            // The decimal pattern comes from a localized resource, and the formatted score is
            // placed into an HTML format string that Html.fromHtml renders.
            DecimalFormat precision =
                    new DecimalFormat(mContext.getString(R.string.skz_score_decimal_format));
            String scoreString = precision.format(user.getScore());
            subtitle.setText(
                    Html.fromHtml(String.format(mContext.getString(R.string.skz_your_turn_score_title_format),
                            scoreString)));
             // Normal matches switch accept to the play image and hide reject and the rematch
             // text, so a recycled rematch row does not keep showing them.
             accept.setImageResource(R.drawable.btn_match_stream_tb_play);
             accept.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     listener.launchMatch(matchitem.match);
                 }
             });

            rematchText.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
        } else {
            if( p != null )
                title.setText(p.getName() );
            subtitle.setText(R.string.skz_rematch_subtitle);
            rematchText.setText(R.string.skz_match_rematch);
            rematchText.setVisibility(View.VISIBLE);
            reject.setVisibility(View.VISIBLE);
            // Accepting a rematch launches it the same way as a normal match.
            accept.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  listener.launchMatch(matchitem.match);
               }
            });
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declines the match for the signed-in user; the result is handled by
                    // getDeclineMatchCallback.
                    ApiClient.getInstance(mContext).user().declineMatch(
                            mUser.getId(), matchitem.match.getId(), getDeclineMatchCallback());
                }
            });
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on rows that are not live events do nothing.
                if (matchitem.match.isLiveEvent()) {
                    customLeaderboardListener.showLeaderboards(matchitem.match);
                }
            }
        });
    }

    private retrofit.Callback<Response> getDeclineMatchCallback() {
        return new retrofit.Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                listener.deleteAndRefreshMatches(mMatch.getId());
            }

            @Override
            public void failure(RetrofitError error) {
                ViewUtils.placeholderToast(mContext, mContext.getString(R.string.skz_error_decline_match));
            }
        };
    }

    /**
     * Receives row taps for live-event matches.
     */
    public interface CustomLeaderboardListener {
        void showLeaderboards(Match match);
    }

}
