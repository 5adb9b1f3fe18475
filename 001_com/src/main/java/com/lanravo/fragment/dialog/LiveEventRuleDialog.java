/*
 * Shows a full-screen rules dialog for a live event tournament and lists its prize positions. On
 * submit it can record that the rules were seen, then dismisses and notifies a listener. The
 * tournament must be given through setTournament before the view is first created;
 * onSaveInstanceState stores it so a re-created dialog restores it. The listener is taken from the
 * target fragment in onAttach or given through setListener, and whichever runs last wins.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Tournament;
import com.lanravo.util.NumberUtils;
import com.lanravo.util.LanravoUserPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveEventRuleDialog extends OverlayDialogFragment{

  private LanravoUserPreferences prefs;

  private CheckBox seenRuleCheckBox;

  private TextView matchTitle;

  private LinearLayout prizesGroup;

  private static final String ARG_TOURNAMENT = "tournament";
  private Tournament tournament;
  private RuleListener listener;
  View rootView;

  /**
   * Called with the tournament after the dialog has been dismissed.
   */
  public interface RuleListener {
    public void ruleSeen(Tournament aTournament);
  }

  public static LiveEventRuleDialog newInstance() {
    return new LiveEventRuleDialog();
  }

  @Override
  public void onAttach (Activity activity) {
    super.onAttach(activity);

    // Loaded here because the submit listener writes to these preferences.
    prefs = LanravoUserPreferences.instance(activity);

    if(getTargetFragment() instanceof RuleListener)
      listener = (RuleListener)getTargetFragment();
  }

  @Override
  public View onCreateView (LayoutInflater aInflater, ViewGroup aContainer,
      Bundle aSavedState) {
    super.onCreateView(aInflater, aContainer, aSavedState);
    setFullscreen(true);

    rootView = aInflater.inflate(R.layout.fragment_live_event_rule,
        aContainer, false);

    seenRuleCheckBox = byId(rootView, R.id.seen_rule_checkBox);

    matchTitle = byId(rootView, R.id.match_title);
    // setTournament must be called before the view is first created; a re-created dialog takes
    // the tournament back from its saved state.
    if (aSavedState != null) {
      tournament = aSavedState.getParcelable(ARG_TOURNAMENT);
    }
    // Throws if neither setTournament nor saved state supplied a tournament.
    matchTitle.setText(tournament.getName());

    prizesGroup = byId(rootView, R.id.match_prizes_group);
    setPrizeViews();

    byIdWithClick(rootView, R.id.skz_seen_rule_submit, mSubmitSeenPref);

    return rootView;
  }


  /**
   * Adds one inflated row per prize to prizesGroup. Custom prizes are used when the list is
   * non-null and non-empty; otherwise the cash prize list is used and must then be non-null.
   */
  private void setPrizeViews() {
      LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      List<Tournament.CustomPrize> customPrizes = tournament.getCustomPrizes();
      List<Tournament.Prize> prizes = tournament.getPrizes();
      View contentView;

      // look into prizes if custom prizes is null
      if(customPrizes != null){
          // Sort by position in decreasing order; they are added starting from the end
          Collections.sort(customPrizes, new Comparator<Tournament.CustomPrize>() {
              @Override
              public int compare(Tournament.CustomPrize lhs, Tournament.CustomPrize rhs) {
                  // Sorts by descending position: positions 1, 2, 3 become 3, 2, 1, and the loop
                  // below walks from the end, so rows appear as 1, 2, 3.
                  return (rhs.getPosition() - lhs.getPosition());
              }
          });
      }

      if(customPrizes != null && customPrizes.size() > 0){
          // i counts down, so the light background goes by index in the sorted list; with three
          // prizes only index 1, the middle row, is lightened.
          for(int i = customPrizes.size() - 1; i >= 0; i--){
              contentView = inflater.inflate(R.layout.scrollview_live_event_prizes, null);
              if(i % 2 == 1) {
                  contentView.setBackgroundColor(getResources().getColor(R.color.skz_live_event_rule_prize_light));
              }
              TextView prize = byId(contentView, R.id.skz_live_event_rule_prize);
              prize.setText(customPrizes.get(i).getName());
              TextView position = byId(contentView, R.id.skz_live_event_rule_position);
              position.setText(NumberUtils.ordinal(customPrizes.get(i).getPosition()) + getString(R.string.skz_prize_place));
              prizesGroup.addView(contentView);
          }
      }else{
          // Odd indices are lightened here as well, so the second and fourth rows are light.
          for(int i = 0; i < prizes.size(); i++){
              contentView = inflater.inflate(R.layout.scrollview_live_event_prizes, null);
              if(i % 2 == 1) {
                  contentView.setBackgroundColor(getResources().getColor(R.color.skz_live_event_rule_prize_light));
              }
              TextView prize = byId(contentView, R.id.skz_live_event_rule_prize);
              // The cash amount is formatted with the string resource's own format.
              prize.setText(String.format(getResources().getString(R.string.skz_tournament_cash_prize_double), prizes.get(i).getCashPrize()));
              TextView position = byId(contentView, R.id.skz_live_event_rule_position);
              position.setText(NumberUtils.ordinal(prizes.get(i).getPosition()) + getString(R.string.skz_prize_place));
              prizesGroup.addView(contentView);
          }
      }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored so onCreateView can restore the tournament after re-creation.
    outState.putParcelable(ARG_TOURNAMENT, tournament);
  }

  public void setTournament(Tournament t) {
    tournament = t;
  }

  public void setListener(RuleListener aListener) {
    listener = aListener;
  }

  private View.OnClickListener mSubmitSeenPref = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The seen flag is stored only when the box is ticked, but the listener is notified either
      // way.
      if(seenRuleCheckBox.isChecked()) {
        prefs.setSeenLiveEvents(tournament.getId());
      }

      dismiss();

      if(listener != null) {
        listener.ruleSeen(tournament);
      }
    }
  };
}
