/*
 * Shows a full-screen overlay, which the back button cannot close, announcing unlocked
 * leaderboards with their total prizes. Non-cash leaderboards, and those whose total prizes are
 * zero, use the z styling and images; cash leaderboards use the cash format. A self-rescheduling
 * runnable writes the time until getEndsAt into the daysLeft view, and posts itself again on that
 * view with a delay that shrinks as the end gets closer. It is run from onCreateView and onResume,
 * and its pending posts are removed in onPause. Next dismisses the dialog and asks a
 * LeaderboardFragment target to reload its home leaderboard.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Leaderboard;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;

import java.util.Calendar;
import java.util.Date;

public class LeaderboardsUnlockedFragment extends OverlayDialogFragment {

  private final static String ARG_LEADERBOARD = ".leaderboardParcel";
  private Leaderboard mLeaderboard;
  /**
   * Kept as a field because the updater runnable reads it and posts itself onto it.
   */
  private TextView daysLeft;

  public LeaderboardsUnlockedFragment() {

  }

  public static LeaderboardsUnlockedFragment newInstance(final Leaderboard aLeaderboard) {
    final LeaderboardsUnlockedFragment frag = new LeaderboardsUnlockedFragment();
    frag.setArguments(new Bundle());
    frag.getArguments().putParcelable(ARG_LEADERBOARD, aLeaderboard);
    frag.setCancelable(false); // Don't let back press close this dialog.
    return frag;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFullscreen(true);
    mLeaderboard = getArguments().getParcelable(ARG_LEADERBOARD);
    Timber.d("Leaderboards Unlocked: %s", mLeaderboard.getType());
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    final View view =
        inflater.inflate(R.layout.fragment_leaderboards_unlocked, container, false);

    daysLeft = byId(view, R.id.skz_days_left);
    // Clears any pending updater post on this view before calling run directly, so this call does
    // not add a second chain of delayed posts.
    daysLeft.removeCallbacks(mTimeLeftUpdater);
    // The updater returns at once unless the dialog exists and is showing, so the first text it
    // writes may come only from the later onResume call.
    mTimeLeftUpdater.run();

    final FontTextView prizeTextView =
        byId(view, R.id.skz_leaderboard_unlocked_prizes_title);

    AutoResizeTextView inPrizesTextView = byId(view, R.id.leaderboard_locked_title_in_prizes);
    AutoResizeTextView guaranteedTextView = byId(view, R.id.leaderboard_title_guaranteed);

    final ImageView img = byId(view, R.id.skz_leaderboard_unlocked_img);
    final ImageView medalImg = byId(view, R.id.skz_leaderboard_medal_img);
    final FontTextView earnMedalTextView = byId(view, R.id.skz_leaderboard_earn_medal);

    // The z presentation covers non-cash leaderboards and also cash leaderboards with zero total
    // prizes. img, medalImg and earnMedalTextView are null-checked before use, unlike the prize
    // and resize views.
    if (!mLeaderboard.isCash() || mLeaderboard.getTotalPrizes() == 0) {
      prizeTextView.setText(getString(R.string.skz_z_bonus_format, mLeaderboard.getTotalPrizes()));
      prizeTextView.setGradient(R.array.z_gradient_colors);
      inPrizesTextView.setGradient(R.array.z_gradient_colors);
      guaranteedTextView.setGradient(R.array.z_gradient_colors);
      if (img != null) {
        img.setImageResource(R.drawable.icon_zgames_large);
      }
      if (medalImg != null) {
        medalImg.setImageResource(R.drawable.skz_league_z_medal);
      }
      if (earnMedalTextView != null) {
        earnMedalTextView.setText(getString(R.string.skz_leaderboard_earn_one_z_medal));
      }
    } else {
      // The cash branch only hides the large image; the medal image and the earn text stay as the
      // layout sets them.
      if (img != null) {
        img.setVisibility(View.GONE);
      }
      prizeTextView.setText(getString(R.string.skz_cash_bonus_format, mLeaderboard.getTotalPrizes()));
    }

    ViewUtils.byIdWithClick(view, R.id.skz_leaderboard_unlocked_next, mNextClickListener);

    return view;
  }

  /**
   * Subtracts day-of-month, hour and minute as separate fields, not as one span. It returns the
   * first positive unit with its singular or plural word, or an empty string if none is positive.
   * For example, the 5th at 14:30 against the 7th at 10:00 gives days 2. A start in the next month
   * can give negative days, and then it falls through to the hour field.
   */
  private String timeLeft(Date currentDate, Date startDate) {
    Calendar currentCalendarDate = com.lanravo.util.DateUtils.dateToCalendar(currentDate);
    Calendar startCalendarDate = com.lanravo.util.DateUtils.dateToCalendar(startDate);

    int days = startCalendarDate.get(Calendar.DAY_OF_MONTH) - currentCalendarDate.get(Calendar.DAY_OF_MONTH);
    int hours = startCalendarDate.get(Calendar.HOUR_OF_DAY) - currentCalendarDate.get(Calendar.HOUR_OF_DAY);
    int minutes = startCalendarDate.get(Calendar.MINUTE) - currentCalendarDate.get(Calendar.MINUTE);

    if (days > 0) {
      if (days == 1) {
        return days + " " + getResources().getString(R.string.skz_day);
      }
      return days + " " + getResources().getString(R.string.skz_days);
    }
    if (hours > 0) {
      if (hours == 1) {
        return hours + " " + getResources().getString(R.string.skz_hour);
      }
      return hours + " " + getResources().getString(R.string.skz_hours);
    }
    if (minutes > 0) {
      if (minutes == 1) {
        return minutes + " " + getResources().getString(R.string.skz_minute);
      }
      return minutes + " " + getResources().getString(R.string.skz_minutes);
    }
    return "";
  }

  /**
   * After dismissing, only a target of type LeaderboardFragment is told to reload; any other
   * target gets no call.
   */
  private View.OnClickListener mNextClickListener = new View.OnClickListener() {
    @Override public void onClick(final View v) {
      dismiss();

      if (getTargetFragment() instanceof LeaderboardFragment) {
        ((LeaderboardFragment) getTargetFragment()).reloadHomeLeaderboard();
      }
    }
  };

  /**
   * Each run sets the text and then may post itself again. It stops when the guard fails, or in
   * branches that post nothing: ended an hour or more ago, or a day or more left.
   */
  private Runnable mTimeLeftUpdater = new Runnable() {
    @Override public void run() {
      // Without a view or a showing dialog it returns without reposting, which ends the chain
      // until onResume runs it again.
      if (daysLeft == null || getSelf().getDialog() == null
          || !getSelf().getDialog().isShowing()) {
        return;
      }

      final long endTime = mLeaderboard.getEndsAt().getTime();
      long timeLeft = (endTime - System.currentTimeMillis());
      // The default text is the platform's relative span from now to the end time; the branches
      // below may replace it or extend it.
      String ends = DateUtils.getRelativeTimeSpanString(endTime).toString();

      // Ended less than a minute ago shows the ended-now text and polls every 333 ms. Ended less
      // than an hour ago keeps the default text and polls every 10 s. Ended longer ago posts
      // nothing more.
      if (timeLeft < 0) {
        if (-timeLeft < DateUtils.MINUTE_IN_MILLIS) {
          ends = getString(R.string.skz_leaderboard_ended_now);
          // check again in 1/3 of a second
          daysLeft.postDelayed(this, 333);
        } else if (-timeLeft < DateUtils.HOUR_IN_MILLIS) {
          // if it ended less than an hour ago, keep rendering
          daysLeft.postDelayed(this, 10000);
        }
      } else if (timeLeft < DateUtils.MINUTE_IN_MILLIS) {
        // Under one second left shows the ending text; otherwise the span uses second resolution.
        if (timeLeft < DateUtils.SECOND_IN_MILLIS) {
          ends = getString(R.string.skz_leaderboard_ending);
        } else {
          ends = DateUtils.getRelativeTimeSpanString(endTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)
              .toString();
        }
        // if it is less than a minute to now (in seconds), keep rendering
        daysLeft.postDelayed(this, 100); // update at 10Hz
      } else if (timeLeft < DateUtils.HOUR_IN_MILLIS) {
        // if it is less than an hour to now (in minutes), keep rendering
        daysLeft.postDelayed(this, 6000); // update at .1667Hz
      } else if (timeLeft < DateUtils.DAY_IN_MILLIS) {
        // if it is less than a day to now
        long remainder = timeLeft % DateUtils.HOUR_IN_MILLIS;
        // The remainder is the time past whole hours. For 2 h 25 min left the remainder is 25
        // minutes, above one minute, so a minute-resolution span of 25 minutes is appended after a
        // comma.
        if (remainder > DateUtils.MINUTE_IN_MILLIS) {
          ends += ", " +
              chopPreposition(DateUtils.getRelativeTimeSpanString(remainder, 0, DateUtils.MINUTE_IN_MILLIS).toString());
        }
        daysLeft.postDelayed(this, 30000); // update every thirty seconds.
      } else {
        // For 1 day 5 h left, timeLeft minus the remainder equals exactly one day, so the text
        // becomes the one-day string. The 5 h remainder is above one hour, so an hour-resolution
        // span is appended. For two or more days the default text is kept and the hours are
        // appended. This branch posts nothing.
        long remainder = timeLeft % DateUtils.DAY_IN_MILLIS;
        // if it is a day to now, round down
        if ((timeLeft - remainder) == DateUtils.DAY_IN_MILLIS) {
          ends = getString(R.string.skz_leaderboard_ends_1_day);
        }
        // if it is more than a day to now, round down to nearest hours
        if (remainder > DateUtils.HOUR_IN_MILLIS) {
          ends += ", " +
              chopPreposition(
                  DateUtils.getRelativeTimeSpanString(remainder, 0, DateUtils.HOUR_IN_MILLIS)
                      .toString());
        }
      }

      // Also strips the preposition from the start of the combined text, since only the appended
      // parts were stripped before.
      ends = chopPreposition(ends);

      daysLeft.setText(ends);
      final long now = System.currentTimeMillis();
      Timber.v("Now: %s", new Date(now).toGMTString());
    }

    // Strips the localized preposition plus one following character, taken to be its separator,
    // when the string starts with it; otherwise the string is returned unchanged.
    private String chopPreposition(final String aRelativeTimeString) {
      final String preposition = getString(R.string.skz_leaderboard_ends_preposition);
      if (aRelativeTimeString.startsWith(preposition)) {
        return aRelativeTimeString.substring(preposition.length() + 1);
      } else {
        return aRelativeTimeString;
      }
    }
  };

  /**
   * Inside the anonymous Runnable, "this" is the runnable, so the runnable uses this method to
   * reach the fragment's dialog.
   */
  private LeaderboardsUnlockedFragment getSelf() {
    return this;
  }

  /**
   * Restarts the countdown after onPause removed its posts, or after the chain stopped by itself.
   */
  @Override public void onResume() {
    super.onResume();
    mTimeLeftUpdater.run();
  }

  @Override public void onPause() {
    super.onPause();
    // daysLeft is null until onCreateView has run.
    if (daysLeft != null) {
      daysLeft.removeCallbacks(mTimeLeftUpdater);
    }
  }
}
