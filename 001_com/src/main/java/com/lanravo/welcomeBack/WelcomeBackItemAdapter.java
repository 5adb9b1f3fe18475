/*
 * Binds a list of finished matches into RecyclerView rows, each seen from the signed-in user's
 * side. onCreateViewHolder inflates the row layout, and MatchItemViewHolder caches its five views.
 * onBindViewHolder reads the current user from LanravoUserPreferences and finds that user's Player
 * in the match. It then uses getOpponent to find the other player. Finally it fills in the result
 * title, the relative finish time, the opponent's name, the prize text and the opponent's avatar.
 */
package com.lanravo.welcomeBack;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter to populate a row for each item in a match recyclerView.
 */
public class WelcomeBackItemAdapter extends
        RecyclerView.Adapter<WelcomeBackItemAdapter.MatchItemViewHolder> {

    /**
     * Held by reference exactly as passed to the constructor, so adapter positions index straight
     * into the caller's list.
     */
    List<Match> items;

	public int getItemCount() {
		return items.size();
	}

    /**
     * ViewHolder for an individual match item
     */
	public static class MatchItemViewHolder extends RecyclerView.ViewHolder {
		TextView winOrLoseTitle;
		ImageView avatar;
		TextView username;
		TextView timestamp;
		TextView cashCount;

		MatchItemViewHolder(View itemView) {
			super(itemView);
			winOrLoseTitle = (TextView)itemView
                    .findViewById(R.id.match_item_win_or_lose_text_view);
			avatar = (ImageView) itemView
                    .findViewById(R.id.match_item_user_avatar);
			username = (TextView)itemView
                    .findViewById(R.id.match_item_username);
			timestamp = (TextView)itemView.findViewById(R.id.match_item_time);
			cashCount = (TextView)itemView.findViewById(R.id.match_item_cash);
		}
	}

	public WelcomeBackItemAdapter(List<Match> matches) {
		items = matches;
	}

	@Override
	public MatchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; the parent is still
		// passed so the layout's params are applied.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.welcome_back_match_item, parent, false);
		return new MatchItemViewHolder(v);
	}

	@Override
	public void onBindViewHolder(MatchItemViewHolder holder, int position) {
		// The user is looked up again on every bind, using the avatar's context to reach the
		// preferences.
		User me = LanravoUserPreferences.instance(holder.avatar.getContext())
                .getUser();
		Player iAm = items.get(position).getPlayerByUser(me);
		// When the user is not a player in this match, nothing in the holder is set.
		if (iAm != null) {
			Player opponent = getOpponent(items.get(position), iAm);
			if (opponent == null) {
				opponent = iAm; // in case of error, default to whatever i find.
			}

			// Only finishing position 1 counts as a win and gets the cash colour; every other
			// position shows the loss title in black.
			if (iAm.getPosition() == 1) {
				holder.winOrLoseTitle.setText(holder.winOrLoseTitle.getResources()
                        .getString(R.string.skz_welcome_back_w_title));
				holder.winOrLoseTitle.setTextColor(holder.winOrLoseTitle
                        .getResources().getColor(R.color.cash_bottom));
			} else {
				holder.winOrLoseTitle.setText(holder.winOrLoseTitle
                        .getResources()
                        .getString(R.string.skz_welcome_back_l_title));
				holder.winOrLoseTitle.setTextColor(Color.BLACK);
			}

			long time = items.get(position).getFinishedAt().getTime();
			long now = System.currentTimeMillis();
			// Shows the finish time relative to now at minute resolution; a match finished 300000
			// ms ago reads as 5 minutes ago.
			holder.timestamp.setText(DateUtils.getRelativeTimeSpanString(
                    time, now, DateUtils.MINUTE_IN_MILLIS));

			holder.username.setText(opponent.getName());

			// When both prizes are zero, the zero string is shown; when only a Z prize exists, the
			// Z format and colour are used; when only a cash prize exists, the cash format and
			// colour are used.
			if (iAm.getCashPrize() == 0 && iAm.getZPrize() == 0) {
				holder.cashCount.setText(holder.winOrLoseTitle.getResources()
                        .getString(R.string.skz_welcome_back_zero));
				holder.cashCount.setTextColor(Color.BLACK);
			} else if (iAm.getCashPrize() == 0) {
				holder.cashCount
						.setText(holder.winOrLoseTitle
                                .getResources()
                                .getString(R.string.skz_tournament_z_prize,
									iAm.getZPrize()));
				holder.cashCount.setTextColor(holder.cashCount.getResources()
						.getColor(R.color.z_bottom));
			} else if (iAm.getZPrize() == 0) {
				holder.cashCount.setText(holder.winOrLoseTitle.getResources()
						.getString(R.string.skz_tournament_cash_prize_double,
								iAm.getCashPrize()));
				holder.cashCount.setTextColor(holder.cashCount.getResources()
						.getColor(R.color.cash_bottom));
			} else {
				holder.cashCount.setText(holder.winOrLoseTitle.getResources()
                        .getString(R.string.skz_welcome_back_zero));
				holder.cashCount.setTextColor(Color.BLACK);
			}

			// Picasso loads the opponent's avatar asynchronously into the recycled ImageView.
			Picasso.with(holder.avatar.getContext())
                    .load(opponent.getAvatarUrl()).into(holder.avatar);

		}

	}

    /**
     * helper function to get the opponent player
     */
	public Player getOpponent(Match matchitem, Player me) {
		// Returns the first player whose id differs from me's, or null if me is null or no player
		// has another id; players [A, B] with me as A gives B.
		Player opponent = null;
		if (me != null) {
			for (Player player : matchitem.getPlayers()) {
				if (!(player.getId().equals(me.getId()))) {
					opponent = player;
					break;
				}
			}
		}
		return opponent;
	}

}
