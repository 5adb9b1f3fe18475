/*
 * Binds one tournament card in a list and handles taps on it. bind takes a TournamentItem, keeps
 * its tournament in mTournament and resets views that a reused holder may have changed. It then
 * fills the prize, fee, background tile, ticketz and player count in one of three ways: Z
 * tournament, plain cash tournament, or cash live event. For live events, setupTournamentLeftTime
 * shows a starts-in time and a sign-up footer before the start, and liveEventEndsInTimer runs a
 * one-second CountDownTimer to the end once the event has started. Taps on the play button, the
 * play frame and the sign-up footer share one debounced listener, which reads mTournament to
 * decide what to ask the listener for.
 */
package com.lanravo.tournament;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Tournament;
import com.lanravo.util.DateUtils;
import com.lanravo.util.FontManager;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TournamentViewHolder extends TournamentAdapter.TournamentListViewHolder {

  /**
   * Set by bind and read by the click listener and the helpers; it is null until the first bind,
   * which is why onClick checks it.
   */
  private Tournament mTournament;
  private FontTextView mPrizeAmount;
  private TextView mTitle;
  private TextView mFee;
  private TextView mPrize;
  private TextView mPlayers;
  private ImageView mButtonPlay;
  private ImageView mBackground;
  private TournamentAdapter.TournamentListener listener;
  private LinearLayout footerBarInfo;
  private FrameLayout footerBarSignUp;
  private LinearLayout prizeFrame;
  private FontTextView eventRemainingTime;
  /**
   * Holds the timer from the latest live-event bind so the next bind can cancel it before the view
   * is reused.
   */
  private CountDownTimer liveEventCountDownTimer;
  private ImageView prizeIcon;
  private FontTextView mPrizeCaption;
  private TextView timeLeftTitle;
  private TextView timeLeft;
  private ImageView imageTimer;
  private FrameLayout gradient;

  /**
   * Time of the last accepted tap in milliseconds; starting at 0 lets the first tap through, since
   * now minus 0 is far above 1000.
   */
  private long lastClickTime = 0;

  public TournamentViewHolder(View itemView, TournamentAdapter.TournamentListener aListener) {
    super(itemView);

    listener = aListener;
    mPrizeAmount = ViewUtils.byId(itemView, R.id.tournament_prize_amount);
    mPrizeCaption = ViewUtils.byId(itemView, R.id.tournament_prize_caption);
    mBackground = ViewUtils.byId(itemView, R.id.bg_tournament_game);
    mTitle = ViewUtils.byId(itemView, R.id.tournament_title);
    mFee = ViewUtils.byId(itemView, R.id.tournament_fee);
    mPrize = ViewUtils.byId(itemView, R.id.tournament_ticketz);
    mPlayers = ViewUtils.byId(itemView, R.id.tournament_players);
    prizeIcon = ViewUtils.byId(itemView, R.id.tournament_prize_icon);
    mButtonPlay = ViewUtils.byId(itemView, R.id.btn_play_tournament);
    footerBarInfo = ViewUtils.byId(itemView, R.id.tournament_footer_information);
    footerBarSignUp = ViewUtils.byId(itemView, R.id.tournament_footer_sign_up);
    prizeFrame = ViewUtils.byId(itemView, R.id.tournament_prize_frame);
    eventRemainingTime = ViewUtils.byId(itemView, R.id.tournament_custom_ends_in);
    timeLeftTitle = ViewUtils.byId(itemView, R.id.title_time_left);
    timeLeft = ViewUtils.byId(itemView, R.id.event_time_left);
    imageTimer = ViewUtils.byId(itemView, R.id.image_timer);
    gradient = ViewUtils.byId(itemView, R.id.gradient_background);

    // These are the defaults for a holder that may be reused. Only setupTournamentLeftTime makes
    // the timer views visible, and bind hides them again before each binding.
    timeLeftTitle.setVisibility(View.GONE);
    timeLeft.setVisibility(View.GONE);
    imageTimer.setVisibility(View.GONE);
    gradient.setBackgroundResource(0);

    // onClick calls listener without a null check, so the click handlers are attached only when a
    // listener was given.
    if (listener != null) {
      ViewUtils.byId(itemView, R.id.btn_play_tournament).setOnClickListener(launchTournamentListener);
      ViewUtils.byIdWithClick(itemView, R.id.play_tournament_frame, launchTournamentListener);
      ViewUtils.byIdWithClick(itemView, R.id.tournament_footer_sign_up, launchTournamentListener);
    }
  }

  /**
   * Drops taps less than 1000 ms after the last accepted one, so a tap at 5000 then 5600 is
   * ignored and 6100 passes. A tournament that can start is launched. A live event that hasn't
   * started and needs 0 entries gets the subscribe dialog. A not-yet-started event that needs
   * entries gets nothing.
   */
  private View.OnClickListener launchTournamentListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      long currentTime = new Date().getTime();
      if ((currentTime - lastClickTime) < 1000) {
        return;
      }

      // Updated before the tournament checks, so even a tap that leads to no action starts a new
      // one-second window.
      lastClickTime = currentTime;

      if (mTournament != null && isCanStartLiveEvent()) {
        listener.launchTournament(mTournament);
      } else if (mTournament != null && !isCanStartLiveEvent() && mTournament.getEntries_required() == 0) {
        listener.showSubscribeDialog(mTournament);
      }
    }
  };

  /**
   * A view holder has no Context of its own, so strings and drawables come from the item view's
   * resources.
   */
  private Resources getResources() {
    return itemView.getResources();
  }

  private String getString(@StringRes int aString) {
    return getResources().getString(aString);
  }

  private String getString(@StringRes int aString, Object... aArgs) {
    return getResources().getString(aString, aArgs);
  }

  @SuppressLint("ResourceAsColor")
  @Override
  public void bind(AdapterItem aAdapterItem) {
        // The adapter must pass a TournamentItem here, or the cast throws ClassCastException.
        mTournament = ((TournamentItem) aAdapterItem).tournament;

        mTitle.setText(mTournament.getName());
        int gameTile;

        // These are reset on every bind because holders are reused.
        prizeFrame.setVisibility(View.VISIBLE);
        mButtonPlay.setVisibility(View.VISIBLE);
        gradient.setBackgroundResource(0);
        timeLeftTitle.setVisibility(View.GONE);
        timeLeft.setVisibility(View.GONE);
        imageTimer.setVisibility(View.GONE);
        footerBarInfo.setVisibility(View.VISIBLE);
        footerBarSignUp.setVisibility(View.GONE);
        // Stops the timer of the card this holder showed before, so it can't keep writing that
        // card's end time into eventRemainingTime.
        if (liveEventCountDownTimer != null) {
            liveEventCountDownTimer.cancel();
        }

        // Z tournaments use a fixed tile and a 47sp prize with the Z colours. The fee string has
        // its Z text turned into the Z symbol by FontManager.
        if (mTournament.isZ()) {
            gameTile = R.drawable.bg_gametiles_zgames;

            mPrizeAmount.setText(getString(R.string.skz_tournament_z_prize, mTournament.getTotalZPrize()));
            //static prize text size
            mPrizeAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 47);
            mPrizeAmount.setGradient(R.array.z_prize_gradient_colors);
            mPrizeAmount.setStrokeColor(R.color.z_prize_stroke_color);

            mPrizeCaption.setGradient(R.array.z_prize_gradient_colors);
            mPrizeCaption.setStrokeColor(R.color.z_prize_stroke_color);

            mFee.setText(FontManager.instance(mFee.getContext()).changeZStringToZSymbol(getString(R.string.skz_tournament_z_fee, mTournament.getZFee())));
        } else {

            // The tile is picked by exact float equality. Any other amount, such as 25 or 2.5,
            // falls through to the 100-dollar tile.
            float prize = mTournament.getTotalCashPrize();

            if (prize == 1) {
                gameTile = R.drawable.bg_gametiles_1dollar;
            } else if (prize == 5) {
                gameTile = R.drawable.bg_gametiles_5dollar;
            } else if (prize == 10) {
                gameTile = R.drawable.bg_gametiles_10dollar;
            } else if (prize == 20) {
                gameTile = R.drawable.bg_gametiles_20dollar;
            } else if (prize == 50) {
                gameTile = R.drawable.bg_gametiles_50dollar;
            } else {
                gameTile = R.drawable.bg_gametiles_100dollar;
            }

            // Tells whole amounts from fractional ones: 20.0 equals (int) 20 and uses the int
            // format, while 2.5 differs from its truncation 2 and uses the double format.
            if (mTournament.getTotalCashPrize() * 1.0 == (int) mTournament.getTotalCashPrize()) {
                mPrizeAmount.setText(getString(R.string.skz_tournament_cash_prize_int, (int) mTournament.getTotalCashPrize()));
            } else {
                mPrizeAmount.setText(getString(R.string.skz_tournament_cash_prize_double, mTournament.getTotalCashPrize()));
            }

            // Cash cards set no prize text size here, so a plain cash card keeps whatever size the
            // view had from its last binding.
            mPrizeAmount.setGradient(R.array.cash_prize_gradient_colors);
            mPrizeAmount.setStrokeColor(R.color.cash_prize_stroke_color);
            mPrizeCaption.setGradient(R.array.cash_prize_gradient_colors);
            mPrizeCaption.setStrokeColor(R.color.cash_prize_stroke_color);
            mFee.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fee_gameplay, 0, 0, 0);

            // A live event replaces the cash tile chosen above with the event tile.
            if (mTournament.isLiveEvent()) {
                gameTile = R.drawable.bg_gametiles_event;

                // Collections.sort reorders the tournament's own prize list in place by the
                // prizes' natural order. The first prize after sorting becomes the headline text,
                // captioned as the top prize.
                if(mTournament.getCustomPrizes() != null && mTournament.getCustomPrizes().size() > 0) {
                    Collections.sort(mTournament.getCustomPrizes());
                    mPrizeAmount.setText(mTournament.getCustomPrizes().get(0).getName());
                    LinearLayout.LayoutParams customLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPrizeCaption.setLayoutParams(customLayoutParams);
                    mPrizeCaption.setText(getString(R.string.skz_top_prize));
                    prizeIcon.setVisibility(View.VISIBLE);
                }

                // Fee text precedence: ticket offers show the entry count and clear the fee icon
                // set above. Otherwise a cash fee of 0 shows free entry, and any other fee shows
                // the cash fee.
                if(mTournament.getLiveEvent().getTicket_offers() != null && mTournament.getLiveEvent().getTicket_offers().size() > 0){
                    mFee.setText(String.format(getString(R.string.skz_entry_number_format_for_tournament_card), mTournament.getLiveEvent().getEntries()));
                    mFee.setCompoundDrawables(null, null, null, null);
                } else if(mTournament.getCashFee() == 0) {
                    mFee.setText( getString(R.string.skz_tournament_free_entry));
                } else {
                    mFee.setText( getString(R.string.skz_tournament_cash_fee, mTournament.getCashFee()));
                }

                // Both helpers read the clock on their own. One handles the before-start state and
                // the other the started state, so each view change happens in only one of them.
                setupTournamentLeftTime();
                liveEventEndsInTimer();
            } else {
                mFee.setText(getString(R.string.skz_tournament_cash_fee, mTournament.getCashFee()));
            }
        }

        Picasso.with(mBackground.getContext())
                .load(gameTile)
                .noFade()
                .into(mBackground);

        mPrize.setText(getString(R.string.skz_tournament_ticketz, mTournament.getTicketzPrize()));

        // Integer.MAX_VALUE marks an unlimited player count and is shown as the infinity sign.
        if (mTournament.getMaxPlayers() == Integer.MAX_VALUE) {
            mPlayers.setText("\u221e");
        } else {
            mPlayers.setText(String.valueOf(mTournament.getMaxPlayers()));
        }
    }

    /**
     * Used only for live events. It reads start and now once and treats the event as pending while
     * the start is strictly after now.
     */
    private void setupTournamentLeftTime() {
        final Date startDate = DateUtils.getServerDate(mTournament.getStart());
        final Date currentDate = DateUtils.getUtcDatetimeAsDate();

        // Before the start, the play button is hidden and the gradient and starts-in views are
        // shown. bind hides these views again on the next binding.
        if (startDate.after(currentDate)) {
            mButtonPlay.setVisibility(View.GONE);
            gradient.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gametiles_gradient));
            timeLeftTitle.setVisibility(View.VISIBLE);
            timeLeft.setVisibility(View.VISIBLE);
            imageTimer.setVisibility(View.VISIBLE);

            timeLeft.setText(timeLeft(currentDate, startDate));
        }

        // Equivalent to the start being strictly after now. For example, a start tomorrow with an
        // unregistered user swaps the info footer for the sign-up footer.
        if (!currentDate.after(startDate) && !currentDate.equals(startDate)
                && !mTournament.getLiveEvent().isUser_registered()) {
            footerBarInfo.setVisibility(View.GONE);
            footerBarSignUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True for tournaments without a live event. For live events it is true unless the start date
     * is known and still in the future.
     */
    private boolean isCanStartLiveEvent() {
        boolean isCan = true;
        if (mTournament.getLiveEvent() != null) {
            final Date startDate = DateUtils.getServerDate(mTournament.getStart());
            Date currentDate = DateUtils.getUtcDatetimeAsDate();
            if (startDate != null && startDate.after(currentDate)) {
                isCan = false;
            }
        }
        return isCan;
    }

    /**
     * Returns the largest whole unit left until the start, with a singular or plural label.
     */
    private String timeLeft(Date currentDate, Date startDate) {

        Calendar currentCalendarDate = DateUtils.dateToCalendar(currentDate);

        Calendar startCalendarDate = DateUtils.dateToCalendar(startDate);

        // Each unit is the whole count of that unit in the true duration. Example: from 10:50 to
        // 11:10 on the same day gives 20 minutes.
        long diff = startDate.getTime() - currentDate.getTime();
        int days = (int) TimeUnit.MILLISECONDS.toDays(diff);
        int hours = (int) TimeUnit.MILLISECONDS.toHours(diff);
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);

        // Units truncate, so 47 hours gives "1 day" and 119 seconds gives "1 minute". Less than a
        // minute left, or a start already passed, gives an empty string.
        if (days > 0) {
            if (days == 1) {
                return days + " " + getResources().getString(R.string.skz_day);
            } else {
                return days + " " + getResources().getString(R.string.skz_days);
            }
        } else if (hours > 0){
            if (hours == 1) {
                return hours + " " + getResources().getString(R.string.skz_hour);
            } else {
                return hours + " " + getResources().getString(R.string.skz_hours);
            }
        } else if (minutes > 0) {
            if (minutes == 1) {
                return minutes + " " + getResources().getString(R.string.skz_minute);
            } else {
                return minutes + " " + getResources().getString(R.string.skz_minutes);
            }
        } else {
            return "";
        }
    }

    /**
     * Acts only once the event has started, meaning the start is not after now. It shrinks the
     * prize to 22sp and counts down the time left to the end; before the start it just hides the
     * ends-in text.
     */
    private void liveEventEndsInTimer() {
        final Date startDate = DateUtils.getServerDate(mTournament.getStart());
        final Date endDate = DateUtils.getServerDate(mTournament.getEnd());
        Date currentDate = DateUtils.getUtcDatetimeAsDate();

        if (!startDate.after(currentDate)) {
            //static prize text size
            mPrizeAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

            // Without custom prizes the caption wraps its content and has no margins.
            if(mTournament.getCustomPrizes() == null || mTournament.getCustomPrizes().size() <= 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                mPrizeCaption.setLayoutParams(layoutParams);
            }

            // Counts down from now to the event end and ticks once a second. A new timer is made
            // and started on every bind, and bind cancels the timer from an earlier bind first.
            liveEventCountDownTimer = new CountDownTimer(endDate.getTime() - currentDate.getTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Formats days:hours:minutes:seconds, each the remainder after removing the
                    // larger unit. For example, 90061000 ms is 1 day, 1 h, 1 min and 1 s, giving
                    // "01:01:01:01". %02d is a minimum width, so 100 or more days prints three
                    // digits.
                    String timeStr =  String.format("%02d:%02d:%02d:%02d", TimeUnit.MILLISECONDS.toDays(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    eventRemainingTime.setText(getString(R.string.skz_tournament_ends_in, timeStr));
                }

                @Override
                public void onFinish() {
                    // The final text is set before the view is hidden.
                    eventRemainingTime.setText(getString(R.string.skz_no_time_left));
                    eventRemainingTime.setVisibility(View.GONE);
                }
            };
            // Shown here because an earlier bind, or this timer's onFinish, may have hidden it.
            eventRemainingTime.setVisibility(View.VISIBLE);
            liveEventCountDownTimer.start();
        } else {
            // Hidden before the start so a reused holder doesn't show another card's end time.
            eventRemainingTime.setVisibility(View.GONE);
        }
    }
}
