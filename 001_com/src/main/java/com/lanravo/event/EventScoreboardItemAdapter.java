/*
 * Binds a sorted list of players to leaderboard rows for one match, showing each player's place,
 * name, score, avatar, flag and either a cash prize, a star badge or a no-prize label. The
 * constructor copies and sorts the players, onCreateViewHolder gives every holder the match and
 * activity, and onBindViewHolder writes the row's player, the viewer's player and the image URLs
 * into the holder so its tap dialog can use them later. Cash prizes come from prizes unless
 * customPrizes is non-empty, in which case its size sets how many places win.
 */
package com.lanravo.event;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventScoreboardItemAdapter extends RecyclerView.Adapter<EventScoreboardViewHolder> {
  private List<Tournament.Prize> prizes;
  private List<Tournament.CustomPrize> customPrizes;
  private List<Player> players;
  private User currentUser;
  private boolean isShowArrow;
  private Match match;
  private Activity activity;
  private Player myPlayer;

  public EventScoreboardItemAdapter(Match match, List<Player> players, Player myPlayer, List<Tournament.CustomPrize> customPrizes, List<Tournament.Prize> prizes,
                                    User user, boolean isShowArrow, Activity activity)
  {
    this.match = match;
    // A private copy, so sorting and setPlayers never change the caller's list; Collections.sort
    // orders by Player's natural ordering.
    this.players = new ArrayList<>();

    this.players.addAll(players);
    Collections.sort(this.players);
    this.customPrizes = customPrizes;
    this.prizes = prizes;

    this.currentUser = user;
    this.isShowArrow = isShowArrow;
    this.activity = activity;
    this.myPlayer = myPlayer;
  }

  @Override
  public int getItemCount() {
    return players.size();
  }

  @Override
  public EventScoreboardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leaderboard_item_single, viewGroup, false);
    return new EventScoreboardViewHolder(v, match, activity);
  }

  @Override
  public void onBindViewHolder(EventScoreboardViewHolder itemHolder, int i) {
    if (players == null || players.size() == 0){
      System.out.println();
    }
    Player player = players.get(i);

    // Reset on each bind because holders are reused; it stays null on the viewer's own row, which
    // the tap dialog takes as the cue to fetch the match.
    itemHolder.holderReplayPlayer = null;
    itemHolder.holderMyPlayer = myPlayer;
    if (!player.getId().equals(myPlayer.getId()))
      itemHolder.holderReplayPlayer = player;

    // Paid places number customPrizes.size() when any custom prizes exist, else prizes.size();
    // e.g. three cash prizes and no custom ones make places 1 to 3 paid, so place 4 gets the
    // no-prize label.
    if (player.getPosition() <= (customPrizes.size() > 0? customPrizes.size() : prizes.size())) {
      if (match.isCompleted() && customPrizes.size() == 0){
        itemHolder.prizeText.setVisibility(View.VISIBLE);
        // Positions are 1-based, so place 2 reads prizes.get(1); a cash prize of 12.5 shows as
        // "$12.50".
        itemHolder.prizeText.setText(String.format("$%.2f", prizes.get(player.getPosition() - 1).getCashPrize()));
        ((FontTextView) itemHolder.prizeText).setGradient(R.array.cash_gradient_colors);
        itemHolder.zLogo.setVisibility(View.GONE);
      }else {
        itemHolder.prizeText.setVisibility(View.GONE);
        itemHolder.zLogo.setBackgroundResource(R.drawable.star_custom);
        itemHolder.zLogo.setVisibility(View.VISIBLE);
      }

    } else {
      itemHolder.prizeText.setVisibility(View.VISIBLE);
      itemHolder.prizeText.setText(itemHolder.prizeText.getContext().getString(R.string.skz_leaderboard_not_prize));
      itemHolder.zLogo.setVisibility(View.GONE);
    }
    itemHolder.divider.setVisibility(View.VISIBLE);
    itemHolder.placeText.setText(String.valueOf(player.getPosition()));
    itemHolder.nameText.setText(String.valueOf(player.getName()));
    itemHolder.scoreText.setText(itemHolder.scoreText.getContext().getString(R.string.skz_leader_winnings_z_fmt, player.getScore()));
    itemHolder.avatarUri = player.getAvatarUrl();
    itemHolder.flagUri = player.getFlagUrl();

    Picasso.with(itemHolder.avatarImage.getContext())
            .load(player.getAvatarUrl())
            .into(itemHolder.avatarImage);
    Picasso.with(itemHolder.customFlagImage.getContext())
            .load(player.getFlagUrl())
            .error(R.drawable.ic_flag_unknown)
            .into(itemHolder.customFlagImage);

    // Places 1 to 3 show a medal and hide the number; every other place shows the number over a
    // blue badge.
    if (player.getPosition() == 1) {
      itemHolder.placeBadge.setImageResource(R.drawable.ic_medal_1st_place);
      itemHolder.placeText.setVisibility(View.GONE);
    } else if (player.getPosition() == 2) {
      itemHolder.placeBadge.setImageResource(R.drawable.ic_medal_2nd_place);
      itemHolder.placeText.setVisibility(View.GONE);
    } else if (player.getPosition() == 3) {
      itemHolder.placeBadge.setImageResource(R.drawable.ic_medal_3rd_place);
      itemHolder.placeText.setVisibility(View.GONE);
    } else {
      itemHolder.placeBadge.setImageResource(R.drawable.skz_leader_blue);
      itemHolder.placeText.setVisibility(View.VISIBLE);
    }
    // The signed-in user's row is matched by a case-insensitive user id; below third place its
    // badge turns white and its number takes the prize-stroke colour.
    if (player.getUserId().equalsIgnoreCase(currentUser.getId())) {
      if (player.getPosition() > 3) {
        itemHolder.placeBadge.setImageResource(R.drawable.skz_leader_white);
        itemHolder.placeText.setTextColor(itemHolder.placeText.getResources().getColor(R.color.z_prize_stroke_color));
      }
      itemHolder.itemLayout.setBackgroundResource(R.drawable.bg_rankings_highlight_custom);
    }else{
      itemHolder.itemLayout.setBackgroundResource(R.color.leaderboard_item_bg);
      itemHolder.placeText.setTextColor(Color.WHITE);
    }

    // Only ever makes the arrow visible; holders start with it hidden.
    if (isShowArrow) {
      itemHolder.arrowLayout.setVisibility(View.VISIBLE);
    }
    itemHolder.greenLight.setVisibility(player.isStarted() ? View.VISIBLE : View.GONE);
    // Applied after the prize branch, so every bind ends with black prize text.
    itemHolder.prizeText.setTextColor(Color.BLACK);
  }

  /**
   * Replaces the rows in place in the given order without sorting; redrawing is left to the
   * caller.
   */
  public void setPlayers(List<Player> players){
    this.players.clear();
    this.players.addAll(players);
  }
}
