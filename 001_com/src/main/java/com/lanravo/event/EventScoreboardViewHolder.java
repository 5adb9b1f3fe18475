/*
 * Holds one leaderboard row's views and opens a player detail dialog when the row, its arrow or
 * its avatar is tapped. The adapter writes the row's player, the viewer's player and the image
 * URLs into these package-level fields on each bind, and the dialog reads them at tap time, so it
 * reflects the latest bind. From the dialog a replay button can launch HomeActivity with the
 * viewer's player and an opponent, first fetching the match from the API when the tapped row is
 * the viewer's own.
 */
package com.lanravo.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.util.DateUtils;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventScoreboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  TextView placeText;
  TextView prizeText;
  ImageView avatarImage;
  TextView nameText;
  ImageView flagImage;
  ImageView customFlagImage;
  ImageView greenLight;
  TextView scoreText;
  RelativeLayout medalLayout;
  RelativeLayout arrowLayout;
  LinearLayout itemLayout;
  TextView zLogo;
  ImageView placeBadge;
  ImageView divider;
  ImageButton arrowButton;
  /**
   * Null when this row is the viewer's own player; otherwise the row's player, used as the replay
   * opponent.
   */
  Player holderReplayPlayer;
  Player holderMyPlayer;
  String flagUri;
  String avatarUri;
  Match match;
  Activity activity;
  AlertDialog alert;

  public EventScoreboardViewHolder(final View itemView, Match match, Activity activity) {
    super(itemView);

    this.match = match;
    this.activity = activity;

    divider = (ImageView) itemView.findViewById(R.id.leaderboard_divider);
    zLogo = (TextView) itemView.findViewById(R.id.skz_leader_z_win_icon);
    placeText = (TextView) itemView.findViewById(R.id.skz_leader_rank_text);
    prizeText = (TextView) itemView.findViewById(R.id.skz_leader_winnings);
    avatarImage = (ImageView) itemView.findViewById(R.id.skz_leader_avatar);
    nameText = (TextView) itemView.findViewById(R.id.skz_leader_name);
    scoreText = (TextView) itemView.findViewById(R.id.event_score_label);
    flagImage = (ImageView) itemView.findViewById(R.id.skz_leader_flag);
    customFlagImage = (ImageView) itemView.findViewById(R.id.leader_custom_flag);
    placeBadge = (ImageView) itemView.findViewById(R.id.skz_leader_rank_badge);
    greenLight = (ImageView) itemView.findViewById(R.id.green_light);
    arrowButton = (ImageButton) itemView.findViewById(R.id.arrow_image_button);
    medalLayout = (RelativeLayout) itemView.findViewById(R.id.medal_layer);
    arrowLayout = (RelativeLayout) itemView.findViewById(R.id.arrow_layout);
    itemLayout = (LinearLayout) itemView.findViewById(R.id.item_background);

    // Starting visibility; the adapter later toggles zLogo and arrowLayout per bind, while
    // flagImage and medalLayout stay hidden.
    zLogo.setVisibility(View.GONE);
    flagImage.setVisibility(View.GONE);
    medalLayout.setVisibility(View.GONE);
    arrowLayout.setVisibility(View.GONE);
    customFlagImage.setVisibility(View.VISIBLE);
    scoreText.setVisibility(View.VISIBLE);

    // itemClickListener is a field initializer, which Java runs before this constructor body, so
    // it is already set here; the class's own onClick is not the listener attached.
    itemView.setOnClickListener(itemClickListener);
    arrowButton.setOnClickListener(itemClickListener);
    avatarImage.setOnClickListener(itemClickListener);

  }

  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // A new dialog is built on every tap and stored in alert, replacing any earlier reference.
      alert = new AlertDialog.Builder(v.getContext()).create();

      LayoutInflater layoutInflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View modalView = layoutInflater.inflate(R.layout.leader_modal_view, null);
      alert.setView(modalView);

      final Drawable modalMedalDrawable = v.getContext().getResources().getDrawable(R.drawable.leaderboard_medal_color);


      ImageView avatar = ViewUtils.byId(modalView, R.id.modal_view_avatar);
      TextView username = ViewUtils.byId(modalView, R.id.modal_view_username);
      ImageView flag = ViewUtils.byId(modalView, R.id.modal_view_flag);
      ImageView medal = ViewUtils.byId(modalView, R.id.modal_view_medal_logo);
      TextView medalCountTitle = ViewUtils.byId(modalView, R.id.modal_view_medal_count);
      TextView matchInfo = ViewUtils.byId(modalView, R.id.modal_view_match_info);

      if(avatarUri != null)
        Picasso.with(avatar.getContext()).load(avatarUri).into(avatar);
      if(flagUri != null)
        Picasso.with(flag.getContext()).load(flagUri).error(R.drawable.ic_flag_unknown).into(flag);

      medal.setImageDrawable(modalMedalDrawable);

      // Name and score are copied from the row's text views rather than from a Player, so they
      // show what the last bind wrote.
      username.setText(nameText.getText());
      medalCountTitle.setText(String.valueOf(scoreText.getText()));

      // The date uses the system's date format, followed by the hours and minutes of the match
      // start.
      String dateString = DateUtils.toCurrentSystemDateFormat(username.getContext(), (match.getStartedAt()));
      dateString += DateFormat.format(" kk:mm", match.getStartedAt()).toString();
      matchInfo.setText(dateString);

      // The replay button is wired only when the match has more than one player and either the
      // tapped name differs from the viewer's name or the viewer is not the match's first player;
      // otherwise it is hidden. E.g. in a two-player match where the viewer is listed first,
      // tapping their own row hides the button.
      final ImageButton imgButton = ViewUtils.byId(modalView, R.id.replayButton);
      //show replay
      if((match.getPlayers().size() > 1) &&
              (!username.getText().equals(holderMyPlayer.getName()) || (!holderMyPlayer.equals(match.getPlayers().get(0)))))
        imgButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // With no activity nothing can be launched, so the tap does nothing.
            if (activity != null)
            {
              // The viewer's own row has no opponent, so the match is fetched again and its first
              // player becomes the second replay player.
              if(holderReplayPlayer == null){
                ApiClient.getInstance(v.getContext()).user().getMatch("application/json",
                        holderMyPlayer.getUserId(),
                        match.getId(),
                        1,
                        "0",
                        null,
                        null,
                        new Callback<Match>() {
                          @Override
                          public void success(Match match, Response response) {
                            // This match is the fetched one, shadowing the field; the button hides
                            // only when both the viewer's and that first player's replay URLs are
                            // null.
                            if(holderMyPlayer.getReplayUrl() == null && match.getPlayers().get(0).getReplayUrl() == null)
                              imgButton.setVisibility(View.GONE);
                            else
                              showReplay(holderMyPlayer, match.getPlayers().get(0));
                          }

                          @Override
                          public void failure(RetrofitError error) {
                            // A failed fetch hides the button instead of showing an error.
                            imgButton.setVisibility(View.GONE);
                          }
                        });
              }else{
                // Same rule with the row's player: one non-null replay URL is enough to launch.
                if (holderMyPlayer.getReplayUrl() == null && holderReplayPlayer.getReplayUrl() == null)
                  imgButton.setVisibility(View.GONE);
                else
                  showReplay(holderMyPlayer, holderReplayPlayer);
              }
            }
          }
        });
      else
        imgButton.setVisibility(View.GONE);

      alert.show();
    }

    // Keeps the viewer first and the other player second in the list handed to HomeActivity.
    final void showReplay(Player playerOne, Player playerTwo)
    {
      ArrayList<Player> playersForReplay = new ArrayList<>();
      playersForReplay.add(playerOne);
      playersForReplay.add(playerTwo);
      showReplay(playersForReplay);
    }

    private void showReplay(ArrayList<Player> playersForReplay) {
      // Packs the two players, the custom-replay type and the match as extras under HomeActivity's
      // constants, then starts it from the stored activity.
      Intent intent = new Intent(activity, HomeActivity.class);
      intent.putParcelableArrayListExtra(HomeActivity.PLOW_PLAYERS, playersForReplay);
      intent.putExtra(HomeActivity.PLOW_TYPE, HomeActivity.SHOW_CUSTOM_REPLAY);
      intent.putExtra(HomeActivity.PLOW_MATCH, match);
      activity.startActivity(intent);
    }

  };

  @Override
  public void onClick(View v) {
    // Only logs; taps are handled by itemClickListener.
    Timber.d("Custom Item Clicked");
  }
}
