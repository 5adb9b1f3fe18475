/*
 * Shows a player's profile screen: it downloads the profile, fills a set of view-helper sections
 * with the stats, and lets the viewer report the player, add or remove them as a gamer, edit their
 * own taunt, or replace their own avatar. onCreate2 pushes the PROFILE state, then findViews and
 * setupViews bind the layout. startLoading sends a USER_PROFILE request, and its callback builds
 * PlayerStats and calls clearLoadingFlag to copy the stats into every section. A stack of
 * ViewState values controls the avatar overlay: pushing AVATAR fades it in, and back pops the
 * state and fades it out. Results from the taunt, gallery and camera screens return through
 * onActivityResult under request codes 100, 200 and 300.
 */
package com.lanravo.android.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.AddGamerSuccessHandler;
import com.lanravo.AlphaAnimator;
import com.lanravo.AnimatorSet;
import com.lanravo.NetworkTasks;
import com.lanravo.AvatarUploadTask;
import com.lanravo.CurrencyFormatter;
import com.lanravo.ImageViewBitmapLoader;
import com.lanravo.ListenableItem;
import com.lanravo.NumberFormatter;
import com.lanravo.PlayerStats;
import com.lanravo.AddGamerCancelListener;
import com.lanravo.AddGamerFailureHandler;
import com.lanravo.RemoveGamerFailureHandler;
import com.lanravo.RemoveGamerSuccessHandler;
import com.lanravo.RemoveGamerCancelListener;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.views.AvatarImageView;
import com.lanravo.android.client.ui.views.WinLossGraph;
import com.lanravo.android.io.NetworkTaskManager;
import com.lanravo.android.io.NetworkTaskManager.RequestType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public class ProfileActivity extends LanravoBaseActivity {
	/**
	 * Layers kept on the viewStates stack: PROFILE is the base screen and AVATAR is the avatar
	 * upload overlay drawn above it.
	 */
	public static enum ViewState {
		PROFILE,
		AVATAR
	}

	/**
	 * Analytics keys
	 */
	private HashMap<String, String> trackingParams = new HashMap<String, String>();

	/**
	 * Reloads the whole profile whenever the avatar-uploaded broadcast arrives, so the new picture
	 * URL comes from the server. It is registered in onStart2 and unregistered in onStop2, so it
	 * only fires while the activity is started.
	 */
	private BroadcastReceiver avatarUploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startLoading();
		}
	};

	/**
	 * Name of the player being shown, read from the "username" intent extra; for the user's own
	 * profile, onStart2 replaces it with the signed-in user's name.
	 */
	private String username;

	private InfoSection infoSection;
	private HighScoreSection highScoreSection;
	private AverageScoreSection averageScoreSection;
	private GamesSection gamesSection;
	private WinRatioSection winRatioSection;
	private ResultsSection resultsSection;
	private AvatarSection avatarSection;
	private TauntSection tauntSection;

	private PlayerStats stats;

	/**
	 * Computed once in onCreate2 and used for the view-tracking choice and onStart2; the other
	 * code calls isOwnProfile() again each time.
	 */
	private boolean ownProfile;

	/**
	 * Id of the pending USER_PROFILE request, kept so onStop2 can cancel it.
	 */
	private int requestId;
	
	/**
	 * The bottom entry is the PROFILE state pushed in onCreate2; entries above it are overlays
	 * that back removes one at a time.
	 */
	private Stack<ViewState> viewStates = new Stack<ViewState>();

	private View reportButton;
	private View progressView;
	private View loadedView;

	// Add or remove gamers
	private View addGamerButton;
	private void setAddGamerButton(View addGamerButton) {
		this.addGamerButton = addGamerButton;
	}

	private View removeGamerButton;
	private void setRemoveGamerButton(View removeGamerButton) {
		this.removeGamerButton = removeGamerButton;
	}

	/**
	 * Set from the "noted" response in startLoading; updateActionButtons uses it to choose between
	 * the add and remove buttons.
	 */
	private boolean isGamer;
	public void setGamer(boolean isGamer) {
		this.isGamer = isGamer;
	}

	/**
	 * Holds the id that Analytics.addGamer returned for the latest add request started from the
	 * add button.
	 */
	public int addRequestId;
	private void setAddRequestId(int addRequestId) {
		this.addRequestId = addRequestId;
	}

	/**
	 * Holds the id of the latest remove request; it is 0 when no user was signed in and so no
	 * request was sent.
	 */
	public int removeRequestId;
	private void setRemoveRequestId(int removeRequestId) {
		this.removeRequestId = removeRequestId;
	}

	private TextView longestStreakText;
	
	/**
	 * Every event carries the current trackingParams, which stay empty until updateTrackingParams
	 * runs after the first successful profile load, so the view events sent from onCreate2 carry
	 * no profile keys.
	 */
	private void track(String event) {
		Analytics.trackEvent(getResourceResolver(), this, event, trackingParams);
	}

	@Override
	public void onCreate2(Bundle extras) {
		super.onCreate2(extras);

		// A missing extra leaves username null, and then isOwnProfile returns false.
		username = getIntent().getStringExtra("username");
		ownProfile = isOwnProfile();

		// track views
		if (ownProfile) {
			track("Profile View: Mine");
		} else {
			track("Profile View: Other User");
		}

		isOwnProfile();

		// The layout must be set before findViews and the section constructors look up views by
		// name; findViews must run before setupViews, which attaches listeners to the buttons it
		// finds.
		setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_profile"));
		pushViewState(ViewState.PROFILE);
		findViews();
		setupViews();
	}

	@Override
	public void onConfigurationUpdated(Configuration newConfig) {
		super.onConfigurationUpdated(newConfig);
		
		this.avatarSection.avatarImage.getDrawable();
		
		isOwnProfile();
		
		// Re-inflating replaces every view, so the helper sections that still point at the old
		// views are rebuilt by findViews and setupViews; viewStates is kept, so an open avatar
		// overlay is shown again.
		setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_profile"));
		findViews();
		setupViews();
		
		// Stats that are already loaded are put back into the new views without another network
		// request; clearLoadingFlag needs non-null stats.
		if (this.stats != null) {
			clearLoadingFlag();
		}
	}

	@Override
	public void onStart2() {

		// Re-read on every start, so the profile request uses the signed-in user's current name.
		if (ownProfile) {
			this.username = getCurrentUser().username;
		}
		registerReceiver(avatarUploadReceiver, new IntentFilter(
				"com.lanravo.android.client.broadcast.AVATAR_UPLOADED"));
		super.onStart2();
	}

	@Override
	public void onStop2() {
		super.onStop2();
		// Cancels the outstanding profile request so its callback does not update the screen after
		// the activity has stopped.
		taskManager.cancelRequest(requestId);

		unregisterReceiver(avatarUploadReceiver);

	}

	/**
	 * Pops the current view state and leaves the activity when none is left.
	 */
	@Override
	public void onBackPressed() {
		// Pops first and then checks for an empty stack. With [PROFILE, AVATAR], AVATAR is popped,
		// [PROFILE] remains, and the overlay fades out; with only [PROFILE], the pop empties the
		// stack and the activity closes. An already empty stack also closes it, so the switch
		// never sees null.
		ViewState viewState = null;
		if (!viewStates.isEmpty())
			viewState = viewStates.pop();
		
		if (viewStates.isEmpty()) {
			super.onBackPressed();
			return;			
		}

		switch (viewState) {
		case PROFILE:
			return;
		case AVATAR:
			// The reverse of the entry animation in pushViewState: the overlay grows from 1 to 1.3
			// while fading from 1 to 0, and when it ends the container is hidden so it stops
			// taking clicks.
			AnimatorSet animation = new AnimatorSet();
			animation.playTogether(
					AlphaAnimator.ofFloat(avatarSection.container, "scaleX", new float[] {1f, 1.3f}),
					AlphaAnimator.ofFloat(avatarSection.container, "scaleY", new float[] {1f, 1.3f}),
					AlphaAnimator.ofFloat(avatarSection.container, "alpha", new float[] {1f, 0f}));
			animation.addListener(new ListenableItem.ChangeListener() {
				@Override
				public void onAnimationRepeat() {}
				
				@Override
				public void onAnimationEnd(ListenableItem listenerItem) {
					avatarSection.container.setVisibility(View.GONE);
					avatarSection.container.clearAnimation();
				}
				
				@Override
				public void onAnimationStart(ListenableItem listenerItem) {}
			});
			animation.start();
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();
	}

	@Override
	protected boolean isDataLoaded() {
		// Always reports that no data is loaded.
		return false;
	}

	@Override
	protected void setLoadingFlag() {
		super.setLoadingFlag();
		// Shows the progress view in place of the profile content while a load is in progress.
		progressView.setVisibility(View.VISIBLE);
		loadedView.setVisibility(View.GONE);
	}

	@Override
	public void clearLoadingFlag() {
		super.clearLoadingFlag();
		// Reveals the content and copies every stats field into its section; stats must be set
		// before this call, which is why each caller assigns it first.
		progressView.setVisibility(View.GONE);
		loadedView.setVisibility(View.VISIBLE);

		infoSection.setUsername(stats.username);
		infoSection.setRank(stats.rank);
		infoSection.setJoinedDate(stats.dateJoined);
		tauntSection.setTauntText(stats.tauntText);
		winRatioSection.setWinRatio(stats.winRatio);
		gamesSection.setGamesPlayed(stats.totalPlayed);
		gamesSection.setGamesWon(stats.wins);
		highScoreSection.setHighScore(stats.bestScore);
		averageScoreSection.setAverageScore(stats.meanScore);
		resultsSection.setResultsGraph(stats.recentGames);
		// The localized format string receives the longest win streak as its single argument.
		longestStreakText.setText(String.format(getResourceResolver().getString(
				"lanravo_i4_longest_win_streak"), stats.winStreak));
		// Points the avatar view at the loaded picture URL and redraws it.
		avatarSection.avatarImage.setUrl(stats.profilePictureUrl);
		avatarSection.avatarImage.refresh();
	}

	@Override
	public void startLoading() {
		super.startLoading();

		// The gamer-status check runs only when the shown player is not the signed-in user.
		if (!username.equals(getCurrentUser().username)) {
			Handler.Callback callback = new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					JSONObject response = (JSONObject) msg.obj;
					// A missing "noted" key counts as not a gamer, so the add button appears.
					boolean isGamer = Analytics.getBoolean(response, "noted", false);
					setGamer(isGamer);
					updateActionButtons();
					return true;
				}
			};
			
			Handler.Callback errorHandler = new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// On error the dialog shows the message, and the buttons are still updated so
					// they match the current isGamer value, which stays false if no response ever
					// set it.
					String errorMessage = (String) msg.obj.toString();
					int errorType = msg.what;
					
					Analytics.createErrorDialog(ProfileActivity.this, errorMessage).show();
					
					updateActionButtons();
					return true;
				}
			};
			
			LanravoUser currentUser = getCurrentUser();
			// A missing user is reported to the error handler as 401.
			if (currentUser == null) {
				Message message = new Message();
				message.what = 401;
				errorHandler.handleMessage(message);
			} else {
				// Asks the server whether the signed-in user has already noted the shown player as
				// a gamer.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("cmd", "noted");
				params.put("username", currentUser.username);
				params.put("gamerId", username);
				Analytics.executeTaskWithCallbacks(RequestType.GAMERS_NOTED, taskManager, params, callback, errorHandler);
			}
		}

		final ProfileActivity self = this;
		// The progress spinner stays up until onResponse or onFailure hides it.
		viewHelper.showProgress();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", username);
		params.put("format", "json");
		// The returned id is stored so onStop2 can cancel this request.
		requestId = taskManager.sendRequest(RequestType.USER_PROFILE, new NetworkTasks.NetworkCallback() {
			@Override
			public void onResponse(int request, ServerResponse response) {
				self.getViewHelper().hideProgress();
				// A successful response with a null result hides the spinner but leaves the
				// loading view on screen, because clearLoadingFlag is never called.
				if (response.success) {
					JSONObject jsonResult = (JSONObject) response.result;
					if (jsonResult != null) {
						JSONObject profile = Analytics.getJSONObject(jsonResult, "profile");
						self.stats = new PlayerStats(profile);
						updateTrackingParams(stats);
						track("Profile: Loaded From Server");
						if (self.stats.profilePictureUrl != null) {
							// Starts loading the picture into the avatar view directly, in
							// addition to the setUrl and refresh that clearLoadingFlag performs.
							new ImageViewBitmapLoader(
									self.stats.profilePictureUrl, 
									avatarSection.avatarImage).execute();
						}
						// For the user's own profile, the picture URL is copied onto the signed-in
						// user and saved, so the stored user matches the server after an avatar
						// upload.
						if (isOwnProfile()) {
							self.getCurrentUser().profilePictureUrl = stats.profilePictureUrl;
							self.getCurrentUser().save(self);
						}
						clearLoadingFlag();
					}
				} else {
					// Failures reported by the server pass false as the last argument, and
					// transport failures in onFailure pass true.
					handleError(response.status, response.message, false);
				}
			}

			@Override
			public void onResult(ServerResponse response) {
				// Parses the profile the same way as onResponse but skips tracking, hiding the
				// spinner, loading the picture and updating the saved user.
				if (response.success) {
					JSONObject jsonResult = (JSONObject) response.result;
					if (jsonResult != null) {
						JSONObject profile = Analytics.getJSONObject(jsonResult, "profile");
						self.stats = new PlayerStats(profile);
						clearLoadingFlag();
					}
				}
			}

			@Override
			public void onFailure(int httpResultCode, String message) {
				self.getViewHelper().hideProgress();
				handleError(httpResultCode, message, true);
			}
		}, params);
	}
	
	/**
	 * Shows the add or remove button depending on whose profile this is and
	 * whether the user is already a gamer.
	 */
	public void updateActionButtons() {
		// The user's own profile hides both buttons whatever isGamer holds; otherwise exactly one
		// of the two buttons is visible.
		if (isOwnProfile()) {
			addGamerButton.setVisibility(View.GONE);
			removeGamerButton.setVisibility(View.GONE);
		} else if (isGamer) {
			addGamerButton.setVisibility(View.GONE);
			removeGamerButton.setVisibility(View.VISIBLE);
		} else {
			addGamerButton.setVisibility(View.VISIBLE);
			removeGamerButton.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		// Views are found by resource name in whichever layout is current, so this must run again
		// after each setContentView.
		reportButton = findViewByName("lanravoReportUser");
		progressView = findViewByName("lanravoProgressView");
		loadedView = findViewByName("lanravoLoadedView");
		setAddGamerButton(findViewByName("lanravoPlayerAdd"));
		setRemoveGamerButton(findViewByName("lanravoPlayerRemove"));
		longestStreakText = (TextView) findViewByName("lanravoLongestStreak");
	}

	private void setupViews() {
		// bind listener to report abuse
		if (!isOwnProfile()) {
			// INVISIBLE instead of GONE keeps the button's space in the layout on the user's own
			// profile.
			reportButton.setVisibility(View.VISIBLE);
		} else {
			reportButton.setVisibility(View.INVISIBLE);
		}
		reportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				track("Profile: Click Report User");
				Intent contactUs = new Intent(ProfileActivity.this, ContactCustomerServiceActivity.class);
				contactUs.putExtra("issue", "Report Abuse");
				// Pre-fills the support message with the reported player's name.
				contactUs.putExtra("message", "Username: " + username);
				startActivity(contactUs);
			}
		});

		// Each section looks up its views as soon as it is constructed. TauntSection and
		// AvatarSection also check isOwnProfile at that point, so they are rebuilt here after
		// every layout reset.
		tauntSection = new TauntSection(this);
		avatarSection = new AvatarSection(this);
		infoSection = new InfoSection(this);
		winRatioSection = new WinRatioSection(this);
		highScoreSection = new HighScoreSection(this);
		gamesSection = new GamesSection(this);
		averageScoreSection = new AverageScoreSection(this);
		new EmptySection(this);
		resultsSection = new ResultsSection(this);
		
		// Restores an open avatar overlay without animation after the layout is rebuilt.
		if (currentViewState() == ViewState.AVATAR) {
			avatarSection.container.setVisibility(View.VISIBLE);
		}
		
		addGamerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				track("Profile: Click Add Gamer");

				// The progress message names the player from the loaded stats.
				String message = CurrencyFormatter.formatResource(ProfileActivity.this,
						ProfileActivity.this.getResourceResolver().getStringId("lanravo_i10_gamers_add"),
						getProfile().username);
				
				ProgressDialog dialog = ProgressDialog.show(ProfileActivity.this, null, message);
				// Cancelling the dialog runs AddGamerCancelListener, which receives the activity
				// holding addRequestId.
				dialog.setCancelable(true);
				
				Handler.Callback responseHandler = new AddGamerSuccessHandler(ProfileActivity.this, dialog);
				Handler.Callback errorHandler = new AddGamerFailureHandler(ProfileActivity.this, dialog);
				setAddRequestId(Analytics.addGamer(getTaskManager(), getCurrentUser(), getProfile().username, responseHandler, errorHandler));

				dialog.setOnCancelListener(new AddGamerCancelListener(ProfileActivity.this));
				dialog.show();
			}
		});

		removeGamerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				track("Profile: Click Remove Gamer");

				String message = CurrencyFormatter.formatResource(ProfileActivity.this,
						ProfileActivity.this.getResourceResolver().getStringId("lanravo_i10_gamers_remove"),
						getProfile().username);
				
				ProgressDialog dialog = ProgressDialog.show(ProfileActivity.this, null, message);
				dialog.setCancelable(true);
				
				Handler.Callback responseHandler = new RemoveGamerSuccessHandler(ProfileActivity.this, dialog);
				Handler.Callback errorHandler = new RemoveGamerFailureHandler(ProfileActivity.this, dialog);
				// Sends the remove request in the same way startLoading sends the "noted" query,
				// with "cmd" set to "remove".
				NetworkTaskManager manager = getTaskManager();
				LanravoUser currentUser = getCurrentUser();
				String gamerId = getProfile().username;
				int id;
				// A missing user is reported to the error handler as 401.
				if (currentUser == null) {
					Message msg = new Message();
					msg.what = 401;
					errorHandler.handleMessage(msg);
					id = 0;
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("cmd", "remove");
					params.put("username", currentUser.username);
					params.put("gamerId", gamerId);
					id = Analytics.executeTaskWithCallbacks(RequestType.GAMERS_REMOVE, manager, params, responseHandler, errorHandler);
				}
				setRemoveRequestId(id);
				
				// The cancel listener receives the activity, which now holds the removeRequestId
				// set just above.
				dialog.setOnCancelListener(new RemoveGamerCancelListener(ProfileActivity.this));
				dialog.show();
			}
		});
	}
	
	public void pushViewState(ViewState viewState) {
		// Stack.add appends to the top, the same as push. In onCreate2 this runs with PROFILE
		// before setupViews, which works because only the AVATAR branch touches avatarSection.
		viewStates.add(viewState);

		switch (viewState) {
		case PROFILE:
			break;
		case AVATAR:
			// The overlay enters by shrinking from 1.3 to 1 while fading from 0 to 1; the
			// container is made visible when the animation starts, so it is visible for the whole
			// fade.
			AnimatorSet animation = new AnimatorSet();
			animation.playTogether(
					AlphaAnimator.ofFloat(avatarSection.container, "scaleX", new float[] {1.3f, 1f}),
					AlphaAnimator.ofFloat(avatarSection.container, "scaleY", new float[] {1.3f, 1f}),
					AlphaAnimator.ofFloat(avatarSection.container, "alpha", new float[] {0f, 1f}));
			
			animation.addListener(new ListenableItem.ChangeListener() {
				@Override
				public void onAnimationRepeat() {}
				
				@Override
				public void onAnimationEnd(ListenableItem listenerItem) {}
				
				@Override
				public void onAnimationStart(ListenableItem listenerItem) {
					avatarSection.container.setVisibility(View.VISIBLE);
				}
			});
			animation.start();
			break;
		default:
			break;
		}
	}
	
	public ViewState currentViewState() {
		// Stack.peek throws EmptyStackException on an empty stack; the PROFILE entry keeps the
		// stack non-empty until back closes the activity.
		return viewStates.peek();
	}

	public PlayerStats getProfile() {
		return stats;
	}

	public boolean isOwnProfile() {
		// A null username always gives false.
		return (username != null && username.equals(getCurrentUser().username));
	}

	public static final class InfoSection {
		private LanravoBaseActivity activity;
		private String joinedText;
		private TextView usernameText;
		private TextView leagueText;
		private TextView locationJoinedText;

		public InfoSection(LanravoBaseActivity activity) {
			this.activity = activity;

			usernameText = (TextView) activity.findViewByName("lanravoUsername");
			locationJoinedText = (TextView) activity.findViewByName("lanravoLocationJoined");
			leagueText = (TextView) activity.findViewByName("lanravoLeague");
			activity.findViewByName("lanravoCountryImage");
		}

		public void setUsername(String username) {
			usernameText.setText(username);
		}

		public void setJoinedDate(Date dateJoined) {
			// The formatted join date is inserted into the localized "joined" format string.
			joinedText = CurrencyFormatter.formatResource(activity, activity.getResourceResolver().getStringId("lanravo_i4_profile_joined_fmt"),
					CurrencyFormatter.formatDate(dateJoined));
			locationJoinedText.setText(joinedText);
		}

		public void setRank(int rank) {
			String[] rankMap = activity.getResources().getStringArray(
					activity.getResourceResolver().getArrayId("lanravo_i4_profile_rank_types"));
			// The rank indexes the localized rank names; for example, rank 2 with five names shows
			// the third name, and rank 7 shows an empty label.
			String rankType = rank < rankMap.length ? rankMap[rank] : "";
			leagueText.setText(rankType);
		}
	}

	public static final class ResultsSection {
		WinLossGraph graph;
		public ProfileActivity activity;

		public ResultsSection(ProfileActivity activity) {
			this.activity = activity;

			// Starts the graph at 10 slots; each setResultsGraph call replaces that with the
			// length of the results string.
			graph = (WinLossGraph) activity.findViewByName("lanravoResultsGraph");
			graph.setMaxShown(10);
			graph.setClickable(true);
			graph.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent history = new Intent(activity, GameHistoryActivity.class);
					history.putExtra("username", activity.getProfile().username);

					activity.startActivity(history);
				}
			});
		}

		public void setResultsGraph(String results) {
			// Each character becomes one graph entry, in either case: W gives 0, L gives 1, D
			// gives 2, and anything else gives -1. For example, "WwLdx" gives 0, 0, 1, 2, -1 with
			// five slots shown.
			graph.setMaxShown(results.length());
			graph.clear();
			for (int i = 0; i < results.length(); i++) {
				switch (results.charAt(i)) {
				case 'w':
				case 'W':
					graph.addResult(0);
					break;
				case 'd':
				case 'D':
					graph.addResult(2);
					break;
				case 'l':
				case 'L':
					graph.addResult(1);
					break;
				default:
					graph.addResult(-1);
					break;
				}
			}
		}
	}

	static final class WinRatioSection {
		private ProfileActivity activity;
		TextView winRatioText;

		public WinRatioSection(ProfileActivity activity) {
			this.activity = activity;

			winRatioText = (TextView) activity.findViewByName("lanravoWinningRatio");
		}

		public void setWinRatio(double ratio) {
			// Converts a fraction to a percentage with two decimals, so 0.4567 shows as "45.67%".
			// String.format without a locale uses the device's default locale for the decimal
			// separator.
			winRatioText.setText(String.format("%.2f%%", ratio * 100));
		}
	}

	static final class GamesSection {
		TextView gamesPlayedText;
		TextView gamesWonText;
		private ProfileActivity activity;

		public GamesSection(ProfileActivity activity) {
			this.activity = activity;

			gamesPlayedText = (TextView) activity.findViewByName("lanravoGamesPlayed");
			gamesWonText = (TextView) activity.findViewByName("lanravoGamesWon");
		}

		public void setGamesPlayed(long gamesPlayed) {
			gamesPlayedText.setText(Long.toString(gamesPlayed));
		}

		public void setGamesWon(long gamesWon) {
			gamesWonText.setText(Long.toString(gamesWon));
		}
	}

	static final class HighScoreSection {
		TextView highScoreText;
		private ProfileActivity activity;

		public HighScoreSection(ProfileActivity activity) {
			this.activity = activity;

			highScoreText = (TextView) activity.findViewByName("lanravoHighScore");
		}

		public void setHighScore(double highScore) {
			highScoreText.setText(NumberFormatter.format(highScore));
		}
	}

	static final class AverageScoreSection {
		TextView valueText;
		private ProfileActivity activity;

		public AverageScoreSection(ProfileActivity activity) {
			this.activity = activity;

			valueText = (TextView) activity.findViewByName("lanravoAvgScore");
		}

		public void setAverageScore(double score) {
			valueText.setText(NumberFormatter.format(score));
		}
	}

	public static final class AvatarSection {
		public View container;
		public AvatarImageView avatarImage;
		public File avatarFile;
		public ProfileActivity activity;
		private View clickCatcher;
		private View galleryButton;
		private View cameraButton;

		public AvatarSection(ProfileActivity activity) {
			this.activity = activity;
			
			// Deletes any leftover temp file and creates an empty one, so the file exists before a
			// gallery or camera app writes into its URI. Because each layout reset rebuilds this
			// section, each rebuild also empties the file.
			avatarFile = new File(activity.getFilesDir(), "avatar.tmp");
			avatarFile.delete();
			try {
				FileOutputStream stream = activity.openFileOutput("avatar.tmp",
						Context.MODE_WORLD_WRITEABLE);
				stream.close();
			} catch (Exception e) {
				Analytics.logError("LANRAVO", e.getMessage());
			}
			// This file is the one the crop and camera intents write into and the one
			// onActivityResult uploads.
			this.avatarFile = new File(activity.getFilesDir(), "avatar.tmp");

			container = activity.findViewByName("lanravoUploadAvatarContainer");
			avatarImage = (AvatarImageView) activity.findViewByName("lanravoAvatarImage");
			clickCatcher = activity.findViewByName("lanravoUploadAvatarClickCatcher");
			galleryButton = activity.findViewByName("lanravoGallery");
			cameraButton = activity.findViewByName("lanravoCamera");

			avatarImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.track("Profile: Click Avatar");
					// Taps on another player's avatar are only tracked; only the user's own
					// profile opens the upload overlay.
					if (activity.isOwnProfile()) {
						activity.pushViewState(ViewState.AVATAR);
					}
				}
			});

			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the backdrop while the overlay is on top acts like back, popping
					// AVATAR and fading the overlay out.
					if (activity.currentViewState() == ProfileActivity.ViewState.AVATAR) {
						activity.onBackPressed();
					}
				}
			});

			// Clicks are "caught" so that clicking the container above does not
			// close the container when the box is clicked.
			clickCatcher.setOnClickListener(new View.OnClickListener() {
				// Consuming the tap here keeps it from reaching the container's listener, so the
				// overlay stays open.
				@Override
				public void onClick(View v) {
					// Intentionally left blank.
				}
			});

			galleryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks an image picker for a 1:1 crop scaled to 300 by 300 and written as JPEG
					// into avatarFile rather than returned in the result data; the result comes
					// back as request code 200.
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.putExtra("crop", "true");
					final int aspectX = 1, aspectY = 1, outputX = 300, outputY = 300;

					intent.putExtra("aspectX", aspectX);
					intent.putExtra("aspectY", aspectY);
					intent.putExtra("outputX", outputX);
					intent.putExtra("outputY", outputY);
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					intent.putExtra("return-data", false);
					intent.putExtra("output", Uri.fromFile(avatarFile));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

					activity.startActivityForResult(
							Intent.createChooser(intent, "Select Picture"),
							200);
				}
			});
			cameraButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera writes its photo into avatarFile, and the result comes back as
					// request code 300.
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra("output", Uri.fromFile(avatarFile));
					activity.startActivityForResult(intent,
							300);
				}
			});
		}
	}

	public static final class TauntSection {
		private View container;
		private ImageView tauntIcon;
		private TextView tauntText;
		private View defaultIcon;
		public ProfileActivity activity;
		private int megaphoneIconId;
		private int tauntFaceIconId;

		/**
		 * Resolves both icon ids once, so setTauntText can swap icons without new lookups.
		 */
		public TauntSection(ProfileActivity activity) {
			this.activity = activity;
			megaphoneIconId = activity.getResourceResolver().getDrawableId(
					"lanravo_i4_icon_megaphone");
			tauntFaceIconId = activity.getResourceResolver().getDrawableId(
					"lanravo_i4_icon_taunt_face");
			activity.getResourceResolver().getString("lanravo_i4_choose_your_shout_out");
			container = activity.findViewByName("lanravoTauntContainer");
			tauntText = (TextView) container.findViewById(activity
					.getResourceResolver().getViewId("lanravoTauntText"));
			tauntIcon = (ImageView) container.findViewById(activity
					.getResourceResolver().getViewId("lanravoTauntIcon"));
			defaultIcon = container.findViewById(activity.getResourceResolver()
					.getViewId("lanravoTauntDefault"));

			// The view should only be clickable when it represents your own
			// taunt.
			if (!activity.isOwnProfile()) {
				// Another player's taunt cannot be clicked; only the user's own taunt opens
				// TauntActivity, which receives the loaded stats and answers with request code
				// 100.
				container.setClickable(false);
			} else {
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.track("Profile: Click Taunt");
						Intent taunt = new Intent(activity, TauntActivity.class);
						taunt.putExtra("PublicProfileParcelable", activity.getProfile());
						activity.startActivityForResult(taunt, 
								100);
					}
				});
			}
		}

		public void setTauntText(String taunt) {
			// There are three cases. A missing taunt on the user's own profile shows the default
			// prompt with the megaphone icon. A missing taunt on another profile shows only the
			// face icon. Any taunt is shown in quotes, so hi becomes "hi".
			if (taunt == null) {
				if (activity.isOwnProfile()) {
					tauntText.setVisibility(View.GONE);
					defaultIcon.setVisibility(View.VISIBLE);
					tauntIcon.setImageResource(megaphoneIconId);
				} else {
					tauntText.setVisibility(View.GONE);
					defaultIcon.setVisibility(View.GONE);
					tauntIcon.setImageResource(tauntFaceIconId);
				}
			} else {
				tauntText.setText("\"" + taunt + "\"");
				tauntText.setVisibility(View.VISIBLE);
				defaultIcon.setVisibility(View.GONE);
				tauntIcon.setImageResource(tauntFaceIconId);
			}
		}
	}

	static final class EmptySection {
		public EmptySection(ProfileActivity activity) {
		}
	}

	private void updateTrackingParams(PlayerStats stats) {
		// Fills the analytics keys from the loaded stats; every later track call sends them.
		trackingParams.put("User's Own Profile", (isOwnProfile() ? "yes" : "no"));
		trackingParams.put("Has Avatar", (stats.profilePictureUrl == null ? "no" : "yes"));
		trackingParams.put("Has Taunt", (stats.tauntText == null ? "no" : "yes"));
		trackingParams.put("Taunt Text", (stats.tauntText == null ? "(none)" : stats.tauntText));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Taunt results update both stats and the section in place without reloading the profile.
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				String taunt = data.getStringExtra("tauntText");
				stats.tauntText = taunt;
				tauntSection.setTauntText(taunt);
			}
			break;
		case 200:
		case 300:
			if (resultCode == Activity.RESULT_OK) {
				// wait for broadcast to update the image view
				new AvatarUploadTask(this, avatarSection.avatarFile).execute();
				Toast.makeText(this, getResourceResolver().getString("lanravo_i4_uploading"), Toast.LENGTH_SHORT).show();
				// Starts the upload and then closes the avatar overlay by popping its AVATAR
				// state; the upload broadcast later reloads the profile.
				onBackPressed();
			}
			break;
		default:
			break;
		}
		// Passes every result on to the base class after handling it here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
