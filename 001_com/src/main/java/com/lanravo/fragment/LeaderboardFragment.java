package com.lanravo.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.leaderboard.LeaderboardAdapter;
import com.lanravo.leaderboard.LeaderboardAdapterItem;
import com.lanravo.leaderboard.LeaderboardViewHolder;
import com.lanravo.leaderboard.PlaceholderPlayer;
import com.lanravo.model.Leaderboard;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.widget.FontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class LeaderboardFragment extends RecyclerViewFragment {

	private static final String ARG_MATCH = ".matchParcel";
	private static final String ARG_TOURNAMENT = ".tournamentParcel";
	private static final String ARG_LEADERBOARD = ".leaderboardParcel";
	private static final String ARG_PLAYERS = ".playerListParcel";
	private static final String ARG_LIST_POS = ".firstVisiblePos";

	private static final int LOAD_UP = -1;
	private static final int LOAD_NONE = 0;
	private static final int LOAD_DOWN = 1;

	private boolean mHasSeen;
	private LayoutInflater mInflater;
	private View mLoading;
	private LanravoApi mLanravoApi;
	private User mUser;
	private LinearLayoutManager mLayoutMgr;
	private TextView mTimeLeft;
	private String mLastPlayerId;
	private String mFirstPlayerId;
	private boolean mFirstLoad = true;

	private Leaderboard mLeaderboard;
	private ArrayList<Leaderboard.Player> mPlayers = new ArrayList<Leaderboard.Player>();
	private int loadingDirection;
	private View mRootView;

	public static LeaderboardFragment newInstance() {
		return newInstance(new Bundle());
	}

	public static LeaderboardFragment newInstance(Match aMatch, Tournament aTour) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_MATCH, aMatch);
		args.putParcelable(ARG_TOURNAMENT, aTour);
		return newInstance(args);
	}

	public static LeaderboardFragment newInstance(Leaderboard aLeaderboard) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_LEADERBOARD, aLeaderboard);
		return newInstance(args);
	}

	/**
	 * The saved state is copied into the arguments. That way, recreating from saved state uses the
	 * same restore path as the other factory methods.
	 */
	public static LeaderboardFragment newInstance(Bundle aSaveState) {
		LeaderboardFragment frag = new LeaderboardFragment();
		frag.setArguments(new Bundle());
		if (aSaveState != null) {
			frag.getArguments().putAll(aSaveState);
		}
		return frag;
	}

	private LanravoUserPreferences userPrefs;
	private LanravoPreferences globalPrefs;

	/**
	 * Only works inside HomeActivity. Without a leaderboard, the leagues tab is shown with a null
	 * bundle.
	 */
	public void reloadLeaderboard(Leaderboard aLeaderboard) {
		// Remove this fragment and show the leagues tab again, handing over
		// the leaderboard if there is one.
		if (getActivity() != null && getActivity() instanceof HomeActivity) {
			Bundle bundle = null;
			if (aLeaderboard != null) {
				bundle = new Bundle();
				bundle.putParcelable(ARG_LEADERBOARD, aLeaderboard);
			}
			HomeActivity homeActivity = (HomeActivity) getActivity();
			homeActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
			ReactHomeFragment.showTab(ReactHomeFragment.Tab.LEAGUES, bundle, false);

		}
	}

	/**
	 * Clears the home container and reloads the leaderboards.
	 */
	public void reloadHomeLeaderboard() {
		// The existing cards are cleared first, so reloading does not stack duplicate cards.
		ViewGroup homeFrame = byId(mRootView, R.id.skz_leaderboard_home_container);
		if (homeFrame != null) {
			homeFrame.removeAllViews();
		}
		mLanravoApi.getLeaderboards(getLeaderboardsCallback());
	}

	private List<Tournament> customEvents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leaderboardZClicked = false;
		leaderboardCashClicked = false;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, @Nullable ViewGroup aContainer, @Nullable Bundle aSavedInstanceState) {
		mInflater = aInflater;
		mRootView = mInflater.inflate(R.layout.fragment_leaderboard, aContainer, false);
		mLoading = byId(mRootView, R.id.skz_leaderboard_loading);

		setRecyclerView(byId(mRootView, R.id.skz_leaderboard_list));
		getRecyclerView().setHasFixedSize(false);

		mLayoutMgr = new LinearLayoutManager(getActivity());
		getRecyclerView().setLayoutManager(mLayoutMgr);
		getRecyclerView().setOnScrollListener(mEndlessScroller);

		customEvents = new ArrayList<>();

		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle aSavedInstanceState) {
		super.onActivityCreated(aSavedInstanceState);

		userPrefs = LanravoUserPreferences.instance(getActivity());
		globalPrefs = LanravoPreferences.instance(getActivity());
		mUser = userPrefs.getUser();

		mLanravoApi = ApiClient.getInstance(getActivity()).api();
		mHasSeen = userPrefs.hasSeenLeaderboard();

		// Did we get a leaderboard already?
		if (getArguments().containsKey(ARG_LEADERBOARD)) {
			// Yes, leaderboard provided; if we have player data already we'll
			// show that, otherwise we'll get it.
			mLeaderboard = getArguments().getParcelable(ARG_LEADERBOARD);
			setupHeader();

			// Okay, we have the leaderboard header; are we setting up again
			// (probably a re-orientation) or first-time?
			if (getArguments().containsKey(ARG_PLAYERS)) {
				// second setup, we likely have player data; if we have previous
				// position, we'll restore it.
				mPlayers = getArguments().getParcelableArrayList(ARG_PLAYERS);
				// Restores the downward paging cursor from the last saved player.
				if (mPlayers != null) {
					mLastPlayerId = mPlayers.get(mPlayers.size() - 1).getId();
				}
				int firstVisible = getArguments().getInt(ARG_LIST_POS, 0);
				setAdapter(new LeaderboardAdapter(getActivity(), mLeaderboard, mPlayers));
				getRecyclerView().scrollToPosition(firstVisible);
			} else {
				// first setup, no player data, go get first page
				mPlayers.clear();
				// First page of 50 players, with no cursor.
				mLanravoApi.getLeaderboard(mLeaderboard.getId(), 50, null, null, null, getPlayersCallback());
			}

		} else {
			// No, nothing provided; get leaderboard meta, pick one to display,
			// and list players
			mLanravoApi.getLeaderboards(getLeaderboardsCallback());
		}
	}

	/**
	 * Picks what to display from the list of leaderboards. A STARTED cash board comes first, then
	 * a STARTED Z board. Locked boards show the unlock prompt. A first visit shows the unlocked
	 * dialog once. Otherwise the home cards are shown.
	 */
	private Callback<Leaderboard[]> getLeaderboardsCallback() {

		// The activity and fragment manager are captured now, so the callback uses the same ones
		// when it returns.
		final FragmentActivity activity = getActivity();
		final FragmentManager fragmentManager = getFragmentManager();

		return new Callback<Leaderboard[]>() {
			@Override
			public void success(Leaderboard[] aLeaderboardsList, Response aResponse) {

				// The response can arrive after the fragment is detached. Nothing is touched
				// unless it is still added.
				if (isAdded()) {
					Leaderboard cashCurrent = null;
					Leaderboard zCurrent = null;
					Leaderboard lastCompleted = null;
					for (Leaderboard board : aLeaderboardsList) {
						if (board.isCash()) {
							if ("STARTED".equals(board.getState())) {
								cashCurrent = board;
							} else {
								// Any finished cash board overwrites lastCompleted. A finished Z
								// board is used only when no finished board has been seen yet, so
								// cash wins over Z.
								lastCompleted = board;
							}
						} else if (board.isZ()) {
							if ("STARTED".equals(board.getState())) {
								zCurrent = board;
							} else if (lastCompleted == null) {
								lastCompleted = board;
							}
						}
					}

					mLoading.setVisibility(View.GONE);
					// Cash has first priority, followed by Z when there is no
					// cash.
					mLeaderboard = cashCurrent != null ? cashCurrent : zCurrent;
					Leaderboard displayLeaderboard = mLeaderboard;
					// Fall back to the Z board when the chosen board has no prizes
					if (displayLeaderboard != null && displayLeaderboard.getTotalPrizes() == 0 && zCurrent != null) {
						displayLeaderboard = zCurrent;
					}

					if (mLeaderboard != null) {
						if (mLeaderboard.isLocked()) {
							// There are leaderboards, but the user hasn't
							// played enough games in them yet to earn
							// access to the leaderboard yet.
							showUnlock(displayLeaderboard, mLeaderboard.getGamesToUnlock());
						} else if (!mHasSeen) {
							// The user has earned access to the leaderboards
							// but hasn't seen them yet; show the unlocked dialog.
							mHasSeen = true;
							userPrefs.setSeenLeaderboards(true);
							LeaderboardsUnlockedFragment frag = LeaderboardsUnlockedFragment.newInstance(displayLeaderboard);
							frag.setTargetFragment(LeaderboardFragment.this, 0);
							frag.show(fragmentManager, "tutorial");
						} else {
							// If they've seen existing leaderboards, we'll just
							// display the current ones without any
							// introduction.
							setupHome(cashCurrent, zCurrent);

							// Show the congratulations screen once for the
							// completed leaderboard.
							if (lastCompleted != null) {
								LanravoUserPreferences prefs = LanravoUserPreferences.instance(activity);
								// The seen flag is stored before the congratulations screen is
								// added, so it appears only once per completed leaderboard id.
								if (!prefs.hasSeenLeaderboardComplete(lastCompleted.getId())) {
									prefs.setSeenLeaderboardComplete(lastCompleted.getId());
									Fragment detailView = LeaderboardCongratsFragment.newInstance(lastCompleted);
									detailView.setTargetFragment(LeaderboardFragment.this, 0);
									fragmentManager.beginTransaction().add(R.id.inner_fragment_content, detailView).addToBackStack(null).commit();
								}
							}
						}
					}
				}
			}

			@Override
			public void failure(RetrofitError aError) {
				placeholderToast("Error retrieving leaderboards");
			}
		};
	}

	/**
	 * @param playersFrame
	 * @param currentLeaderBoard
	 * @return callback that fills the home view with 3 players
	 */
	private Callback<Leaderboard.Player[]> getPlayersWithUserCallback(final ViewGroup playersFrame, final Leaderboard currentLeaderBoard) {

		final FragmentActivity activity = getActivity();

		return new LanravoCallback<Leaderboard.Player[]>(activity) {

			@Override
			public void success(Leaderboard.Player[] playersResult) {
				int numPlayers = playersResult.length;
				List<Leaderboard.Player> threePlayers = new ArrayList<>();

				List<Leaderboard.Player> players = new ArrayList<Leaderboard.Player>(Math.max(numPlayers, 0));
				players.addAll(Arrays.asList(playersResult));
				boolean playerInList = false;
				if (numPlayers != 0) {

					// trying to find current user in the leaderboard
					for (int i = 0; i < players.size(); i++) {
						if (players.get(i).getName().equalsIgnoreCase(mUser.getUsername())) {
							playerInList = true;
							// With fewer rows than itemsInView, everyone is shown and placeholders
							// fill the rest. They are numbered itemsInView+1-k. For example, 1
							// player gives difference 2 and placeholders 2 and 3.
							if (players.size() < itemsInView) {
								// If leaderboard consist of 1 or 2 players(current user whomever) -> just output players and fill placeholders

								for (Leaderboard.Player player : players) {
									threePlayers.add(player);
								}
								int difference = itemsInView - players.size();

								for (int k = difference; k > 0; k--) {
									Leaderboard.Player player = new PlaceholderPlayer(activity, (itemsInView + 1 - k));
									threePlayers.add(player);
								}

							} else if (i == 0) {
								// If current user is first in the leaderboard - show current user and 2 next
								Timber.d("FIRST PLACE!");
								threePlayers.add(players.get(i));
								threePlayers.add(players.get(i + 1));
								threePlayers.add(players.get(i + 2));
							} else if (i == (players.size() - 1)) {
								// If current user is last in the leaderboard - show current user and 2 previous
								Timber.d("LAST PLACE!");
								threePlayers.add(players.get(i - 2));
								threePlayers.add(players.get(i - 1));
								threePlayers.add(players.get(i));
							} else {
								// If user is somewhere between first and last - show 3 users, user is in the middle
								Timber.d("ANOTHER PLACE!");
								threePlayers.add(players.get(i - 1));
								threePlayers.add(players.get(i));
								threePlayers.add(players.get(i + 1));
							}
						}
					}
				} else {
					// With an empty result, every slot is a placeholder, numbered 1 through
					// itemsInView.
					for (int i = 1; i <= itemsInView; i++) {
						players.add(new PlaceholderPlayer(activity, i));
					}

				}

				// Empty part goes here (only if there is not enough users in list)
				if (numPlayers != 0) {
					// When the user is not found, the board's own top players are used instead of
					// this result.
					if (playerInList == false) {

						// If there are only 3 users in top - show theese 3 users
						if (currentLeaderBoard.getTopPlayers().size() == itemsInView) {
							threePlayers = currentLeaderBoard.getTopPlayers();
						} else {
							// If we have 1 or 2 users in top we show theese users plus 1 or 2 empty slots
							for (int i = 0; i < currentLeaderBoard.getTopPlayers().size(); i++) {
								threePlayers.add(currentLeaderBoard.getTopPlayers().get(i));
							}
							int difference = itemsInView - currentLeaderBoard.getTopPlayers().size();

							for (int k = difference; k > 0; k--) {
								Leaderboard.Player player = new PlaceholderPlayer(activity, (itemsInView + 1 - k));
								threePlayers.add(player);
							}

						}

					}
				} else {
					threePlayers = players;
				}

				List<LeaderboardAdapterItem> items = LeaderboardAdapter.getItems(threePlayers);
				List<Leaderboard.Prize> prizes = currentLeaderBoard.getPrizes();

				// With no prizes, the prizes title in the card's parent view is hidden.
				if (prizes.size() == 0) {
					TextView prizesTitle = byId((View) playersFrame.getParent(), R.id.prizes_title);
					prizesTitle.setVisibility(View.GONE);
				}

				for (int i = 0; i < items.size(); i++) {
					LeaderboardAdapterItem item = items.get(i);
					LeaderboardViewHolder holder = item.getViewHolder(mInflater, playersFrame, currentLeaderBoard);
					holder.prepForHome();
					holder.bind(item, mUser.getId(), R.string.skz_leader_winnings_cash_fmt, prizes);
					playersFrame.addView(holder.itemView);
				}
			}

			@Override
			public void failure(LanravoError aError) {
				loadingDirection = LOAD_NONE;
			}

		};
	}

	/**
	 * @return callback for the full leaderboard list
	 */
	private Callback<Leaderboard.Player[]> getPlayersCallback() {
		final FragmentActivity activity = getActivity();

		return new LanravoCallback<Leaderboard.Player[]>(activity) {
			@Override
			public void success(Leaderboard.Player[] playersResult) {
				mLoading.setVisibility(View.GONE);
				List<Leaderboard.Player> players = new ArrayList<Leaderboard.Player>(Arrays.asList(playersResult));

				// Add placeholder players in case we have more prize slots to offer than players in the leaderboard
				if (mLeaderboard.getNumPlayers() < mLeaderboard.getPrizes().size() && (players.size() == 0 || players.get(0).getPlace() == 1)) {
					int missingPositionCount = mLeaderboard.getPrizes().size() - mLeaderboard.getNumPlayers();
					int basePosition = mLeaderboard.getNumPlayers() + 1; // +1 because you want your padded list to start at (num players) + 1.

					for (int i = 0; i < missingPositionCount; i++) {
						players.add(new PlaceholderPlayer(activity, i + basePosition));
					}
				}

				// Strip placeholders from the current list before merging in the new page.
				mPlayers = removePlaceholders(mPlayers);
				// Merge order matters. Placeholders are stripped first so they are neither
				// duplicated nor sorted among real players. Each branch then records an anchor
				// player before merging, so the view can stay on the rows the user was looking at.
				if (loadingDirection == LOAD_UP) {
					// We're loading players 'above' the list. Remember the
					// first element of the old list for scroll positioning.
					Leaderboard.Player oldFirst = mPlayers.size() > 0 ? mPlayers.get(0) : null;

					// Add players to the front and completely re-sort.
					mPlayers.addAll(0, players);
					//fix duplicate users
					mPlayers = sortAndRemoveExtraPlayers(mPlayers, loadingDirection);
					// Have the adapter rebuild its item list for the entire list.
					((LeaderboardAdapter) getAdapter()).setItems(LeaderboardAdapter.getItems(mPlayers));
					// Notify the (recycler) adapter that the entire list is new. It has no way of knowing otherwise.
					getAdapter().notifyDataSetChanged();
					// Keep the previously first player in view.
					if (oldFirst != null && oldFirst.getId() != null) {
						// oldFirst would have been null if we've only seen
						// placeholders.
						mLayoutMgr.scrollToPositionWithOffset(((LeaderboardAdapter) getAdapter()).getPositionOfPlayer(oldFirst), 20);
					}
				} else {
					// We're loading players 'below' the list. Remember the
					// last element of the old list for scroll positioning.
					Leaderboard.Player oldLast = mPlayers.size() > 0 ? mPlayers.get(mPlayers.size() - 1) : null;
					// Add players to the bottom and completely re-sort.
					mPlayers.addAll(players);
					//fix duplicate users
					mPlayers = sortAndRemoveExtraPlayers(mPlayers, loadingDirection);

					// Create a new adapter with the new player list, and swap
					// the current one for it.
					LeaderboardAdapter adapter = new LeaderboardAdapter(activity, mLeaderboard, mPlayers);
					swapAdapter(adapter);
					// Keep the previously last player in view.
					if (oldLast != null && oldLast.getId() != null && players.size() > 0) {
						// oldLast would have been null if we've only seen
						// placeholders.
						mLayoutMgr.scrollToPositionWithOffset(((LeaderboardAdapter) getAdapter()).getPositionOfPlayer(oldLast), mLayoutMgr.getHeight() - 70);
					}
				}

				// On the first load, center the list on the user.
				if (mFirstLoad && mLeaderboard.getPlayer() != null) {
					int pos = ((LeaderboardAdapter) getAdapter()).getPositionOfPlayer(mLeaderboard.getPlayer());
					// Position 0 already shows at the top, so only later positions are centred.
					// The check also skips the case where the player is not in the adapter.
					if (pos > 0) {
						mLayoutMgr.scrollToPositionWithOffset(pos, mLayoutMgr.getHeight() / 2);
					}
				}

				mFirstLoad = false;

				// Save the first and last players for next-page paging.
				List<Leaderboard.Player> realPlayers = removePlaceholders(mPlayers);
				if (realPlayers.size() > 0) {
					mFirstPlayerId = realPlayers.get(0).getId();
					mLastPlayerId = realPlayers.get(realPlayers.size() - 1).getId();
				}
				loadingDirection = LOAD_NONE;
			}

			@Override
			public void failure(LanravoError aError) {
				mLoading.setVisibility(View.GONE);
				loadingDirection = LOAD_NONE;
			}
		};
	}

	/**
	 * Endless paging in both directions. Only one request is in flight at a time: loadingDirection
	 * stays non-NONE until the players callback resets it, on success or on failure.
	 */
	private RecyclerView.OnScrollListener mEndlessScroller = new RecyclerView.OnScrollListener() {
		private final int threshold = 10;
		private int total = 0;
		private int more = 0;

		@Override
		public void onScrolled(RecyclerView aRecyclerView, int aDx, int aDy) {

			// If we're already loading (waiting for a player-list response), don't consider
			// loading more either way.
			if (loadingDirection == LOAD_NONE) {
				if (aDy < 0) {
					// Moving up; near the top, load the previous page
					more = mLayoutMgr.findFirstCompletelyVisibleItemPosition();
					if (more < threshold) {
						loadingDirection = LOAD_UP;
						mLanravoApi.getLeaderboard(mLeaderboard.getId(), 50, null, mFirstPlayerId, null, getPlayersCallback());
					}
				} else {
					// This branch also handles aDy == 0. More is requested only when fewer than 10
					// rows remain below the last visible one.
					total = mLayoutMgr.getItemCount();
					more = total - mLayoutMgr.findLastVisibleItemPosition();
					// A trailing placeholder means the list already reaches the last prize slot,
					// so paging down stops there.
					if ((more < threshold) && mPlayers.size() > 0 && !(mPlayers.get(mPlayers.size() - 1) instanceof PlaceholderPlayer)) {
						// if last responder on the list is placeholder, dont load more leaders down
						loadingDirection = LOAD_DOWN;
						// Scrolling down asks for the page after the last real player.
						mLanravoApi.getLeaderboard(mLeaderboard.getId(), 50, mLastPlayerId, null, null, getPlayersCallback());
					}
				}
			}
		}

	};

	// //////////////////////////////////////////////////////////////////////
	// Local functionality (utility methods)
	// //////////////////////////////////////////////////////////////////////

	private void showUnlock(Leaderboard leaderBoard, int aGamesToUnlock) {
		Timber.d("Showing Unlock Leaderboards..." + leaderBoard);

		TextView unlock = byId(mRootView, R.id.skz_leaderboard_unlock);

		ImageView img = byId(mRootView, R.id.skz_leaderboard_z_img);
		FontTextView prizeTextView = byId(mRootView, R.id.skz_leaderboard_locked_total_prizes);

		FontTextView inPrizesTextView = byId(mRootView, R.id.leaderboard_locked_title_in_prizes);
		FontTextView guaranteedTextView = byId(mRootView, R.id.leaderboard_locked_title_guaranteed);

		if (leaderBoard.isCash() && img != null) {
			img.setVisibility(View.GONE);
		}

		if (leaderBoard.isCash() && leaderBoard.getTotalPrizes() != 0) {
			prizeTextView.setText(getString(R.string.skz_cash_bonus_format, leaderBoard.getTotalPrizes()));

		} else if (leaderBoard.isZ() && leaderBoard.getTotalPrizes() != 0) {
			ImageView trophy = byId(mRootView, R.id.skz_leaderboard_lock_trophy);

			prizeTextView.setText(getString(R.string.skz_z_bonus_format, leaderBoard.getTotalPrizes()));
			prizeTextView.setGradient(R.array.z_gradient_colors);

			inPrizesTextView.setGradient(R.array.z_gradient_colors);
			guaranteedTextView.setGradient(R.array.z_gradient_colors);

			if (img != null) {
				img.setImageResource(R.drawable.icon_zgames_large);
			}
		} else {
			LinearLayout prizesLayer = byId(mRootView, R.id.skz_leaderboard_locked_prizes_area);
			if (prizesLayer != null) {
				prizesLayer.setVisibility(View.GONE);
			}

		}

		LinearLayout layer = byId(mRootView, R.id.unlock_layer);

		// The games count is located inside the formatted string so it alone can be coloured and
		// bolded. This assumes the format output contains the number.
		String text = getString(R.string.skz_leaderboard_unlock_a, aGamesToUnlock);
		String games = Integer.toString(aGamesToUnlock);
		int i = text.indexOf(games);
		int len = games.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Highlight the number of games to play.
		builder.setSpan(new RelativeSizeSpan(1f), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int unlockColor = getResources().getColor(R.color.balance_item_white);
		builder.setSpan(new ForegroundColorSpan(unlockColor), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(Typeface.BOLD), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text = getString(R.string.skz_leaderboard_unlock_b);
		// The +1 skips the space appended just below, so the bold span covers exactly the second
		// string.
		i = builder.length() + 1;
		len = text.length();
		builder.append(" ").append(text);
		builder.setSpan(new StyleSpan(Typeface.BOLD), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		unlock.setText(builder);
		layer.setVisibility(View.VISIBLE);
		unlock.setVisibility(View.VISIBLE);

		mLoading.setVisibility(View.GONE);
	}

	/**
	 * Adds one card per board that is present: cash first, then Z. Each card fetches its own
	 * players. mTimeLeft ends up pointing at the card of the displayed board, so only that card's
	 * countdown is refreshed.
	 */
	private void setupHome(final Leaderboard aLeaderboardCash, final Leaderboard aLeaderboardZ) {

		byId(mRootView, R.id.skz_leaderboard_home_scrollview).setVisibility(View.VISIBLE);

		ViewGroup homeFrame = byId(mRootView, R.id.skz_leaderboard_home_container);

		if (aLeaderboardCash != null) {
			Timber.d("Setting up Leaderboard CASH Home...");

			float prize_f = aLeaderboardCash.getTotalPrizes();

			View cashHome = mInflater.inflate(R.layout.skz_leaderboard_home_cash, homeFrame, false);
			homeFrame.addView(cashHome);
			RelativeLayout prizesInfoLayout = byId(cashHome, R.id.prizes_info_layout);
			if (prize_f == 0) {
				prizesInfoLayout.setVisibility(View.GONE);
			}
			Button cashRanking = byId(cashHome, R.id.leader_home_all_ranking_cash);
			cashRanking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Timber.d("showLeaderboard(CASH)");
					// The flag stops repeated taps from pushing several detail fragments. It is
					// cleared again in onCreate and onResume.
					if (!leaderboardCashClicked) {
						leaderboardCashClicked = true;
						showLeaderboard(aLeaderboardCash);
					}
				}
			});

			ViewGroup playersFrame = byId(cashHome, R.id.skz_leaders_home_container);
			TextView prizeText = byId(cashHome, R.id.leader_header_prize);
			prizeText.setText(getString(R.string.skz_leader_winnings_cash_new_fmt, prize_f));

			mLanravoApi.getLeaderboard(aLeaderboardCash.getId(), null, null, null, null, getPlayersWithUserCallback(playersFrame, aLeaderboardCash));

			mTimeLeft = byId(cashHome, R.id.skz_leaderboard_ends);
			// Pending ticks are removed before the updater runs immediately. This prevents two
			// reposting chains from running at once.
			mTimeLeft.removeCallbacks(mTimeLeftUpdater);
			mTimeLeftUpdater.run();
		}

		if (aLeaderboardZ != null) {
			Timber.d("Setting up Leaderboard Z Home...");
			float prize_f = aLeaderboardZ.getTotalPrizes();

			View zHome = mInflater.inflate(R.layout.skz_leaderboard_home_z, homeFrame, false);

			if (globalPrefs.isVirtualCurrencyOnly()) {
				TextView league = (TextView) zHome.findViewById(R.id.skz_leaderboard_league);
				league.setText(R.string.skz_leaderboard_vc_only);
			}

			homeFrame.addView(zHome);
			RelativeLayout prizesInfoLayout = byId(zHome, R.id.prizes_info_layout);
			if (prize_f == 0) {
				prizesInfoLayout.setVisibility(View.GONE);
			}
			Button zRanking = byId(zHome, R.id.leader_home_all_ranking_cash);
			zRanking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Timber.d("showLeaderboard(Z)");
					if (!leaderboardZClicked) {
						leaderboardZClicked = true;
						showLeaderboard(aLeaderboardZ);
					}
				}
			});

			ViewGroup playersFrame = byId(zHome, R.id.skz_leaders_home_container);
			TextView prizeText = byId(zHome, R.id.leader_header_prize);
			prizeText.setText(getString(R.string.skz_leader_winnings_z_fmt, prize_f));
			mLanravoApi.getLeaderboard(aLeaderboardZ.getId(), null, null, null, null, getPlayersWithUserCallback(playersFrame, aLeaderboardZ));

			if (mLeaderboard == aLeaderboardZ) {
				mTimeLeft = byId(zHome, R.id.skz_leaderboard_ends);
				mTimeLeft.removeCallbacks(mTimeLeftUpdater);
				mTimeLeftUpdater.run();
			} else {
				// Only the displayed board's card ticks; this card shows its own end once.
				TextView zEnds = byId(zHome, R.id.skz_leaderboard_ends);
				zEnds.setText(getString(R.string.skz_leaderboard_ends) + " "
						+ DateUtils.getRelativeTimeSpanString(aLeaderboardZ.getEndsAt().getTime()));
			}
		}

	}

	/**
	 * Pushes a detail copy of this fragment over the LEAGUES fragment. That fragment is hidden
	 * rather than removed, and the back stack entry restores it.
	 */
	private void showLeaderboard(Leaderboard aLeaderboard) {
		Timber.i("Showing Leaderboard: %s", aLeaderboard);

		FragmentManager supportFragmentManager = HomeActivity.getHomeActivity().getSupportFragmentManager();

		Fragment detailView = LeaderboardFragment.newInstance(aLeaderboard);
		Fragment leagues = supportFragmentManager.findFragmentByTag("LEAGUES");
		HomeActivity.getHomeActivity().addPushedFragment(detailView);
		supportFragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_up, R.anim.none, 0, R.anim.slide_out_down)
				.add(R.id.inner_fragment_content, detailView,
						"LEAGUESDETAIL").hide(leagues).addToBackStack("LEAGUESDETAIL").commit();
	}

	private boolean leaderboardCashClicked;
	private boolean leaderboardZClicked;

	private int itemsInView = 3;
	private int heightOfItem = 49;

	/**
	 * Inflates the header for the detail view and applies cash or Z styling. The per-place prize
	 * row is shown only when there are exactly three prizes.
	 */
	private void setupHeader() {

		ViewGroup headerContainer = byId(mRootView, R.id.skz_leaderboard_header);

		View header = mInflater.inflate(R.layout.header_leaderboard, headerContainer, true);

		ImageView icon = byId(header, R.id.skz_leaderboard_league_icon);
		TextView league = byId(header, R.id.skz_leaderboard_league);
		ImageView leaderHeaderZLogo = byId(header, R.id.leader_header_z_logo);

		FontTextView leaderHeaderPrize = byId(header, R.id.leader_header_prize);
		FontTextView leaderHeaderInPrizes = byId(header, R.id.leader_header_in_prizes);
		FontTextView leaderHeaderGuaranteed = byId(header, R.id.leader_header_guaranteed);

		RelativeLayout prizeLayout = byId(header, R.id.leader_header_prize_area);
		TextView prizeTitle = byId(header, R.id.prizes_title);

		if (mLeaderboard.getTotalPrizes() == 0) {
			prizeLayout.setVisibility(View.GONE);
		}

		float prize_f = mLeaderboard.getTotalPrizes();

		if (mLeaderboard.isZ()) {
			icon.setImageResource(R.drawable.ic_streamtype_rank);

			if (globalPrefs.isVirtualCurrencyOnly()) {
				league.setText(R.string.skz_leaderboard_vc_only);
			} else {
				league.setText(R.string.skz_leaderboard_z_type);
			}
			leaderHeaderPrize.setText(getString(R.string.skz_leader_winnings_z_fmt, prize_f));

			int gradientColors = R.array.z_gradient_colors;
			leaderHeaderPrize.setGradient(gradientColors);
			leaderHeaderInPrizes.setGradient(gradientColors);
			leaderHeaderGuaranteed.setGradient(gradientColors);
		} else {
			league.setText(R.string.skz_leaderboard_cash_type);
			leaderHeaderZLogo.setVisibility(View.GONE);
			leaderHeaderPrize.setText(getString(R.string.skz_leader_winnings_cash_new_fmt, prize_f));

			if (mLeaderboard.getPrizes().size() == 0) {
				prizeTitle.setVisibility(View.GONE);
			}
			int gradientColors = R.array.cash_gradient_colors;
			leaderHeaderPrize.setGradient(gradientColors);
			leaderHeaderInPrizes.setGradient(gradientColors);
			leaderHeaderGuaranteed.setGradient(gradientColors);
		}

		// Set the first, second, and third prizes.
		List<Leaderboard.Prize> prizes = mLeaderboard.getPrizes();
		if (prizes.size() == 3) {
			// Only the three-prize layout is handled; otherwise the prize area is hidden.

			// Sort the prizes by place, ascending.
			Collections.sort(prizes, new Comparator<Leaderboard.Prize>() {
				@Override
				public int compare(Leaderboard.Prize lhs, Leaderboard.Prize rhs) {
					return lhs.getPlace() - rhs.getPlace();
				}
			});

			FontTextView prize1 = byId(header, R.id.skz_leaderboard_prize_1st);
			FontTextView prize2 = byId(header, R.id.skz_leaderboard_prize_2nd);
			FontTextView prize3 = byId(header, R.id.skz_leaderboard_prize_3rd);

			int gradientColors;
			if (mLeaderboard.isZ()) {
				gradientColors = R.array.z_gradient_colors;
				prize1.setText(getString(R.string.skz_leaderboard_prize_z_fmt, prizes.get(0).getAmount()));
				prize2.setText(getString(R.string.skz_leaderboard_prize_z_fmt, prizes.get(1).getAmount()));
				prize3.setText(getString(R.string.skz_leaderboard_prize_z_fmt, prizes.get(2).getAmount()));
				byId(header, R.id.skz_leaderboard_prize_z1).setVisibility(View.VISIBLE);
				byId(header, R.id.skz_leaderboard_prize_z2).setVisibility(View.VISIBLE);
				byId(header, R.id.skz_leaderboard_prize_z3).setVisibility(View.VISIBLE);
			} else {
				gradientColors = R.array.cash_gradient_colors;
				prize1.setText(getString(R.string.skz_leaderboard_prize_cash_fmt, prizes.get(0).getAmount()));
				prize2.setText(getString(R.string.skz_leaderboard_prize_cash_fmt, prizes.get(1).getAmount()));
				prize3.setText(getString(R.string.skz_leaderboard_prize_cash_fmt, prizes.get(2).getAmount()));
			}
			prize1.setGradient(gradientColors);
			prize2.setGradient(gradientColors);
			prize3.setGradient(gradientColors);
		} else {
			byId(header, R.id.skz_leaderboard_header_prizes).setVisibility(View.GONE);
		}

		mTimeLeft = byId(header, R.id.skz_leaderboard_ends);
		mTimeLeft.removeCallbacks(mTimeLeftUpdater);
		mTimeLeftUpdater.run();
	}

	/**
	 * Refreshes the countdown text and reposts itself. The delay gets shorter as the end
	 * approaches. It stops when the view is missing or not visible, and onPause removes any
	 * pending tick.
	 */
	private Runnable mTimeLeftUpdater = new Runnable() {

		@Override
		public void run() {
			if (mTimeLeft == null || !isVisible()) {
				return;
			}

			// Get and format the leaderboard end date.
			final long endTime = mLeaderboard.getEndsAt().getTime();
			final long timeLeft = endTime - System.currentTimeMillis();
			String prefix = getString(R.string.skz_leaderboard_ends);
			String ends = DateUtils.getRelativeTimeSpanString(endTime).toString();

			if (timeLeft < 0) {
				// Already over.
				prefix = getString(R.string.skz_leaderboard_ended);
				// Within a minute after the end, it shows "ended now" and refreshes three times a
				// second. Within an hour after, every 10 seconds. Later than that, it no longer
				// reposts.
				if (-timeLeft < DateUtils.MINUTE_IN_MILLIS) {
					ends = getString(R.string.skz_leaderboard_ended_now);
					mTimeLeft.postDelayed(this, DateUtils.SECOND_IN_MILLIS / 3);
				} else if (-timeLeft < DateUtils.HOUR_IN_MILLIS) {
					mTimeLeft.postDelayed(this, DateUtils.SECOND_IN_MILLIS * 10);
				}
			} else {

				if (timeLeft < DateUtils.MINUTE_IN_MILLIS) {
					// Less than a minute; 'ending in 30 seconds'
					if (timeLeft < DateUtils.SECOND_IN_MILLIS) {
						ends = getString(R.string.skz_leaderboard_ending);
					} else {
						ends = DateUtils.getRelativeTimeSpanString(endTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
					}
					// In the last minute, the text is refreshed every 100 ms, so the seconds count
					// stays current.
					mTimeLeft.postDelayed(this, 100);
				} else if (timeLeft < DateUtils.HOUR_IN_MILLIS) {
					// Less than an hour to go
					mTimeLeft.postDelayed(this, DateUtils.SECOND_IN_MILLIS * 6);
				} else if (timeLeft < DateUtils.DAY_IN_MILLIS) {
					// Less than a day to go; 'ends in 3 hours, 30 minutes'
					long diff = (timeLeft % DateUtils.HOUR_IN_MILLIS);
					if (diff > DateUtils.MINUTE_IN_MILLIS) {
						ends += ", " + chopPreposition(DateUtils.getRelativeTimeSpanString(diff, 0, DateUtils.MINUTE_IN_MILLIS).toString());
					}
					mTimeLeft.postDelayed(this, DateUtils.SECOND_IN_MILLIS * 30);
				} else {
					// More than a day to go
					long diff = (timeLeft % DateUtils.DAY_IN_MILLIS);
					if ((timeLeft - diff) == DateUtils.DAY_IN_MILLIS) {
						ends = getString(R.string.skz_leaderboard_ends_1_day);
					}
					if (diff > DateUtils.HOUR_IN_MILLIS) {
						// Append the remaining hours; 'ends in 2 days, 3 hours'
						ends += ", " + chopPreposition(DateUtils.getRelativeTimeSpanString(diff, 0, DateUtils.HOUR_IN_MILLIS).toString());
					}
				}
			}

			ends = chopPreposition(ends);
			mTimeLeft.setText(prefix + " " + ends);
			long now = System.currentTimeMillis();
			Timber.v("Now: %s", new Date(now).toGMTString());
		}

		// Strips a leading preposition plus the single space after it. This lets relative-time
		// pieces be joined after the prefix.
		private String chopPreposition(String aRelativeTimeString) {
			String preposition = getString(R.string.skz_leaderboard_ends_preposition);
			if (aRelativeTimeString.startsWith(preposition)) {
				return aRelativeTimeString.substring(preposition.length() + 1);
			} else {
				return aRelativeTimeString;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		leaderboardCashClicked = false;
		leaderboardZClicked = false;
		mTimeLeftUpdater.run();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mTimeLeft != null) {
			mTimeLeft.removeCallbacks(mTimeLeftUpdater);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle aState) {

		// The same keys as the arguments are used, so a bundle passed to newInstance(Bundle)
		// restores the board, the players and the first visible row.
		if (mLeaderboard != null) {
			aState.putParcelable(ARG_LEADERBOARD, mLeaderboard);
		}
		if (mPlayers.size() > 0) {
			aState.putParcelableArrayList(ARG_PLAYERS, mPlayers);
			aState.putInt(ARG_LIST_POS, mLayoutMgr.findFirstVisibleItemPosition());
		}
	}


	/**
	 * Deduplicates the merged pages, sorts them and caps the list at a window of 100. The
	 * LinkedHashSet keeps the first copy of each player, as decided by Player's equality. The sort
	 * uses Player's own ordering. Anything ranked before its first element would be dropped.
	 */
	private ArrayList<Leaderboard.Player> sortAndRemoveExtraPlayers(List<Leaderboard.Player> players, int loadingDirection) {
		Set<Leaderboard.Player> set = new LinkedHashSet<Leaderboard.Player>();
		set.addAll(players);
		ArrayList<Leaderboard.Player> sortedPlayers = new ArrayList<Leaderboard.Player>();
		sortedPlayers.addAll(set);

		Collections.sort(sortedPlayers);

		// Each page is 50 players, so the window holds at most two pages. Loading up keeps the
		// first 100 and drops the far end. Loading down drops the first 50. For example, 150
		// players after a downward load become entries 50–149. With LOAD_NONE the list is left
		// uncapped.
		if (sortedPlayers.size() > 100) {
			if (loadingDirection == LOAD_UP){
				sortedPlayers = new ArrayList<>(sortedPlayers.subList(0, 100));
			} else if (loadingDirection == LOAD_DOWN){
				sortedPlayers = new ArrayList<>(sortedPlayers.subList(50, sortedPlayers.size()));
			}
		}

		return sortedPlayers;
	}

	/**
	 * Returns a new list without placeholders. The input list is left unchanged.
	 */
	private ArrayList<Leaderboard.Player> removePlaceholders(List<Leaderboard.Player> players) {
		ArrayList<Leaderboard.Player> realPlayers = new ArrayList<>();
		for (Leaderboard.Player player : players) {
			if (!(player instanceof PlaceholderPlayer)) {
				realPlayers.add(player);
			}
		}
		return realPlayers;
	}

}
