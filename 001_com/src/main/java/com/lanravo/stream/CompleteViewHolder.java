/*
 * Renders a finished match in the stream. bind clears the expanded player rows and shows the
 * replay button only when both players have replay URLs. It then chooses the title, winnings and
 * play or rematch button from the user's result, shows the relative finish time, and wires either
 * a leaderboard click for live events or the toggle listener. Expanding calls setupDetails, which
 * sorts the players, inflates one row per player into player_root through setupPlayerView, and
 * requests the tournament fee. For a player whose game is still running, a poll fetches the match
 * and reposts checkDone every two seconds until the match is completed, then refreshes the user's
 * matches and posts a UserUpdateEvent.
 */
package com.lanravo.stream;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.lanravo.util.FontManager;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.AvatarImageView;
import com.lanravo.widget.StreamAdapter;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class CompleteViewHolder extends MatchStreamItemViewHolder implements MatchStreamItemViewHolder.ToggleListener.Callback {
		TextView timestamp;
		TextView winnings;
		ImageView winningsIcon;
		ImageButton launchPlay;
		ImageButton launchReplay; 
		TextView rematchText;
		View details;
		LinearLayout player_root;
		/**
		 * Receives the match when the loss-state rematch button is pressed.
		 */
		final StreamAdapter.MatchListener listener;
		/**
		 * Called without a null check when the play button opens the tournaments list, so it must
		 * be non-null.
		 */
		StreamButtonsListener streamButtonsListener;
		/**
		 * Used without a null check for live-event clicks and live-event expansion.
		 */
		YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener;
		StreamAdapter.ReplayListener replayListener;
		/**
		 * Created with no looper argument, so it is bound to the looper of the thread that
		 * constructs the holder, and reposted polls run there.
		 */
		private Handler handler = new Handler();
		/**
		 * Assigned in setupPlayerView and removed and reposted from the poll callback; a later
		 * in-progress player overwrites it.
		 */
		private Runnable checkDone;

        public interface StreamButtonsListener {
            void showTournamentsList(Match match);
            void showReplays(Match match);
        }
		
		public CompleteViewHolder(View view, StreamAdapter.MatchListener listener, StreamAdapter.ReplayListener replayListener, StreamButtonsListener streamButtonsListener,  YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {
			super(view);
			mContext = view.getContext();
			setDetailsView(R.layout.pending_details);
			details = inflateDetails();
			// Container for the per-player rows, emptied by resetDetails and filled by
			// setupDetails.
			player_root = (LinearLayout)details.findViewById(R.id.players);
			this.listener = listener;
			this.streamButtonsListener = streamButtonsListener;
			this.replayListener = replayListener;
			this.customLeaderboardListener = customLeaderboardListener;
			
			timestamp = ViewUtils.byId(view, R.id.timestamp);
			winnings = ViewUtils.byId(view, R.id.winnings);
			winningsIcon = ViewUtils.byId(view, R.id.winnings_icon);
			launchPlay = ViewUtils.byId(view, R.id.launch_play);
			launchReplay = ViewUtils.byId(view, R.id.launch_replay);
			rematchText = ViewUtils.byId(view, R.id.rematch_text);
		}

		@Override
		public void bind(final int pos, AdapterItem item) {
			super.bind(pos, item);
						
			// Clears rows left from the match this recycled holder showed before; setupDetails
			// adds them back only if the item is toggled.
			resetDetails();
			final MatchStreamItem matchitem = (MatchStreamItem)item;
			// Without a user the rest of the row is not rebound, and only the cleared player list
			// changes.
			if (mUser == null)  
				return;
			
			Player me = getUser(matchitem);
			Player them = getOpponent(matchitem);

			// The toggled state lives on the item, so a recycled holder restores the expanded or
			// collapsed state of the match it now shows.
			if (matchitem.toggled) {
				setupDetails(matchitem);
			} else {
				ViewUtils.show(itemView, !matchitem.toggled);
				ViewUtils.show(expandable, matchitem.toggled);
			}
						
			// The replay button needs both replay URLs; otherwise it is hidden so a reused holder
			// does not offer a replay from another match.
			if (me != null && them != null && me.getReplayUrl() != null && them.getReplayUrl() != null) {
				Timber.d("ME REPLAY URL: " + me.getReplayUrl() + " \nOPPONENT REPLAY URL: " + them.getReplayUrl());
				launchReplay.setVisibility(View.VISIBLE);
				launchReplay.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	if (CompleteViewHolder.this.replayListener != null) {
	                		CompleteViewHolder.this.replayListener.launchReplay(matchitem.match);
	                	}
	                }
	            });
	        } else {
	        	launchReplay.setVisibility(View.GONE);
	        }

			// Text sizes and visibilities are set in both branches because holders are reused:
			// live events get the match name at 18sp and no subtitle or buttons, and other matches
			// get 14sp.
			if (matchitem.match.isLiveEvent()) {
				rematchText.setVisibility(View.GONE);
				launchPlay.setVisibility(View.GONE);
				title.setText(matchitem.match.getName());
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				subtitle.setVisibility(View.GONE);
			} else {
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				subtitle.setVisibility(View.VISIBLE);
				rematchText.setVisibility(View.VISIBLE);
				launchPlay.setVisibility(View.VISIBLE);
				
				// A tie is checked before a win, so a player flagged as both shows the tied title.
				if (me != null && (me.isTie() || me.isWinner())) {
					if (me.isTie()) {
						title.setText(R.string.skz_you_tied);
					} else {
						title.setText(R.string.skz_won);
					}
					
					winnings.setVisibility(View.VISIBLE);
					winningsIcon.setVisibility(View.VISIBLE);
					Context ctx = winnings.getContext();

					// Cash is shown first when above zero (2.5 becomes "$2.50", with the icon
					// hidden), then Z when above zero, and otherwise the ticketz count with its
					// icon, even when that count is zero.
					if (me.getCashPrize() > 0.0) {
						winnings.setText(FontManager.cashSpan(ctx, String.format("$%.2f", me.getCashPrize())));
						winningsIcon.setVisibility(View.GONE);
					} else {
						if (me.getZPrize() > 0) {
							winnings.setText(FontManager.zSpan(ctx, String.valueOf(me.getZPrize())));
							winningsIcon.setImageResource(R.drawable.ic_z_footer);
						} else {
							winnings.setText(FontManager.ticketzSpan(ctx, String.valueOf(me.getTicketzPrize())));
							winningsIcon.setImageResource(R.drawable.ic_ticketz_footer);
						}
					}

					launchPlay.setImageResource(R.drawable.btn_stream_play);
					rematchText.setText("");
	
					launchPlay.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View view) {
		                	streamButtonsListener.showTournamentsList(matchitem.match);
		                }
		            });
				} else {
					title.setText(R.string.skz_loss);
					winnings.setVisibility(View.GONE);
					winningsIcon.setVisibility(View.GONE);
					// On a loss the button becomes a rematch accept only when a rematch can be
					// challenged; otherwise it opens the tournaments list as it does for a win.
					if (matchitem.match.canChallengeRematch()) {
						launchPlay.setImageResource(R.drawable.btn_stream_accept);
						rematchText.setText(R.string.skz_match_rematch);
						launchPlay.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View view) {
			                	listener.launchMatch(matchitem.match);
			                }
			            });
					} else {
						launchPlay.setImageResource(R.drawable.btn_stream_play);
						rematchText.setText("");
						
						launchPlay.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View view) {
			                	streamButtonsListener.showTournamentsList(matchitem.match);
			                }
			            });
					}
				}
			}
			
			// getFinishedAt must be non-null here; the span uses minute resolution, so a match
			// that finished 90 minutes ago reads in hours rather than minutes.
			long time = matchitem.match.getFinishedAt().getTime();
			long now = System.currentTimeMillis();
			timestamp.setText(DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS));

			// Live events open the leaderboards on a row click and get no toggle listener; other
			// matches get the toggle listener, updated with this item.
			if (matchitem.match.isLiveEvent()) {
				 root.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	customLeaderboardListener.showLeaderboards(matchitem.match);
		            }
		         });
			} else {
				initializeToggleListener();
				mToggleListener.update(matchitem);
			}

			
			// Without an opponent the subtitle is not set and keeps its earlier text.
			if (them != null) { 
				setSubtitle(R.string.skz_vs, them.getName());
			}
		}

		public void resetDetails() {
			player_root.removeAllViews();
		}

		public void setupDetails(MatchStreamItem item) {
			TextView titleWinner = ViewUtils.byId(itemView, R.id.title_winner);
			TextView titleMatchType = ViewUtils.byId(itemView, R.id.title_match_type);

			List<Player> players = item.match.getPlayers();

			if (players.size() == 0)
				return;

			// Sorts the list returned by getPlayers in place by Player's natural ordering, which
			// sets the order of the rows.
			Collections.sort(players);
			
			for (final Player p : players) {
				// Inflating with attachToRoot false applies player_root's layout params without
				// attaching the row; it is added explicitly after setupPlayerView fills it.
				View v = LayoutInflater.from(root.getContext()).inflate(R.layout.expanded_player, player_root, false);

				// Only the current user's row sets the result title, with tie checked before win;
				// mUser must be non-null.
				if (p.getUserId().equals(mUser.getId())) {
					if (p.isTie()) {
						titleWinner.setText(R.string.skz_you_tied);
					} else if (p.isWinner()) {
						titleWinner.setText(R.string.skz_won);
					} else {
						titleWinner.setText(R.string.skz_loss);
					}
				}

				setupPlayerView(p, v, item.match.getId());

				player_root.addView(v);
			}

			TextView date = ViewUtils.byId(itemView, R.id.date);
			TextView id = ViewUtils.byId(itemView, R.id.id);
			titleMatchType.setText(item.match.getName());
			titleMatchType.setAllCaps(true);
			date.setText(String.format(itemView.getContext().getString(R.string.skz_stream_expanded_space), com.lanravo.util.DateUtils.toCurrentSystemDateFormat(mContext, item.match.getFinishedAt())));
			id.setText(String.format(itemView.getContext().getString(R.string.skz_stream_expanded_space), item.match.getId()));

			// Same asynchronous fee lookup as the collapsed row uses, so it needs a
			// FragmentActivity context and leaves the fee unchanged on failure.
			ApiClient.getInstance(root.getContext()).api().getTournament(item.match.getTournamentId(), new LanravoCallback<Tournament>((FragmentActivity)root.getContext(), false) {
				@Override
				public void success(Tournament tournament) {
					TextView fee = ViewUtils.byId(itemView, R.id.fee);
					Context context = itemView.getContext();

					if (tournament.isCash()) {
						fee.setText(context.getString(R.string.skz_match_stream_pending_cash, tournament.getCashFee()));
					} else {
						fee.setText(FontManager.instance(context).changeZStringToZSymbol(context.getString(R.string.skz_match_stream_pending_z, tournament.getZFee() )));
					}

				}

				@Override
				public void failure(LanravoError error) {
					Timber.d("GetTournament: %s", error);
				}
			});
		}

		public void setupPlayerView(Player p, View v, String matchId) {
			AvatarImageView avatar = ViewUtils.byId(v, R.id.avatar);
			avatar.setPlayerIdAndAvatar(p.getUserId(), p.getAvailableThumbnailUrl());
			
			TextView name = ViewUtils.byId(v, R.id.name);
			TextView score = ViewUtils.byId(v, R.id.score);
			TextView ticketz = ViewUtils.byId(v, R.id.ticketz);
			TextView prize = ViewUtils.byId(v, R.id.prize);
			ImageView z_image = ViewUtils.byId(v, R.id.view_prize_z);	
			TextView taunt_title = ViewUtils.byId(v, R.id.title_taunt);
			RelativeLayout taunt = (RelativeLayout)v.findViewById(R.id.title_taunt_layer);
			LinearLayout ticketzGroup = ViewUtils.byId(v, R.id.ticketz_group);
			LinearLayout prizeGroup = ViewUtils.byId(v, R.id.prize_group);

			// Players other than first place lose the taunt and prize group, and the ticketz
			// margins drop to zero; fresh rows are inflated each time, so nothing needs restoring.
			if(p.getPosition() != 1) {
				taunt.setVisibility(View.GONE);
				prizeGroup.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ticketzGroup.getLayoutParams();
				params.setMargins(0,0,0,0);
				ticketzGroup.setLayoutParams(params);
			}

			if(p.getShoutout() != null) {
				taunt_title.setText(p.getShoutout());
			} else {
				taunt_title.setText(R.string.skz_no_shout_out_yet);
			}

            // A zero Z prize hides the Z icon and shows the cash prize, so a player with no prize
            // at all reads "$0.00"; otherwise the Z amount is shown as an integer.
            if (p.getZPrize() == 0) {
                z_image.setVisibility(View.GONE);
                prize.setText(String.format("$%.2f", p.getCashPrize()));
                prize.setTextColor(v.getResources().getColor(R.color.cash_stroke_color));
            } else {
                prize.setText(p.getZPrize() + "");
                prize.setTextColor(v.getResources().getColor(R.color.z_bottom));
            }

			ticketz.setText(String.valueOf(p.getTicketzPrize()));
			ticketz.setTextColor(v.getResources().getColor(R.color.ticketz_top));

			name.setText(p.getName());
			
			// Aborted takes precedence over started. A finished score is formatted with grouping
			// and up to two decimals, so 12345.678 becomes "12,345.68".
			if (p.isAborted()) {
				score.setText(v.getContext().getString(R.string.skz_state_aborted));
			} else if (p.isStarted()) {
				score.setText(v.getContext().getString(R.string.skz_your_score) + v.getContext().getString(R.string.skz_match_stream_game_in_progress));
				final ApiClient apiClient = ApiClient.getInstance(mContext);
				final UserApi userApi = apiClient.user();
				checkDone = getCheckDone(apiClient, userApi, matchId);
				// The first poll runs on a new thread; later polls are reposted through the
				// handler.
				Thread t = new Thread(checkDone);
				t.start();

			} else {
				DecimalFormat precision = new DecimalFormat("#,##0.##");
				score.setText(v.getContext().getString(R.string.skz_score) + precision.format(p.getScore()));
			}

			// Positions 1 to 4 map to medal drawables; a position of 0 or less gets no medal.
			if (p.getPosition() > 0) {
				int image = -1;
				switch (p.getPosition()) {
					case 1:
						image = R.drawable.ic_medal_1st_place;
						break;
					case 2:
						image = R.drawable.ic_medal_2nd_place;
						break;
					case 3:
						image = R.drawable.ic_medal_3rd_place;
						break;
					case 4:
						image = R.drawable.ic_medal_4th_place;
						break;
				}
				Picasso.with(v.getContext()).load(image).into((ImageView) ViewUtils.byId(v, R.id.medal));
			}
		}

	// Polls the match until it is completed, then refreshes the user's matches
	private Runnable getCheckDone(final ApiClient apiClient, final UserApi userApi, final String matchId) {
		return new Runnable() {
			@Override
			public void run() {
				userApi.getMatch(mUser.getId(), matchId, new retrofit.Callback<Match>() {
					@Override
					public void success(Match match, Response response) {
						// Both branches remove pending copies of checkDone first, so at most one
						// copy waits on the handler; a completed match stops the poll and triggers
						// the refresh, and otherwise the poll is retried after 2000 ms.
						if (match.isCompleted()) {
							handler.removeCallbacks(checkDone);
							apiClient.updateUserMatches(null);
							BusProvider.getInstance().post(new UserUpdateEvent());
						} else {
							handler.removeCallbacks(checkDone);
							handler.postDelayed(checkDone, 2000);
						}
					}

					@Override
					public void failure(RetrofitError e) {
						// A failed request is only logged and not rescheduled, so polling stops
						// there.
						Timber.e(e, "Could not get match");
					}
				});
			}
		};
	}

	@Override
		public void onToggle(boolean toggled, MatchStreamItem streamitem) {

			// Expanding a live event opens the leaderboards instead; collapsing any match hides
			// the expanded frame and clears the player rows.
			if (toggled && streamitem.match.isLiveEvent()){
				customLeaderboardListener.showLeaderboards(streamitem.match);
			} else {
				ViewUtils.show(item, !toggled);
				ViewUtils.show(expandable, toggled);

				if (toggled) {
					setupDetails(streamitem);
				} else {
					resetDetails();
				}
			}
		}
	}
