/*
 * Shows one tournament passed in the intent: its name, game type, player limit, description,
 * optional ID, prize list and entry price. It has buttons to go to the tournament list or to
 * enter. Entering checks the current user's cash balance, then the points balance. If both
 * suffice, synchronous tournaments open the sync status screen and others open a join confirmation
 * for a result. After a configuration change the views are bound and filled again, reusing the
 * prize adapter.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.CurrencyFormatter;
import com.lanravo.PrizeListAdapter;
import com.lanravo.Tournament;

public class TournamentDetailsActivity extends LanravoBaseActivity {
	private Tournament tournament;
	private boolean hideButtons;
	private TextView gameTitle, gameType, playerLimit, gameDescription, tournamentIdText, idHeader;
	private Button tournamentsButton, enterButton;
	private ListView prizeList;
	private PrizeListAdapter prizeAdapter;

	public final void onCreate2(Bundle savedInstanceState) {
	    super.onCreate2(savedInstanceState);

		setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_tournament_details"));
		tournament = getIntent().getParcelableExtra("tournament");
		// The default is false, so both buttons show unless the caller asks otherwise.
		hideButtons = getIntent().getBooleanExtra("hideButtons", false);
		bindViews();
		populateViews();
	}

	public final void onConfigurationUpdated(Configuration newConfig) {
	    super.onConfigurationUpdated(newConfig);

		setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_tournament_details"));
		bindViews();
		populateViews();	        
	}

	private void bindViews() {
		gameTitle = (TextView) findViewByName("lanravoTournamentDetailsGameTitle");
		prizeList = (ListView) findViewByName("lanravoTournamentDetailsPrizeListView");
		findViewByName("");
		gameType = (TextView) findViewByName("lanravoTournamentDetailsGameType");
		playerLimit = (TextView) findViewByName("lanravoTournamentDetailsPlayerLimit");
		gameDescription = (TextView) findViewByName("lanravoTournamentDetailsGameDescription");
		tournamentsButton = (Button) findViewByName("lanravoTournamentDetailsTournaments");
		enterButton = (Button) findViewByName("lanravoTournamentDetailsEnter");
		// The ID views are looked up only for a nonzero id, and populateViews writes them under
		// the same check, so an id of 0 leaves them unset and untouched.
		if (tournament.id != 0) {
			idHeader = (TextView) findViewByName("lanravoTournamentDetailsIDHeader");
			tournamentIdText = (TextView) findViewByName("lanravoTournamentDetailsID");
		}
	}

	private void populateViews() {
		gameTitle.setText(tournament.name);
		gameType.setText(CurrencyFormatter.formatResource(this, getResourceResolver().getStringId("lanravo_i10_tournament_details_game_type"),
			tournament.getGameTypeText(getResourceResolver())));
		// isUnlimitedEntry chooses between two format strings, and both are given maxPlayers.
		playerLimit.setText(CurrencyFormatter.formatResource(this, getResourceResolver().getStringId(tournament.isUnlimitedEntry() ?
			"lanravo_i10_tournament_details_players_unlimited" : "lanravo_i10_tournament_details_player_limit"),
			tournament.maxPlayers));
		gameDescription.setText(tournament.description);
		if (tournament.id != 0) {
			idHeader.setText(getResourceResolver().getStringId("lanravo_i10_tournament_details_id"));
			tournamentIdText.setText(String.valueOf(tournament.id));
		}
		if(prizeAdapter == null) {
			prizeAdapter = new PrizeListAdapter(getResourceResolver(),
				getResourceResolver().getLayoutId("lanravo_i10_list_item_prize"), tournament);
		}
		prizeList.setAdapter(prizeAdapter);
		tournamentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TournamentDetailsActivity.this, TournamentInfoActivity.class);
				// CLEAR_TOP closes activities above an existing TournamentInfoActivity in the task
				// instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// Points take precedence over a cash fee: entryPoints 50 shows "¤50" even when entryFee is
		// also set, and with neither set the free label is used.
		if(tournament.entryPoints > 0) {
			enterButton.setText(CurrencyFormatter.formatResource(this, getResourceResolver().getStringId(
				"lanravo_i10_tournament_details_enter"), "\u00a4" + tournament.entryPoints));
		} else if(tournament.entryFee > 0) {
			enterButton.setText(CurrencyFormatter.formatResource(this, getResourceResolver().getStringId("lanravo_i10_tournament_details_enter"),
				CurrencyFormatter.formatCurrency(tournament.entryFee)));
		} else {
			enterButton.setText(CurrencyFormatter.formatResource(this, getResourceResolver().getStringId("lanravo_i10_tournament_details_enter"),
				getString(getResourceResolver().getStringId("lanravo_i10_tournament_free"))));
		}
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cash is checked only when there is a fee. The points check runs for every
				// tournament, and with entryPoints 0 it passes for any non-negative balance.
				if(tournament.entryFee > 0 && getCurrentUser().balance < tournament.entryFee) {
					showFundsDialog();
				} else if(getCurrentUser().pointsBalance < tournament.entryPoints) {
					LanravoDialogActivity.showDialog(TournamentDetailsActivity.this, "lanravo_dialog_funds_title",
						"lanravo_dialog_fundz_message");
				} else {
                    if (tournament.synchronous) {
                        Intent intent = new Intent(TournamentDetailsActivity.this, TournamentStatusSyncActivity.class);
                        intent.putExtra("tournament", tournament);
                        startActivity(intent);
                    } else{
                        openConfirmJoin(tournament);
                    }
				}
			}
		});
		if(hideButtons) {
			tournamentsButton.setVisibility(View.GONE);
			enterButton.setVisibility(View.GONE);
		}
	}
	
	public final void openConfirmJoin(Tournament tournament) {
		Intent intent = new Intent(this, 
			ConfirmJoinDialogActivity.class);
		intent.putExtra("tournament", tournament);
		// Request code 202 marks this result as coming from the join confirmation, apart from the
		// funds dialog's 203.
		startActivityForResult(intent, 202);
	}
	
	public final void showFundsDialog() {
	    // The title and message are resolved to strings here and passed as extras, unlike the
	    // points dialog, which receives resource names.
	    Intent intent = new Intent(this, LanravoDialogActivity.class);
	    intent.putExtra("dialogTitle", this.getString(getResourceResolver().getStringId(
	        "lanravo_dialog_funds_title")));
	    intent.putExtra("dialogMessage", this.getString(getResourceResolver().getStringId(
	        "lanravo_dialog_funds_message")));
	    startActivityForResult(intent, 203);
	}
}
