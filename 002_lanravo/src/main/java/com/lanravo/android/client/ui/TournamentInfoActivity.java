/*
 * Shows a swipeable gallery of tournaments with cash and Z filter toggles, a footer with the
 * user's balances, and a one-time signup bonus overlay. onCreate2 sends any recorded install
 * referral once, then bindViews and setupListeners wire the layout. startLoading fetches
 * tournaments; its success callback fills tournaments, and filterTournaments copies the entries
 * that match activeFilters into filteredTournaments, which backs the adapter. clearLoadingFlag
 * refreshes the footer and decides whether to show the welcome overlay. After a configuration
 * change the layout is inflated again and the chosen filters are put back.
 */
package com.lanravo.android.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanravo.ReferrerParams;
import com.lanravo.Tournament;
import com.lanravo.CurrencyFormatter;
import com.lanravo.DismissClickListener;
import com.lanravo.LocationSettingsClickListener;
import com.lanravo.ReferralCallback;
import com.lanravo.LanravoContext;
import com.lanravo.LanravoDialogBuilder;
import com.lanravo.LanravoPreferences;
import com.lanravo.TournamentAdapter;
import com.lanravo.TournamentInfoCallback;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.views.AvatarImageView;
import com.lanravo.android.core.analytics.ReferralReceiver;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TournamentInfoActivity extends LanravoBaseActivity {
	//ui elements
	private Gallery tournamentGallery;
	/**
	 * Gallery position last reported by the selection listener; null means nothing is selected,
	 * which makes the next successful load pick the adapter's featured index.
	 */
	private Integer selectedPosition;
	/**
	 * Overlay inflated by bindViews and added to the screen root each time the layout is rebuilt;
	 * it stays GONE until clearLoadingFlag decides to show a bonus.
	 */
	private View signupBonusView;

	/**
	 * Created once and kept across layout rebuilds, so it keeps pointing at the same
	 * filteredTournaments list.
	 */
	private TournamentAdapter tournamentAdapter;
	/**
	 * Id returned by taskManager for the latest tournament request, kept so onStop2 can cancel it.
	 */
	private int requestId;

	//lists
	private List<Tournament> tournaments = new ArrayList<Tournament>();
	/**
	 * Adapter backing list; filterTournaments refills it in place rather than replacing it,
	 * because the adapter holds this exact instance.
	 */
	private List<Tournament> filteredTournaments = new ArrayList<Tournament>();

	/**
	 * Tournament kinds a user can filter on; a tournament counts as CASH when hasCashEntryFee is
	 * true and as Z otherwise.
	 */
	public enum TournamentFilter {
		CASH,
		Z
	}

	private Context activityContext;
	private View getStartDismisser;
	private View getStartedUnderlay;
	private View progressBar;
	private AvatarImageView avatarImage;
	private ToggleButton cashFilter;
	private ToggleButton zFilter;
	private TextView tournamentTypeText;

	private TextView chooseGamesText;
	private TextView footerUsername;
	private TextView footerWins;
	private TextView footerCashBalance;
	private TextView footerPointsBalance;
	private TextView footerNoCashPointsBalance;

	private View balanceContainer;
	private View addCashButton;
	private View footerContentLeft;
	private View filterContentContainer;
	private View noCashFilterContentContainer;
	private TextView noCashTournamentTypeText;
	/**
	 * Filters currently applied; holds CASH, Z, both, or neither, and drives both
	 * filterTournaments and updateTypeHeader.
	 */
	private List<TournamentFilter> activeFilters = new ArrayList<TournamentFilter>(2);

	@Override
	public final void onCreate2(final Bundle savedInstanceState) {
		// The base class runs first; taskManager and the resource resolver used below come from
		// it.
		super.onCreate2(savedInstanceState);

		//assign context layout file
		setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_tournament_info"));
		LanravoPreferences.getInstance(this);
		activityContext = this;

		// Report the install referral to the server if it hasn't been sent yet
		if (!LanravoPreferences.getInstance(activityContext).getBoolean("LANRAVO_SENT_REFERRAL", false)
				&& ReferralReceiver.hasReferralRecorded(activityContext)) {
			// Runs only when the LANRAVO_SENT_REFERRAL preference is still false and a referral
			// has been recorded; this method never sets that flag itself.
			Log.v("ReferralHelper", "Sending referral to server");
			// Raw maps: each utm value is read as a String from the stored referral and packed
			// into one JSON string under the "referral" key.
			Map params = new HashMap();
			Map referral = ReferralReceiver.loadReferralParams(activityContext);
			ReferrerParams referrerParams = new ReferrerParams();
			referrerParams.packageName = activityContext.getPackageName();
			referrerParams.utmCampaign = (String) referral.get("utm_campaign");
			referrerParams.utmSource = (String) referral.get("utm_source");
			referrerParams.utmMedium = (String) referral.get("utm_medium");
			referrerParams.utmTerm = (String) referral.get("utm_term");
			referrerParams.utmContent = (String) referral.get("utm_content");
			referrerParams.referralTimestamp = ReferralReceiver.getReferralTimeRecorded(activityContext);
			params.put("referral", referrerParams.toJson().toString());
			taskManager.sendRequest(NetworkTaskManager.RequestType.USER_REFERRAL, new ReferralCallback(activityContext), params);
		}

		// Views must be bound before setupListeners, which attaches listeners to them and reads
		// the current user into the footer.
		bindViews();
		setupListeners();
	}

	@Override
	public final void onStart2() {
		super.onStart2();
	}

	@Override
	public final void onStop2() {
		super.onStop2();

		// Cancels the tournament request sent by startLoading so its callbacks don't run against a
		// stopped screen; requestId is 0 if no request was ever sent.
		taskManager.cancelRequest(requestId);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		getResourceResolver();
		// With no remembered auth token, leaving means logging out, so a confirmation dialog is
		// opened under request code 201 and onActivityResult finishes the logout.
		if (Analytics.getRememberedAuthToken(this) == null) {
			Intent logoutIntent = new Intent(this, LanravoDialogActivity.class);
			logoutIntent.putExtra("dialogTitle", getString(getResourceResolver().getStringId("lanravo_dialog_are_you_sure")));
			logoutIntent.putExtra("dialogMessage", getString(getResourceResolver().getStringId("lanravo_dialog_logout_message")));
			logoutIntent.putExtra("positiveButtonText", getString(getResourceResolver().getStringId("lanravo_dialog_leave")));
			startActivityForResult(logoutIntent, 201);
		} else {
			// Otherwise FirstUseIntroActivity is reused from the back stack with the "exit" extra;
			// this activity is finished before the intent is started.
			Intent intent = new Intent(this, FirstUseIntroActivity.class);
			intent.putExtra("exit", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		}
	}

	@Override
	public final void onConfigurationUpdated(final Configuration newConfig) {
		super.onConfigurationUpdated(newConfig);

		//assign context layout file
		setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_tournament_info"));
        
    	// Toggle states and filters are read before the new layout replaces the views that hold
    	// them.
    	boolean isCashChecked = cashFilter.isChecked();
    	boolean isZChecked = zFilter.isChecked();
    	
    	// A copy is needed because setupListeners adds CASH and Z to activeFilters and would
    	// otherwise mix with the saved values.
    	List<TournamentFilter> savedFilters = new ArrayList<TournamentFilter>(activeFilters);
    	activeFilters.clear();

		bindViews();
		setupListeners();

    	// Puts back the filters chosen before rotating, replacing the "both" set by setupListeners,
    	// and rebuilds the list with them.
    	activeFilters.clear();
    	activeFilters.addAll(savedFilters);
    	filterTournaments();

    	// The toggle states and the type header are put back to match activeFilters.
    	cashFilter.setChecked(isCashChecked);
    	zFilter.setChecked(isZChecked);
    	updateTypeHeader();
		// Refreshes the rebuilt footer; the welcome overlay is not shown again here because its
		// scoped preference was already set to false when it first appeared.
		clearLoadingFlag();
	}

	/**
	 * Looks up every view by resource name; it must run after each setContentView, because the old
	 * references point at the discarded layout.
	 */
	private void bindViews() {
		tournamentGallery = (Gallery) findViewByName("lanravoTournamentInfoGallery");
		getStartDismisser = findViewByName("lanravoGetStartDismisser");
		getStartedUnderlay = findViewByName("lanravoGetStartedUnderlay");
		progressBar = findViewByName("lanravoProgressBar");
		cashFilter = (ToggleButton) findViewByName("lanravoFilterCash");
		zFilter = (ToggleButton) findViewByName("lanravoFilterZ");
		tournamentTypeText = (TextView) findViewByName("lanravoTournamentTypeText");
		avatarImage = (AvatarImageView) findViewByName("lanravoAvatarImage");
		footerUsername = (TextView) findViewByName("lanravoFooterUsername");
		footerWins = (TextView) findViewByName("lanravoFooterWins");
		footerCashBalance = (TextView) findViewByName("lanravoFooterCashBalance");
		footerPointsBalance = (TextView) findViewByName("lanravoFooterPointsBalance");
		footerNoCashPointsBalance = (TextView) findViewByName("lanravoFooterNoCashPointsBalance");
		balanceContainer = findViewByName("lanravoFooterBalanceContainer");
		addCashButton = findViewByName("lanravoAddCash");
		footerContentLeft = findViewByName("lanravoFooterContentLeft");
		filterContentContainer = findViewByName("lanravoFilterContentContainer");
		noCashFilterContentContainer = findViewByName("lanravoNoCashFilterContentContainer");
		noCashTournamentTypeText = (TextView) findViewByName("lanravoNoCashTournamentTypeText");
		chooseGamesText = (TextView) findViewByName("lanravoChooseGamesText");

		// Screen root that hosts the signup bonus view
		RelativeLayout tournamentsScreen = (RelativeLayout) findViewByName("lanravoTournamentsScreen");

        // Set up signup bonus view
    	LayoutInflater layouter = LayoutInflater.from(getBaseContext());
        // Inflated against the screen root for layout params but not attached (false), so the
        // RelativeLayout rule below can be applied when it is added.
        signupBonusView = layouter.inflate(getResourceResolver().getLayoutId("lanravo_i4_signup_bonus"), tournamentsScreen, false);

        // Align its bottom with the signup bonus aligner
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The aligner view sets where the overlay sits, so the overlay's position follows that
		// view in the layout.
		params.addRule(RelativeLayout.ALIGN_BOTTOM, getResourceResolver().getViewId("lanravoSignupBonusAligner"));

        // Hide by default and add to screen
		signupBonusView.setVisibility(View.GONE);
		tournamentsScreen.addView(signupBonusView, params);
	}

	private void setupListeners() {
		if (tournamentAdapter == null) {
			// The adapter is built over filteredTournaments and is only created when absent, so a
			// rebuild after rotation keeps the same list and adapter.
			tournamentAdapter = new TournamentAdapter(getResourceResolver(), this, getResourceResolver().getLayoutId("lanravo_i4_list_item_tournament"), filteredTournaments);
		}
		if (tournamentGallery != null) {
			tournamentGallery.setAdapter(tournamentAdapter);
		}

		// Touching anywhere dismisses the welcome modal
		getStartDismisser.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch closes the overlay and is passed on to the content root, so the tap
				// that closes it also reaches the screen beneath.
				hideWelcomeModal();
				findViewById(android.R.id.content).dispatchTouchEvent(event);

				// Allow touch event to be passed on instead of consuming it
				return false;
			}
		});

		// Signup bonus view
		signupBonusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideWelcomeModal();
				// Tapping the bonus card closes it and re-applies the gallery's current position
				// to the adapter.
				tournamentAdapter.selectPosition(selectedPosition);
			}
		});

		// Handles selection changed for gallery
		tournamentGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				Object selectedItem = tournamentGallery.getItemAtPosition(position);
				// The instanceof check also covers null, so only real Tournament items update the
				// label.
				if(selectedItem != null && selectedItem instanceof Tournament) {
					Tournament tournament = (Tournament)selectedItem;
					updateSelectedLabel(tournament);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				selectedPosition = null;
				updateSelectedLabel(null);
			}

		});

    	cashFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cash and Z act as exclusive choices: a click replaces activeFilters with one
				// kind and forces both toggles to match, so tapping a toggle that is already
				// checked keeps it checked.
				Analytics.trackEvent(getResourceResolver(), TournamentInfoActivity.this, "Tournaments Filter: Cash Only", null);
				activeFilters.clear();
				activeFilters.add(TournamentFilter.CASH);
				cashFilter.setChecked(true);
				zFilter.setChecked(false);
				filterTournaments();
				updateTypeHeader();
			}
    	});

    	zFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Analytics.trackEvent(getResourceResolver(), TournamentInfoActivity.this, "Tournaments Filter: Z Only", null);
				activeFilters.clear();
				activeFilters.add(TournamentFilter.Z);
				zFilter.setChecked(true);
				cashFilter.setChecked(false);
				filterTournaments();
				updateTypeHeader();
			}
    	});

    	addCashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TournamentInfoActivity.this, DepositActivity.class);
				startActivity(intent);
			}
		});
    	
		footerContentLeft.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			Intent profileActivity = new Intent(TournamentInfoActivity.this, ProfileActivity.class);
    			// Uses the current user without a null check, unlike the footer code below, so a
    			// profile tap needs a logged-in user.
    			profileActivity.putExtra("username", getCurrentUser().username);
    			startActivity(profileActivity);
    		}
    	});
    	
    	if (this.getCurrentUser() != null) {
    		footerUsername.setText(getCurrentUser().username);
	        this.footerCashBalance.setText(CurrencyFormatter.formatCurrency(getCurrentUser().balance));
	        this.footerPointsBalance.setText("z" + getCurrentUser().pointsBalance);
	        this.footerNoCashPointsBalance.setText(String.valueOf(getCurrentUser().pointsBalance));
    	}
        
    	// CASH_ENABLED comes from the resolver's shared data map; when it is absent the layout's
    	// default visibility is kept.
    	Boolean cashEnabled = (Boolean) getResourceResolver().getDeprecatedData().get("CASH_ENABLED");
    	if (cashEnabled != null) {
    		onCashEnabledChanged(cashEnabled);
    	}
    	// Starts with both kinds shown. activeFilters is added to without clearing, so a caller
    	// that already holds filters must clear the list first, as onConfigurationUpdated does.
    	cashFilter.setChecked(true);
		zFilter.setChecked(true);
		activeFilters.add(TournamentFilter.CASH);
		activeFilters.add(TournamentFilter.Z);
		updateTypeHeader();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
    	super.onActivityResult(requestCode, resultCode, resultIntent);
    	
    	// Request codes: 201 is the logout confirmation from onBackPressed, 202 is the join
    	// confirmation from openJoinConfirmDialog and needs no action here, 203 opens the deposit
    	// screen on RESULT_OK.
    	switch (requestCode) {
    		case 203:
    			if (resultCode == Activity.RESULT_OK) {
    				startActivity(new Intent(this, DepositActivity.class));
    			}
    			break;
    		case 201:
    			if (resultCode == Activity.RESULT_OK) {
    				LanravoContext resourceResolver = getResourceResolver();
    				Analytics.trackEvent(resourceResolver, this, "Logout", null);
    				// Logs out, then brings FirstUseIntroActivity to the top with CLEAR_TOP so the
    				// activities above it are removed.
    				Analytics.logout(true, getResourceResolver(), this);
    				Intent firstUseIntroIntent = new Intent(this, FirstUseIntroActivity.class);
    				firstUseIntroIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(firstUseIntroIntent);
    			}
    			break;
    		case 202:
    			break;
    	}

    }

	@Override
    protected final boolean isDataLoaded() {
    	// Always reports false, whatever tournaments holds.
    	return false;
    }

	@Override
	protected final void startLoading() {
		super.startLoading();
		// Hides the gallery behind the progress bar until the success or location-error path calls
		// clearLoadingFlag.
		setLoadingFlag();
		
		viewHelper.showProgress();
		Handler.Callback successCallback = new Handler.Callback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				// arg1 equal to 1 marks a forced refresh; in that case the progress indicator is
				// left showing and only refresh() updates the view helper.
				boolean forceRefresh = msg.arg1 == 1;
				if (!forceRefresh) {
					getViewHelper().hideProgress();
				}
				List<Tournament> freshTournaments = (List<Tournament>) msg.obj;
				// List equals compares element by element, so tournaments is only replaced when
				// the server's list differs; filtering still runs either way so the current
				// filters apply.
				if (!tournaments.equals(freshTournaments)) {
					tournaments.clear();
					tournaments.addAll(freshTournaments);
				}
				filterTournaments();

				// Only the first load picks a selection: the adapter's featured index becomes the
				// gallery's position. Later loads keep the position the user chose.
				if (selectedPosition == null) {
					selectedPosition = tournamentAdapter.findFeaturedIndex();
					tournamentGallery.setSelection(selectedPosition);
				}
				clearLoadingFlag();
				getViewHelper().refresh();
				return true;
			}
		};
		
		Handler.Callback errorCallback = new Handler.Callback() {
			
			@Override
			public boolean handleMessage(final Message msg) {
				getViewHelper().hideProgress();
				
				// Location is unavailable: offer to open the location settings
				if (msg.what == 2030) {
					clearLoadingFlag();
					LanravoDialogBuilder dialogBuilder = new LanravoDialogBuilder(TournamentInfoActivity.this);
					dialogBuilder.setTitleRes(getResourceResolver().getStringId("lanravo_location_settings_title"));
					dialogBuilder.setMessageRes(getResourceResolver().getStringId("lanravo_location_msg"));
					dialogBuilder.setPositiveButtonRes(getResourceResolver().getStringId("lanravo_location_settings"), new LocationSettingsClickListener(TournamentInfoActivity.this));
					dialogBuilder.setNegativeButtonRes(getResourceResolver().getStringId("lanravo_i4_cancel"), new DismissClickListener());
					dialogBuilder.show();
				} else {
					handleError(msg.what, (String) msg.obj, msg.arg1 == 1);
				}
				return true;
			}
		};
		
		// Filled by TournamentInfoCallback; this method keeps no other reference to it.
		final List<Tournament> displayList = new ArrayList<Tournament>();
		Map params = new HashMap();
		params.put("format", "json");
		requestId = taskManager.sendRequest(NetworkTaskManager.RequestType.TOURNAMENT_INFO, new TournamentInfoCallback(this, displayList, getResourceResolver(), successCallback, errorCallback), params);
	}
	
	@Override
	protected final void setLoadingFlag() {
		super.setLoadingFlag();
		// Swaps the gallery for the progress bar; clearLoadingFlag does the reverse.
		progressBar.setVisibility(View.VISIBLE);
		tournamentGallery.setVisibility(View.GONE);
	}
	
	@Override
	public final void clearLoadingFlag() {
        super.clearLoadingFlag();
		progressBar.setVisibility(View.GONE);
		tournamentGallery.setVisibility(View.VISIBLE);

		// Profile counts come from the resolver's shared data map and are cast to Long, so they
		// must have been stored as Long values.
		Object wins = getResourceResolver().getDeprecatedData().get("profileWins");
		if (wins != null) {
			footerWins.setText(Long.toString((Long) wins));
		}
		
		Object played = getResourceResolver().getDeprecatedData().get("profilePlayed");
		if (played != null) {
			Analytics.reportTournamentsPlayed(this, (Long) played);
		}
		
		Boolean cashEnabled = (Boolean) getResourceResolver().getDeprecatedData().get("CASH_ENABLED");
		if (cashEnabled != null) {
			onCashEnabledChanged(cashEnabled);
		}
		
		// The footer is refreshed from the current user on every load, unlike setupListeners,
		// which guards against a null user.
		footerUsername.setText(getCurrentUser().username);
		footerCashBalance.setText(CurrencyFormatter.formatCurrency(getCurrentUser().balance));
		footerPointsBalance.setText("z" + getCurrentUser().pointsBalance);
		avatarImage.setUrl(getCurrentUser().profilePictureUrl);
		avatarImage.loadImage();

		// Show the signup dialog if it hasn't already been shown and the user is new
		boolean firstTimeHere = getIntent().getBooleanExtra("intentFromCreateAccount", false) &&
				LanravoPreferences.getInstance(this).getScopedBoolean(this.getCurrentUser(), "HAS_NOT_SEEN_GET_STARTED", true);
		
		if (firstTimeHere) {
			LanravoPreferences.getInstance(this).putScopedBoolean(this.getCurrentUser(), "HAS_NOT_SEEN_GET_STARTED", false);
			double signupCashBonus = getIntent().getDoubleExtra("signupCashBonus", 0.0d);
			int signupZBonus = getIntent().getIntExtra("signupZBonus", 0);
			
			// With neither bonus, every overlay part is hidden, including the touch area that
			// would otherwise swallow taps.
			if (signupCashBonus == 0 && signupZBonus == 0) {
				getStartDismisser.setVisibility(View.GONE);
				signupBonusView.setVisibility(View.GONE);
				getStartedUnderlay.setVisibility(View.GONE);
			} else {
				ImageView promptIconCash = (ImageView)signupBonusView.findViewById(getResourceResolver().getViewId("lanravoPromptIconCash"));
				ImageView promptIconZ = (ImageView)signupBonusView.findViewById(getResourceResolver().getViewId("lanravoPromptIconZ"));
				TextView promptTextBlob = (TextView)signupBonusView.findViewById(getResourceResolver().getViewId("lanravoPromptTextBlob"));
				
				String bonusAmountText;
				// The cash bonus takes priority: with signupCashBonus 5.0 and signupZBonus 100 the
				// cash text and icon are shown and the Z bonus is ignored.
				if (signupCashBonus > 0) {
					Analytics.trackEvent(getResourceResolver(), this, "Showed Cash Welcome Modal", null);
					bonusAmountText = CurrencyFormatter.formatCurrency(signupCashBonus);
					promptTextBlob.setText(getResourceResolver().getStringId("lanravo_i4_signup_bonus_cash_text_blob"));
					promptIconCash.setVisibility(View.VISIBLE);
					promptIconZ.setVisibility(View.GONE);
				} else {
					Analytics.trackEvent(getResourceResolver(), this, "Showed Z Welcome Modal", null);
					// A Z bonus of 100 becomes "z100" and is inserted into the signup bonus amount
					// string below.
					bonusAmountText = "z" + Integer.toString(signupZBonus);
					promptTextBlob.setText(getResourceResolver().getStringId("lanravo_i4_signup_bonus_z_text_blob"));
					promptIconCash.setVisibility(View.GONE);
					promptIconZ.setVisibility(View.VISIBLE);
				}
				
				((TextView)signupBonusView.findViewById(getResourceResolver().getViewId("lanravoPromptBonusTitle"))).setText(CurrencyFormatter.formatResource(this, getResourceResolver().getStringId("lanravo_i4_signup_bonus_amount"), bonusAmountText));

				Animation animation = AnimationUtils.loadAnimation(this, getResourceResolver().getAnimId("lanravo_i11_anim_get_started_show"));
				signupBonusView.startAnimation(animation);
				animation = AnimationUtils.loadAnimation(this, getResourceResolver().getAnimId("lanravo_i4_anim_get_started_underlay_show"));
				getStartedUnderlay.startAnimation(animation);
				
				// The views are made visible after their show animations start; the dismisser
				// covers the screen so the next touch closes the overlay.
				getStartDismisser.setVisibility(View.VISIBLE);
				signupBonusView.setVisibility(View.VISIBLE);
				getStartedUnderlay.setVisibility(View.VISIBLE);
			}
		}
		// The options menu is rebuilt so its items match the refreshed state, including cash
		// availability.
		if (optionsMenu != null) {
			optionsMenu.clear();
			onCreateOptionsMenu2(optionsMenu);
		}
	}

	@Override
	public final void handleError(int errorCode, String error, final boolean fromRefresh) {
		super.handleError(errorCode, error, fromRefresh);
	}

	public final void openJoinConfirmDialog(final Tournament tournament) {
		Intent confirmDialogIntent = new Intent(this, ConfirmJoinDialogActivity.class);
		confirmDialogIntent.putExtra("tournament", tournament);
	    // The result arrives under request code 202, which onActivityResult ignores.
	    startActivityForResult(confirmDialogIntent, 202);
	}

	public final void showFundsDialog() {
		Analytics.createFundsDialog(this).show();
	}

	/**
	 * Keeps a tournament when its kind is active: with two cash and one non-cash tournament and
	 * only Z active, one remains. With no filters the list is empty.
	 */
	private void filterTournaments() {
		filteredTournaments.clear();
		for (Tournament tournament : tournaments) {
			if (tournament.hasCashEntryFee() && activeFilters.contains(TournamentFilter.CASH)) {
				filteredTournaments.add(tournament);
			} else if (!tournament.hasCashEntryFee() && activeFilters.contains(TournamentFilter.Z)) {
				filteredTournaments.add(tournament);
			}
		}
		// The adapter shares filteredTournaments, so this notification is all the gallery needs to
		// redraw.
		tournamentAdapter.notifyDataSetChanged();
	}

	private void updateTypeHeader() {
		boolean landscapeOrientation = tournamentTypeText.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// Both filters give "ALL"; exactly one gives the cash or Z-POINT title in its own color;
		// none gives "NONE". The cashOnly and pointsOnly checks are correct only because showAll
		// is tested first.
		boolean showAll = activeFilters.contains(TournamentFilter.CASH) && activeFilters.contains(TournamentFilter.Z);
		boolean cashOnly = activeFilters.contains(TournamentFilter.CASH);
		boolean pointsOnly = activeFilters.contains(TournamentFilter.Z);

		String text;
		int startColor;

		if (showAll) {
			text = "ALL";
			startColor = Color.WHITE;
		} else if (cashOnly) {
			// Landscape uses the shorter titles, since the header has less room beside the gallery
			// there.
			text = landscapeOrientation ? "CASH" : "CASH TOURNAMENTS";
			startColor = activityContext.getResources().getColor(getResourceResolver().getColorId("lanravo_i4_text_gold_standard"));
		} else if (pointsOnly) {
			text = landscapeOrientation ? "Z-POINT" : "Z-POINT TOURNAMENTS";
			startColor = activityContext.getResources().getColor(getResourceResolver().getColorId("lanravo_i4_text_blue_standard"));
		} else {
			text = "NONE";
			startColor = Color.WHITE;
		}

		tournamentTypeText.setText(text);
		tournamentTypeText.setTextColor(startColor);

		if (landscapeOrientation) {
			// Only landscape sets this label; in portrait its text comes from the layout.
			chooseGamesText.setText("CHOOSE GAMES:");
		}
	}

	private void onCashEnabledChanged(boolean enabled) {
		// Enabled shows the filter toggles, the balance and the add-cash button; disabled hides
		// them and shows the no-cash filter area with a plain points balance.
		if (enabled) {
			noCashFilterContentContainer.setVisibility(View.GONE);
			footerNoCashPointsBalance.setVisibility(View.GONE);
			filterContentContainer.setVisibility(View.VISIBLE);
			balanceContainer.setVisibility(View.VISIBLE);
			addCashButton.setVisibility(View.VISIBLE);

		} else {
			filterContentContainer.setVisibility(View.GONE);
			footerCashBalance.setVisibility(View.GONE);
			addCashButton.setVisibility(View.GONE);
			balanceContainer.setVisibility(View.GONE);
			noCashFilterContentContainer.setVisibility(View.VISIBLE);
			footerNoCashPointsBalance.setVisibility(View.VISIBLE);
		}
	}

	private void updateSelectedLabel(Tournament tournament) {
		String text;
		int color;
		// Null comes from onNothingSelected and blanks the label in white; otherwise the label and
		// color follow hasCashEntryFee, matching the filter split.
		if (tournament == null) {
			text = "";
			color = Color.WHITE;
		} else if (tournament.hasCashEntryFee()) {
			text = "CASH TOURNAMENT";
			color = activityContext.getResources().getColor(getResourceResolver().getColorId("lanravo_i4_text_gold_standard"));
		} else {
			text = "Z-POINT TOURNAMENT";
			color = activityContext.getResources().getColor(getResourceResolver().getColorId("lanravo_i4_text_blue_standard"));
		}
		noCashTournamentTypeText.setText(text);
		noCashTournamentTypeText.setTextColor(color);
	}

	private void hideWelcomeModal() {
		// The hide animations run only when the overlay is showing; each view becomes GONE in its
		// animation's end callback, so it stays visible while it fades.
		if (signupBonusView.getVisibility() == View.VISIBLE) {
			Analytics.trackEvent(getResourceResolver(), this, "Hide Welcome Modal", null);

			// Prepare hide animations
			Animation animation = AnimationUtils.loadAnimation(this, getResourceResolver().getAnimId("lanravo_i11_anim_get_started_hide"));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					signupBonusView.setVisibility(View.GONE);
				}
			});

			Animation underlayAnimation = AnimationUtils.loadAnimation(this, getResourceResolver().getAnimId("lanravo_i4_anim_get_started_underlay_hide"));
			underlayAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					getStartedUnderlay.setVisibility(View.GONE);
				}
			});

			// Start animations
			signupBonusView.startAnimation(animation);
			getStartedUnderlay.startAnimation(underlayAnimation);
		}

		// Hide dismissing touch area
		getStartDismisser.setVisibility(View.GONE);
		getStartDismisser.setOnTouchListener(null);
	}
}
