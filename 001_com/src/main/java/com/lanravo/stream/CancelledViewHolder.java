/*
 * Renders a cancelled match in the stream, or a declined rematch. bind sets fixed title and
 * subtitle text with a flag icon, and setAvatar always shows the cancelled image. When the row is
 * toggled open, onToggle swaps the collapsed and expanded views and calls setupDetails.
 * setupDetails fills the expanded frame with the match name, finish date, id and a player avatar,
 * then requests the tournament and, in the callback, shows its cash or Z fee.
 */
package com.lanravo.stream;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.util.DateUtils;
import com.lanravo.util.FontManager;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.AvatarImageView;

import java.util.List;

import retrofit.LanravoError;

public class CancelledViewHolder extends MatchStreamItemViewHolder implements MatchStreamItemViewHolder.ToggleListener.Callback {
		View details;
		
		public CancelledViewHolder(View view) {
			super(view);
			mContext = view.getContext();
			setDetailsView(R.layout.stream_cancelled_expandable_frame);
			details = inflateDetails();
		}

		@Override
		public void bind(int pos, AdapterItem item) {
			super.bind(pos, item);
			title.setText(R.string.skz_cancelled);
			// The title starts as the cancelled text and is replaced only for a rematch; the null
			// check guards the cast, so a null item keeps the cancelled text.
			if (item != null && ((MatchStreamItem)item).match.isRematch()) {
				title.setText(R.string.skz_match_stream_rematch_declined);
			}
			subtitle.setText(R.string.skz_cancelled_subtitle);
			subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_flag, 0, 0, 0);
		}

		@Override
		public void setAvatar(MatchStreamItem item) {
			avatar.setImageResource(R.drawable.avatar_cancelled);
		}
		
		
		public void setupDetails(MatchStreamItem item) {
			TextView titleMatchType = ViewUtils.byId(itemView, R.id.title_match_type);
			final TextView prize = ViewUtils.byId(itemView, R.id.prize);
			final ImageView z_image = ViewUtils.byId(itemView, R.id.view_prize_z);

			List<Player> players = item.match.getPlayers();

			// With no players the method returns before touching any view, so date, id and fee
			// keep whatever they showed before.
			if (players.size() == 0)  
				return;
	
			// Each player is written to the same avatar view, so the last player in the list is
			// the one left on screen.
			for (final Player p : players) {
				final AvatarImageView avatar = ViewUtils.byId(itemView, R.id.skz_cancelled_match_detail_avatar);
				avatar.setPlayerIdAndAvatar(p.getUserId(), p.getAvailableThumbnailUrl());
			}

			TextView date = ViewUtils.byId(itemView, R.id.date);
			TextView id = ViewUtils.byId(itemView, R.id.id);
			titleMatchType.setText(abbreviateTitle(item.match.getName()));
			titleMatchType.setAllCaps(true);
			date.setText(String.format(itemView.getContext().getString(R.string.skz_stream_expanded_space), DateUtils.toCurrentSystemDateFormat(mContext, item.match.getFinishedAt())));
			id.setText(String.format(itemView.getContext().getString(R.string.skz_stream_expanded_space), item.match.getId()));
			
			// The request is asynchronous and the fee views are filled only in the callback; the
			// context is cast to FragmentActivity, so the row must belong to a FragmentActivity or
			// the cast throws.
			ApiClient.getInstance(root.getContext()).api().getTournament(item.match.getTournamentId(), new LanravoCallback<Tournament>((FragmentActivity)root.getContext(), false) {
				@Override
				public void success(Tournament tournament) {
					TextView fee = ViewUtils.byId(itemView, R.id.fee);

					// Cash tournaments hide the Z icon and show the fee in dollars with two
					// decimals (1.5 becomes "$1.50"); otherwise the icon is shown and the Z fee is
					// shown as a plain number. prize and z_image are null-checked, but fee is not,
					// so the layout must contain it.
					if (tournament.isCash()) {
						if (z_image != null) {
							z_image.setVisibility(View.GONE);
						}
						if (prize != null)  {
							prize.setText(FontManager.cashSpan(itemView.getContext(), String.format("$%.2f", tournament.getCashFee()))); 
						}
						fee.setText(itemView.getContext().getString(R.string.skz_match_stream_pending_cash, tournament.getCashFee()));
					} else {
						if (z_image != null) {
							z_image.setVisibility(View.VISIBLE);
						}
						if (prize != null) {
							prize.setText(FontManager.zSpan(itemView.getContext(), String.valueOf(tournament.getZFee())));
						}
						fee.setText(FontManager.instance(itemView.getContext()).changeZStringToZSymbol(itemView.getContext().getString(R.string.skz_match_stream_pending_z, tournament.getZFee() )));
					}
				}

				@Override
				public void failure(LanravoError error) {
					// A failure is only logged, so the fee and prize views keep their earlier
					// text.
					Timber.d("GetTournament: %s", error);
				}
			});
		}


		@Override
		public void onToggle(boolean toggled, MatchStreamItem streamitem) {
			// The collapsed row shows when untoggled and the expanded frame when toggled; details
			// are filled only on expansion, and collapsing leaves them as they were.
			ViewUtils.show(item, !toggled);
			ViewUtils.show(expandable, toggled);

			if (toggled) {
				setupDetails(streamitem);
			}
		}
}
