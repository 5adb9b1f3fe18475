/*
 * Shows a congratulations overlay for the player's finishing place on a leaderboard. The
 * leaderboard is stored in the fragment arguments by newInstance, read back in onCreate, and
 * rendered in onCreateView. Places 1 to 9 get a medal image, places 10 to 99 get a text rank with
 * a small raised suffix, and higher places get a plain number. Places 1 to 3 that have a matching
 * prize show its amount, styled differently for isZ leaderboards. Tapping next dismisses this
 * dialog and opens the winners dialog for the same leaderboard.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.LeaderboardWinnersDialog;
import com.lanravo.model.Leaderboard;
import com.lanravo.widget.FontTextView;

public class LeaderboardCongratsFragment extends OverlayDialogFragment implements View.OnClickListener {

  /**
   * Bundle key for the leaderboard; newInstance writes it and onCreate reads it back.
   */
  private final static String ARG_LEADERBOARD = ".leaderboard";
  private Leaderboard mLeaderboard;

  /**
   * Build this fragment only through this factory, because onCreate expects the arguments bundle
   * to exist and to hold the leaderboard.
   */
  public static LeaderboardCongratsFragment newInstance(final Leaderboard aLeaderboard) {
    final LeaderboardCongratsFragment frag = new LeaderboardCongratsFragment();
    frag.setArguments(new Bundle());
    frag.getArguments().putParcelable(ARG_LEADERBOARD, aLeaderboard);
    return frag;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreate runs before onCreateView, so mLeaderboard is set before any view code uses it.
    mLeaderboard = getArguments().getParcelable(ARG_LEADERBOARD);
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_leaderboard_congrats, container, false);

    final Leaderboard.Player player = mLeaderboard.getPlayer();
    final int rank = player.getPlace();

    // medal image
    final ImageView medal = byId(view, R.id.skz_leaderboard_congrats_medal);
    final FontTextView rankText = byId(view, R.id.skz_leaderboard_congrats_rank);
    // Any rank below 10 takes the medal path, including zero or negative values, and rankText is
    // left as the layout defines it.
    if (rank < 10) {
      int res = 0;
      switch (rank) {
        case 1:
          res = R.drawable.ic_medal_1st_place_lrg;
          break;
        case 2:
          res = R.drawable.ic_medal_2nd_place_lrg;
          break;
        case 3:
          res = R.drawable.ic_medal_3rd_place_lrg;
          break;
        case 4:
          res = R.drawable.ic_medal_4th_place_lrg;
          break;
        case 5:
          res = R.drawable.ic_medal_5th_place_lrg;
          break;
        case 6:
          res = R.drawable.ic_medal_6th_place_lrg;
          break;
        case 7:
          res = R.drawable.ic_medal_7th_place_lrg;
          break;
        case 8:
          res = R.drawable.ic_medal_8th_place_lrg;
          break;
        case 9:
          res = R.drawable.ic_medal_9th_place_lrg;
          break;
      }
      // res stays 0 for ranks outside 1 to 9, so in that case the medal keeps whatever image the
      // layout gives it.
      if (res > 0) {
        medal.setImageResource(res);
      }
    } else {
      final String rankString = Integer.toString(rank);
      // Ranks 10 to 99 use the localized place string. The spans start at the digit count of the
      // rank: for rank 42 they start at index 2, so the characters after the first two are raised
      // and shrunk to a quarter of their size.
      if(rank < 100) {
        final String place = Leaderboard.getPlaceString(getActivity(), rank).toUpperCase();
        final SpannableStringBuilder bldr = new SpannableStringBuilder(place);
        bldr.setSpan(new SuperscriptSpan(), rankString.length(), bldr.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bldr.setSpan(new RelativeSizeSpan(.25f), rankString.length(), bldr.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rankText.setText(bldr);
      } else {
        // Ranks of 100 or more show only the digits, with no suffix styling.
        rankText.setText(rankString);
      }
    }

    // prizes section
    final FontTextView winnings = byId(view, R.id.skz_leaderboard_congrats_winnings);
    // Prizes are indexed by place minus one, so place 1 reads index 0. A place below one, or a list
    // with fewer than rank items, hides the winnings frame instead.
    if (rank >= 1 && rank <= 3 && mLeaderboard.getPrizes().size() >= rank) {

      // get the prize that corresponds to the player's place.
      final int prizeIndex = mLeaderboard.getPlayer().getPlace() - 1;
      final Leaderboard.Prize prize = mLeaderboard.getPrizes().get(prizeIndex);
      // Z leaderboards draw the amount with the gradient and keep the z view. Other leaderboards
      // use the cash format and hide the z view.
      if (mLeaderboard.isZ()) {
        winnings.setText(getString(R.string.skz_leader_winnings_z_fmt, prize.getAmount()));
        winnings.setGradient(R.array.z_gradient_colors);
      } else {
        winnings.setText(getString(R.string.skz_leader_winnings_cash_fmt, +prize.getAmount()));
        byId(view, R.id.skz_leaderboard_congrats_winnings_z).setVisibility(View.GONE);
      }
    } else {
      // Hides the whole winnings frame, including the text and the z view.
      byId(view, R.id.skz_leaderboard_congrats_winnings_frame).setVisibility(View.GONE);
    }

    byIdWithClick(view, R.id.skz_leaderboard_congrats_next, this);

    return view;
  }

  /**
   * Dismisses this dialog before showing the winners dialog. The target fragment is passed on, so
   * the winners dialog reports to the same fragment this one was targeted at.
   */
  @Override public void onClick(final View v) {
    dismiss();
    LeaderboardWinnersDialog winners = LeaderboardWinnersDialog.newInstance(mLeaderboard);
    winners.setTargetFragment(getTargetFragment(), 0);
    winners.show(getFragmentManager(), "winners");
  }
}
