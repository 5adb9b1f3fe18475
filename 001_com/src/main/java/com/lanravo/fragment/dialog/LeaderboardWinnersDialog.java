/*
 * Shows a full-screen results dialog for a finished leaderboard. newInstance puts the Leaderboard
 * parcel in the arguments, onCreate reads it back, and onCreateView picks a layout by whether any
 * prizes exist. It then fills up to three top-player rows and, when the current player placed
 * below third, a separate user row. bindPlayer writes name, avatar, flag, prize and winnings into
 * whatever set of view ids it is handed, so one method serves every row. The share button saves a
 * screenshot of the root view as a JPEG and offers it through a send chooser; the done button
 * dismisses and asks the target LeaderboardFragment to reload.
 */
package com.lanravo.fragment.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.LeaderboardFragment;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Leaderboard;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class LeaderboardWinnersDialog extends OverlayDialogFragment {
  /**
   * Bundle key under which newInstance stores the leaderboard and onCreate reads it back.
   */
  private static final String ARG_LEADERBOARD = ".leaderboardParcel";
  /**
   * Kept after onCreateView returns so the share listener can screenshot the inflated layout.
   */
  private View rootView = null;
  
  private Leaderboard mLeaderboard;
  /**
   * Cached from isZ() in onCreate; it makes bindPlayer use Z formats and the Z gradient instead of
   * cash amounts.
   */
  private boolean mIsTypeZ;
  
  // @formatter:off
  private static final int[] mDividerViews = { R.id.skz_divider_1, R.id.skz_divider_2,
      R.id.skz_divider_3 };

  /**
   * Each top-row array is indexed by role: 0 name, 1 avatar, 2 flag, 3 prize, 4 Z icon or medal, 5
   * winnings, 6 row background; bindPlayer and the hiding loop depend on this order.
   */
  private static final int[] mPlayer1Views = { R.id.skz_leader_winner_1_name,
      R.id.skz_leader_winner_1_avatar, R.id.skz_leader_winner_1_flag, R.id.skz_leader_winner_1_prize, R.id.z_or_medal_1,
      R.id.skz_leader_winner_1_winnings, R.id.skz_leader_winner_1_bg };

  private static final int[] mPlayer2Views = { R.id.skz_leader_winner_2_name,
      R.id.skz_leader_winner_2_avatar, R.id.skz_leader_winner_2_flag, R.id.skz_leader_winner_2_prize, R.id.z_or_medal_2,
      R.id.skz_leader_winner_2_winnings, R.id.skz_leader_winner_2_bg };

  private static final int[] mPlayer3Views = { R.id.skz_leader_winner_3_name,
      R.id.skz_leader_winner_3_avatar, R.id.skz_leader_winner_3_flag, R.id.skz_leader_winner_3_prize, R.id.z_or_medal_3,
      R.id.skz_leader_winner_3_winnings, R.id.skz_leader_winner_3_bg };

  /**
   * Same order as the top rows but with no background entry, so its last element is the winnings
   * view.
   */
  private static final int[] mPlayerUserViews = { R.id.skz_leader_winner_user_name,
      R.id.skz_leader_winner_user_avatar, R.id.skz_leader_winner_user_flag, R.id.skz_leader_winner_user_prize, R.id.z_or_medal,
      R.id.skz_leader_winner_user_winnings };

  /**
   * Row i of this table is bound to the i-th top player, so index 0 is first place.
   */
  private static final int[][] mPlayerViews = new int[][] {
    mPlayer1Views, mPlayer2Views, mPlayer3Views
  };

  /**
   * The leaderboard goes into the arguments bundle rather than a field so a re-created fragment
   * still has it in onCreate.
   */
  public static LeaderboardWinnersDialog newInstance(Leaderboard aLeaderboard) {
    LeaderboardWinnersDialog dialog = new LeaderboardWinnersDialog();

    dialog.setArguments(new Bundle());
    dialog.getArguments().putParcelable(ARG_LEADERBOARD, aLeaderboard);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setFullscreen(true);
    
    mLeaderboard = getArguments().getParcelable(ARG_LEADERBOARD);
    // The argument must be present; onCreateView reads mLeaderboard without a null check.
    mIsTypeZ = mLeaderboard.isZ();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    

    // With one or more prizes the full layout is used; otherwise the no-prizes layout is inflated
    // and the user row is never set up.
    if (mLeaderboard.getPrizes().size() >= 1) {
        rootView = inflater.inflate(R.layout.fragment_leaderboard_winners, container, false);
        
        // Set the title:
        TextView title = byId(rootView, R.id.skz_leader_winners_title);
        String results = getString(mIsTypeZ ? R.string.skz_leaderboard_z_type : R.string.skz_leaderboard_cash_type);
        title.setText(getString(R.string.skz_leader_winners_results, results));

        // Places 1 to 3 already appear in the top rows, so the extra user row is shown only for
        // place 4 or lower.
        if (mLeaderboard.getPlayer() != null && mLeaderboard.getPlayer().getPlace()>3) {
            // -- User not in top 3:
            byId(rootView, R.id.skz_leader_user_not_top_three).setVisibility(View.VISIBLE);
            
            Leaderboard.Prize playerPrize = null;
            // Places are 1-based and the prize list is 0-based, so place 5 reads index 4, and only
            // when at least five prizes exist; otherwise the user row is bound with no prize.
            if (mLeaderboard.getPlayer().getPlace() <= mLeaderboard.getPrizes().size())
              playerPrize = mLeaderboard.getPrizes().get(mLeaderboard.getPlayer().getPlace() - 1);
            
            bindPlayer(rootView, mPlayerUserViews, mLeaderboard.getPlayer(), playerPrize);

            TextView rankText = byId(rootView,R.id.skz_leaderboard_winner_rank);
            int rank = mLeaderboard.getPlayer().getPlace();
            String rankString = Integer.toString(rank);

            // superscript the ordinal suffix only when the rank is below 100
            if (rank < 100) {

                String place = Leaderboard.getPlaceString(getActivity(), rank).toUpperCase();
                SpannableStringBuilder bldr = new SpannableStringBuilder(place);


                // Both spans start at the digit count, so for rank 12 they cover index 2 to the
                // end, raising the text after the number and shrinking it to a third.
                bldr.setSpan(new SuperscriptSpan(), rankString.length(), bldr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bldr.setSpan(new RelativeSizeSpan(.33f), rankString.length(), bldr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                rankText.setText(bldr);
            }else{
                rankText.setText(rankString);
            }
        }
    }
    else {
        rootView = inflater.inflate(R.layout.fragment_leaderboard_winners_no_prizes, container, false);
    }





    // This runs for both layouts, so the no-prizes layout must also contain the top-row and
    // divider ids.
    List<Leaderboard.Player> topPlayers = mLeaderboard.getTopPlayers();

    int i;
    // At most three rows; prize i goes with player i only when the prize list has more than i
    // entries.
    for (i = 0; i < topPlayers.size() && i < 3; i++) {
      Leaderboard.Prize prize = null;
      if (mLeaderboard.getPrizes().size() > i)
        prize = mLeaderboard.getPrizes().get(i);
      
      bindPlayer(rootView, mPlayerViews[i], topPlayers.get(i), prize);
    }

    // Handle when the leaderboard contains less than 3 players
    for (; i < 3; i++) {
      // Rows left over hide their background view (index 6) and the matching divider; with one
      // player, rows 2 and 3 and dividers 2 and 3 are removed.
      ViewUtils.byId(rootView, mPlayerViews[i][6]).setVisibility(View.GONE);
      ViewUtils.byId(rootView, mDividerViews[i]).setVisibility(View.GONE);
    }
    
    ViewUtils.byIdWithClick(rootView, R.id.skz_leader_winners_done, mDoneListener);
    ViewUtils.byIdWithClick(rootView, R.id.share, mShareListener);

    return rootView;
  }

  /**
   * Fills one row; for the current user's row the last entry is highlighted.
   */
  private void bindPlayer(View aView, int[] aViewsArray, Leaderboard.Player aPlayer, Leaderboard.Prize aPrize) {
    // A null player leaves the row exactly as inflated.
    if (aPlayer != null) {
      // Matched by user id, so the user is also recognised when they appear in a top-three row.
      boolean isUser = mLeaderboard.getPlayer() != null && 
          aPlayer.getUserId().equals(mLeaderboard.getPlayer().getUserId());

      TextView nameView = byId(aView, aViewsArray[0]);
      nameView.setText(aPlayer.getName());

      if (aPlayer.getPictureUrl() != null) {
        ImageView avatar = byId(aView, aViewsArray[1]);
        Picasso.with(getActivity()).load(aPlayer.getPictureUrl()).into(avatar);
      }

      if (aPlayer.getFlagUrl() != null) {
        ImageView flag = byId(aView, aViewsArray[2]);
        // Shows the unknown-flag drawable when the flag image fails to load.
        Picasso.with(getActivity()).load(aPlayer.getFlagUrl())
            .error(R.drawable.ic_flag_unknown)
            .into(flag);
      }

      if (aPrize != null) {
        FontTextView prize = byId(aView, aViewsArray[3]);

        // This branch sits inside the prize check, so a user row without a prize gets no
        // highlight.
        if (isUser) {
            prize.setGradient(0); // gets rid of gradient on prize for user

            // change background of the user row: the last entry, the row background (index 6) in
            // top rows, and the winnings view in the user row, which has no background entry
            View bg = aView.findViewById(aViewsArray[aViewsArray.length - 1]);
            // setBackgroundResource can replace the view's padding with the drawable's, so the
            // four values are saved first and put back afterwards to keep the row's spacing.
            int t = bg.getPaddingTop();
            int l = bg.getPaddingLeft();
            int b = bg.getPaddingBottom();
            int r = bg.getPaddingRight();
            bg.setBackgroundResource(R.drawable.bg_rankings_highlight);
            bg.setPadding(l,t,r,b);
        }
        // Runs after the user branch, so on Z leaderboards the gradient is set again, including
        // for the user.
        if (mIsTypeZ) {
          prize.setGradient(R.array.z_gradient_colors);
          prize.setText(getString(R.string.skz_leaderboard_prize_z_fmt, aPrize.getAmount()));
        }
        //else, displays cash amount
        else  {
          // If the prize amount has a decimal
          if (aPrize.getAmount() - (int) aPrize.getAmount() != 0) {
            // For 2.5 the integer part is 2 and the difference 0.5 is nonzero, so this format is
            // used; 10.0 leaves 0 and takes the prize format below.
            prize.setText(getString(R.string.skz_leader_winnings_cash_fmt, aPrize.getAmount()));
          }
          else {
            prize.setText(getString(R.string.skz_leaderboard_prize_cash_fmt, aPrize.getAmount()));
          }
        }
      }
      ImageView zOrMedal = byId(aView, aViewsArray[4]);
      FontTextView winnings = byId(aView, aViewsArray[5]);
      // Skipped when the winnings view is not found, and the Z icon or medal is only changed
      // inside this check.
      if (winnings != null) {
        if (mIsTypeZ) {
            winnings.setText(getString(R.string.skz_leaderboard_prize_z_fmt, aPlayer.getWinnings()));
        }
        else {
            // Sets the gold medal
            winnings.setText(getString(R.string.skz_leader_winnings_cash_fmt, aPlayer.getWinnings()));
            zOrMedal.setBackgroundResource(R.drawable.leaderboard_medal_color);
        }
        // Runs last, so for the user the white medal replaces the coloured one on both leaderboard
        // types.
        if (isUser) {
            winnings.setGradient(0);
            zOrMedal.setBackgroundResource(R.drawable.leaderboard_medal_white); // sets user to white zMed or medal
        }
      }
    }
  }


  /**
   * Writes the drawing cache of root_view to one fixed file on external storage, replacing it each
   * time; write failures are only logged.
   */
  private void takeScreenshot(View view) {

      View rootView = ViewUtils.byId(view,R.id.root_view);
      rootView.setDrawingCacheEnabled(true);

      // Drawing must be cached first, otherwise getDrawingCache has no bitmap to return.
      Bitmap bitmap = rootView.getDrawingCache();


      File imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "sharewinners.jpg");

      try {
          FileOutputStream fos = new FileOutputStream(imagePath);
          // JPEG at quality 100; the stream is closed only when flush succeeds.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
          fos.flush();
          fos.close();
      } catch (FileNotFoundException e) {
          Timber.e("FileNotFoundException", e.getMessage(), e);
      } catch (IOException e) {
          Timber.e("IOException", e.getMessage(), e);
      }
  }
  
  private View.OnClickListener mShareListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // The screenshot is written synchronously before the intent is built, so the file exists
        // when the chooser opens.
        takeScreenshot(rootView);

        Intent leaderboardIntent = new Intent(Intent.ACTION_SEND);
        leaderboardIntent.setType("image/*");
        leaderboardIntent.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.skz_league_winners));
        // This path must match the one takeScreenshot writes to.
        String imagePath = Environment.getExternalStorageDirectory() + File.separator + "sharewinners.jpg";
        File imageFileToShare = new File(imagePath);
        Uri uri = Uri.fromFile(imageFileToShare);
        leaderboardIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(leaderboardIntent, "Winners"));

    }
  };





  private View.OnClickListener mDoneListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Only a LeaderboardFragment target reacts; with any other target, or none, the button does
      // nothing.
      if (getTargetFragment() instanceof LeaderboardFragment) {
        dismiss();
        ((LeaderboardFragment) getTargetFragment()).reloadHomeLeaderboard();
      }
    }
  };

}
