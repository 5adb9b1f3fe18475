/*
 * Renders one leaderboard player row: flag, avatar, name, rank badge or number, medal count and
 * prize. Each row is styled differently for the current user, for open placeholder places and for
 * Z-type boards. LeaderboardViewHolder is the abstract adapter holder; its constructor calls
 * init() and then caches three row colours in static fields shared by every holder. The holder
 * built in SinglePlayerItem creates a LeaderboardPlayerHolder and forwards prepForHome,
 * prepForCustom and bind to it. bindPlayer must run before any click, because it stores the player
 * id, date and image URIs that the popup reads; tapping the popup content dismisses it and opens
 * the player's profile.
 */
package com.lanravo.leaderboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.ProfileFragment;
import com.lanravo.model.Leaderboard;
import com.lanravo.util.DateUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AvatarImageView;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class LeaderboardViewHolder extends RecyclerView.ViewHolder {

    /**
     * -1 marks the colours as not yet loaded. The first holder constructed reads all three from
     * resources, and later holders reuse them.
     */
    protected static int sItemBgColor = -1;
    protected static int sTextColorDark = -1;
    protected static int sTextColorUserRank = -1;

    public LeaderboardViewHolder(View itemView) {
        super(itemView);
        // init() runs inside the base constructor, before the subclass's own field initializers
        // and constructor body, so implementations should work from itemView rather than from
        // fields the subclass sets itself.
        init();
        if (sItemBgColor == -1) {
            Resources res = itemView.getResources();
            sItemBgColor = res.getColor(R.color.leaderboard_item_bg);
            sTextColorDark = res.getColor(R.color.leaderboard_dark);
            sTextColorUserRank = res.getColor(R.color.leaderboard_user_rank);
        }
    }

    public abstract void init();

    public abstract void prepForHome();

    public abstract void prepForCustom();

    /**
     * aWinFmtRes formats cash prizes that are not above 1, and prizes is indexed by place minus
     * one.
     */
    public abstract void bind(LeaderboardAdapterItem aItem, String aUserId, @StringRes int aWinFmtRes, List<Leaderboard.Prize> prizes);

    /**
     * This is an inner, non-static class, so each instance belongs to an enclosing
     * LeaderboardViewHolder. It holds the row's views and the state of the last bound player,
     * which the popup and the profile click read.
     */
    public class LeaderboardPlayerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected View mRank;
        private ImageView mRankBadge;
        private FontTextView mRankText;
        private AvatarImageView mAvatar;
        private TextView mName;
        private ViewGroup mPrizeGroup;
        private FontTextView mWinnings;
        private FontTextView mWinningsZ;
        private @ArrayRes
        int mWinningsColors;
        private boolean mTypeZ;
        private TextView titleMedalCount;
        private boolean isShow = false;
        private int medalCount;
        private String formattedMedalCount;
        private String postfix;
        private ImageButton arrowButton;
        private Uri avatarUri;
        private final int kilo = 1000;
        private RelativeLayout arrowLayout;
        private Uri flagUri;
        private ImageView flagImage;
        private ImageView medalLogo;
        private Drawable medalDrawable;
        private TextView eventScoreLabel;
        private ColorStateList eventScoreColors;
        private String playerId;
        private String updatedDate;
        private AlertDialog alert;
        private ImageView customFlagImage;
        private RelativeLayout medalLayout;

        public LeaderboardPlayerHolder(View itemView, String aLeaderboardType) {
            super(itemView);
            mRank = ViewUtils.byId(itemView, R.id.skz_leader_rank);
            mRankBadge = ViewUtils.byId(itemView, R.id.skz_leader_rank_badge);
            mRankText = ViewUtils.byId(itemView, R.id.skz_leader_rank_text);
            mAvatar = ViewUtils.byId(itemView,
                    R.id.skz_leader_avatar);
            mName = ViewUtils.byId(itemView, R.id.skz_leader_name);
            mPrizeGroup = ViewUtils.byId(itemView,
                    R.id.skz_leaderboard_single_item_prize_group);
            mWinnings = ViewUtils.byId(itemView,
                    R.id.skz_leader_winnings);
            mWinningsZ = ViewUtils.byId(itemView,
                    R.id.skz_leader_z_win_icon);
            // The Z mark text is set only once; bindPlayer later changes only its visibility and
            // gradient.
            mWinningsZ.setText("\uD83C\uDD69");

            flagImage = ViewUtils.byId(itemView, R.id.skz_leader_flag);
            titleMedalCount = ViewUtils.byId(itemView, R.id.skz_leader_medal_count);
            medalLogo = ViewUtils.byId(itemView, R.id.skz_leader_medal_logo);
            arrowLayout = ViewUtils.byId(itemView, R.id.arrow_layout);
            arrowButton = ViewUtils.byId(itemView, R.id.arrow_image_button);
            customFlagImage = ViewUtils.byId(itemView, R.id.leader_custom_flag);
            medalLayout = ViewUtils.byId(itemView, R.id.medal_layer);
            eventScoreLabel = ViewUtils.byId(itemView, R.id.event_score_label);
            // The label's layout colours are saved so that each bind can restore them after a user
            // row turned the text white, because holders are recycled.
            eventScoreColors = eventScoreLabel.getTextColors();

            // Only a type of exactly "Z" selects the Z gradient and medal images. Any other type,
            // including null, uses the cash style.
            mTypeZ = "Z".equals(aLeaderboardType);
            if (mTypeZ) {
                mWinningsColors = R.array.z_gradient_colors;
            } else {
                mWinningsColors = R.array.cash_gradient_colors;
            }
            // The whole row opens the popup. The arrow button gets the same listener in
            // bindPlayer.
            itemView.setOnClickListener(triggerPopupListener);
        }

        /**
         * Most views are set on every call, because a recycled holder would otherwise keep the
         * previous player's styling.
         */
        @TargetApi(16)
        public void bindPlayer(Leaderboard.Player aPlayer, boolean isUser, @StringRes int aWinFmt, List<Leaderboard.Prize> prizes) {
            final ImageView flagCustom = ViewUtils.byId(itemView, R.id.leader_custom_flag);
            // The Z mark is shown by default; the Z and cash branches below hide it where no Z
            // mark applies.
            mWinningsZ.setVisibility(View.VISIBLE);

            // When the URL is null the flag shows the unknown flag image.
            if(aPlayer.getFlagUrl() != null){
                flagUri = Uri.parse(aPlayer.getFlagUrl());
                Picasso.with(flagImage.getContext()).load(flagUri).error(R.drawable.ic_flag_unknown).into(flagImage);
                Picasso.with(flagCustom.getContext()).load(flagUri).error(R.drawable.ic_flag_unknown).into(flagCustom);
            } else {
                flagUri = null;
                Picasso.with(flagImage.getContext()).cancelRequest(flagImage);
                Picasso.with(flagCustom.getContext()).cancelRequest(flagCustom);
                flagImage.setImageResource(R.drawable.ic_flag_unknown);
                flagCustom.setImageResource(R.drawable.ic_flag_unknown);
            }
            // With no picture URL, avatarUri is cleared, so the popup shows no avatar.
            if(aPlayer.getPictureUrl() != null){
                avatarUri = Uri.parse(aPlayer.getPictureUrl());
            } else {
                avatarUri = null;
            }

            // This is the default medal image. The Z board and then the user highlight can replace
            // it before it is applied below.
            medalDrawable = medalLogo.getContext().getResources().getDrawable(R.drawable.leaderboard_medal_color);

            // place is 1-based, so place 3 takes prizes[2]. With only two prizes, place 3 gets 0,
            // which is displayed as no prize.
            float prize = 0;
            if (aPlayer.getPlace() - 1 < prizes.size()) {
                prize = prizes.get(aPlayer.getPlace() - 1).getAmount();
            }

            if (mTypeZ) {
                medalDrawable = medalLogo.getContext().getResources().getDrawable(R.drawable.leaderboard_medal_z);
                if (isUser) {
                    mWinningsZ.setGradient(0);
                } else {
                    mWinningsZ.setGradient(mWinningsColors);
                }

                //We do not need to have Z sign if prize is not awarded to user
                if(prize != 0){
                    mWinnings.setText(mWinnings.getResources().getString(R.string.skz_tournament_z, prize));
                }else{
                    mWinnings.setText(mWinnings.getResources().getString(R.string.skz_leaderboard_not_prize));
                    mWinningsZ.setVisibility(View.GONE);
                }
            } else {
                // A cash board with no prizes hides the whole prize group and leaves the winnings
                // text unchanged.
                if (prizes.size() == 0) {
                    mPrizeGroup.setVisibility(View.GONE);
                } else {
                    mWinningsZ.setVisibility(View.GONE);
                    if (prize != 0) {
                        // Amounts above 1, such as 25.0, use the whole-number format. Other
                        // non-zero amounts, such as 0.5, use the caller's aWinFmt.
                        if(prize > 1){
                            mWinnings.setText(mWinnings.getResources().getString(R.string.skz_tournament_cash_prize_float_to_int, prize));
                        }else {
                            mWinnings.setText(mWinnings.getResources().getString(aWinFmt, prize));
                        }
                    } else {
                        mWinnings.setText(mWinnings.getResources().getString(R.string.skz_leaderboard_not_prize));
                    }
                }
            }

            // The event score shows the raw winnings. Its colour comes from the saved list and is
            // overridden only on the user's row.
            eventScoreLabel.setText(itemView.getContext().getString(R.string.skz_leaderboard_prize_z_fmt, aPlayer.getWinnings()));
            eventScoreLabel.setTextColor(eventScoreColors);
            // Placeholder rows reset the background and name colour to the normal row style.
            if (aPlayer instanceof PlaceholderPlayer) {
                itemView.setBackgroundColor(sItemBgColor);
                mName.setTextColor(sTextColorDark);
                if (!mTypeZ) {
                    mWinningsZ.setVisibility(View.GONE);
                }
                mWinnings.setGradient(mWinningsColors);
                titleMedalCount.setTextColor(titleMedalCount.getResources().getColor(R.color.z_bottom));

            } else if (isUser) {
                itemView.setBackgroundResource(R.drawable.bg_rankings_highlight);
                // Color.WHITE is 0xFFFFFFFF (-1), which is opaque white.
                mName.setTextColor(Color.WHITE);
                titleMedalCount.setTextColor(Color.WHITE);
                eventScoreLabel.setTextColor(Color.WHITE);
                mWinnings.setGradient(0);
                medalDrawable = medalLogo.getContext().getResources().getDrawable(R.drawable.leaderboard_medal_white);
            } else {
                itemView.setBackgroundColor(sItemBgColor);
                mName.setTextColor(sTextColorDark);
                mWinnings.setGradient(mWinningsColors);
                titleMedalCount.setTextColor(titleMedalCount.getResources().getColor(R.color.z_bottom));
            }

            //Set medal image
            medalLogo.setImageDrawable(medalDrawable);

            // Rank views are updated only while the rank block is visible; a hidden rank keeps
            // whatever it last showed.
            if (mRank.getVisibility() == View.VISIBLE) {
                // Places 1 to 3 pick a badge by image level, for example level 2 for second place.
                // The text is cleared so that a recycled number does not show through.
                if (aPlayer.getPlace() < 4) {
                    mRankBadge.setImageLevel(aPlayer.getPlace());
                    mRankBadge.setVisibility(View.VISIBLE);
                    mRankText.setVisibility(View.GONE);
                    mRankText.setText("");
                    mRankText.setBackground(null);
                } else if (aPlayer.getPlace() < 100) {
                    mRankBadge.setVisibility(View.GONE);
                    mRankText.setText(String.valueOf(aPlayer.getPlace()));
                    mRankText.setTextColor(isUser ? sTextColorUserRank : Color.WHITE);
                    mRankText
                            .setBackgroundResource(isUser ? R.drawable.leaderboard_user_rank
                                    : R.drawable.score_bg_stream_circle);
                } else {
                    // From place 100 the number has no background. Numbers of four or more digits,
                    // such as 1000, shrink the text to 12sp.
                    if (String.valueOf(aPlayer.getPlace()).length() >= 4) {
                        mRankText.setTextSize(12);
                    }
                    mRankBadge.setVisibility(View.GONE);
                    mRankText.setText(String.valueOf(aPlayer.getPlace()));
                    mRankText.setTextColor(isUser ? sTextColorUserRank : mRankText
                            .getResources().getColor(R.color.leaderboard_dark));
                    mRankText.setBackground(null);
                }
                if (isUser) {
                    mRankText.setShadowLayer(0, 0, 0, 0);
                } else {
                    mRankText.setShadowLayer(2, 0, 1, 0x99000000);
                }
                mRankText.setVisibility(View.VISIBLE);
            }

            // Winnings are rounded up, so 1234.2 becomes 1235, which formatMedalCount turns into
            // 1.2k. Below 1000 the plain count is shown.
            medalCount = (int)Math.ceil(aPlayer.getWinnings());
            formattedMedalCount = String.valueOf(medalCount);
            postfix = "";

            // isShow is set here so that showMedalTitle takes its formatted branch and then clears
            // the flag.
            if (medalCount >= kilo) {
                formattedMedalCount = formatMedalCount(medalCount);
                postfix = "k";
                isShow = true;
            }
            showMedalTitle();
            mName.setText(aPlayer.getName());
            mAvatar.setPlayerIdAndAvatar(aPlayer.getUserId(), aPlayer.getPictureUrl());
            // The stored id and date drive the popup and the profile navigation, so they always
            // describe the player just bound.
            arrowButton.setOnClickListener(triggerPopupListener);
            playerId = aPlayer.getUserId();
            updatedDate = aPlayer.getUpdatedDate();
        }

        /**
         * Shows a player popup unless the row's id is empty or its name reads OPEN in any letter
         * case. It needs playerId to have been set by bindPlayer. Each click builds a new dialog
         * and keeps it in alert so that onClick can dismiss it.
         */
        private View.OnClickListener triggerPopupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playerId.equals("")) {
                    if(!mName.getText().toString().equalsIgnoreCase("OPEN")){
                        alert = new AlertDialog.Builder(v.getContext()).create();
                        LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View view = inflater.inflate(R.layout.leader_modal_view, null);
                        // Tapping the dialog content goes to the holder's onClick. getSelf is used
                        // because inside the listener "this" refers to the listener, not the
                        // holder.
                        view.setOnClickListener(getSelf());
                        alert.setView(view);
                        Drawable modalMedalDrawable = medalLogo.getContext().getResources().getDrawable(R.drawable.leaderboard_medal_color);

                        if (mTypeZ) {
                            modalMedalDrawable = medalLogo.getContext().getResources().getDrawable(R.drawable.leaderboard_medal_z);
                        }

                        ImageView avatar = ViewUtils.byId(view, R.id.modal_view_avatar);
                        TextView username = ViewUtils.byId(view, R.id.modal_view_username);
                        ImageView flag = ViewUtils.byId(view, R.id.modal_view_flag);
                        ImageView medal = ViewUtils.byId(view, R.id.modal_view_medal_logo);
                        TextView medalCountTitle = ViewUtils.byId(view, R.id.modal_view_medal_count);
                        TextView matchInfo = ViewUtils.byId(view, R.id.modal_view_match_info);
                        ImageButton replayButton = ViewUtils.byId(view, R.id.replayButton);

                        // The replay button is optional in the dialog layout and is hidden when
                        // present.
                        if(replayButton != null)
                            replayButton.setVisibility(View.GONE);

                        // Images load only when bindPlayer stored a URI; otherwise the layout's
                        // defaults stay.
                        if(flagUri != null){
                            Picasso.with(flag.getContext()).load(flagUri).into(flag);
                        }

                        if(avatarUri != null){
                            Picasso.with(avatar.getContext()).load(avatarUri).into(avatar);
                        }

                        medal.setImageDrawable(modalMedalDrawable);
                        username.setText(mName.getText());
                        // The popup shows the raw rounded count, never the k form.
                        medalCountTitle.setText(String.valueOf(medalCount));
                        matchInfo.setText(DateUtils.toCurrentSystemDateAndTimeFormat(matchInfo.getContext(), updatedDate, ", "));
                        alert.show();
                    }
                }
            }
        };

        /**
         * Keeps one decimal by cutting, not rounding: 1999 gives 1.999, which is cut to 1.9k. It
         * relies on the float text containing a dot.
         */
        public String formatMedalCount(int medalCount) {
            String formattedString = String.valueOf(medalCount / (float)kilo);
            int dot = formattedString.indexOf(".");
            formattedString = formattedString.substring(0, dot +2);
            formattedString += "k";
            return formattedString;
        }

        /**
         * Alternates on isShow. When medalCount is under 1000 both branches print the same number,
         * because formattedMedalCount then equals the plain count.
         */
        public void showMedalTitle() {
            if (isShow) {
                titleMedalCount.setText(formattedMedalCount);
                isShow = false;
            } else {
                titleMedalCount.setText(String.valueOf(medalCount));
                isShow = true;
            }
        }

        /**
         * Shrinks the row for the home screen and hides the arrow. The row itself still opens the
         * popup.
         */
        public void prepForHome() {
            Resources res = itemView.getResources();
            itemView.setMinimumWidth(res.getDimensionPixelSize(R.dimen.skz_leader_home_width));
            int badgeSize = res.getDimensionPixelSize(R.dimen.skz_leader_home_player_badge);
            mRank.getLayoutParams().width = badgeSize;
            mRank.getLayoutParams().height = badgeSize;
            mRankText.setTextSize(18);
            int avatarSize = res.getDimensionPixelSize(R.dimen.skz_leader_home_player_avatar);
            mAvatar.getLayoutParams().width = avatarSize;
            mAvatar.getLayoutParams().height = avatarSize;
            mName.setTextSize(12);
            mWinnings.setTextSize(24);
            arrowLayout.setVisibility(View.INVISIBLE);

        }

        /**
         * In the custom layout, the alternative flag and the event score replace the medal block
         * and the winnings text.
         */
        public void prepForCustom() {
            customFlagImage.setVisibility(View.VISIBLE);
            flagImage.setVisibility(View.GONE);

            medalLayout.setVisibility(View.GONE);
            eventScoreLabel.setVisibility(View.VISIBLE);
            mWinnings.setVisibility(View.GONE);
            mWinningsZ.setVisibility(View.VISIBLE);
        }

        private LeaderboardPlayerHolder getSelf() {
            return this;
        }

        @Override
        public void onClick(View v){
            // alert has been set at this point, because the holder is attached as a listener only
            // to a dialog view that was already built. The cast requires the row's context, from
            // which the dialog view was inflated, to be a HomeActivity.
            alert.dismiss();
            if(playerId != null && !playerId.equalsIgnoreCase("")){
                ((HomeActivity)v.getContext()).navigateTo(ProfileFragment.newInstance(playerId));
            }
        }
    }
}
