/*
 * Represents an open leaderboard place with a given rank, a localized open-spot name and an empty
 * user id.
 */
package com.lanravo.leaderboard;

import android.content.Context;

import com.lanravo.R;
import com.lanravo.model.Leaderboard;

public class PlaceholderPlayer extends Leaderboard.Player {

  private String name;

  public PlaceholderPlayer(Context context, int place) {
    super();
    setPlace(place);
    this.name = context.getString(R.string.skz_leaderboard_spot_open);
  }

  @Override
  public String getUserId() {
    // The empty id means clicking this row opens no popup.
    return "";
  }

  @Override
  public String getName() {
    return name;
  }
}
