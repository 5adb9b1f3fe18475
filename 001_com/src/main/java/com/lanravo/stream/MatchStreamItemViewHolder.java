/*
 * Base view holder for match rows: it looks up the shared row views, reads the signed-in user
 * once, and offers helpers subclasses call while binding, such as choosing the avatar, finding the
 * user's or opponent's player, shortening titles and building a two-font subtitle. bind sets the
 * background and avatar and hands the item to a ToggleListener, which exists only when the
 * subclass implements ToggleListener.Callback. Clicking the row or close view then flips the
 * item's toggled flag and calls the subclass back.
 */
package com.lanravo.stream;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.LanravoActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.ProfileFragment;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.util.FontManager;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.AvatarImageView;
import com.lanravo.widget.StreamAdapter;

import java.text.DecimalFormat;

public class MatchStreamItemViewHolder extends StreamAdapter.ViewHolder {

    View         root;
    View         item;
    AvatarImageView avatar;
    TextView        title;
    TextView        subtitle;
    View            close;
    View            expandable;
    ViewStub        stub;

    protected Context             mContext;
    protected LanravoUserPreferences mPref;
    /**
     * Captured once in the constructor, so a user change after this holder is built is not seen; a
     * null user makes the player helpers do nothing or return null.
     */
    User          mUser;

    ToggleListener mToggleListener;

    public MatchStreamItemViewHolder(View aView) {
        super(aView);

        mContext = aView.getContext();
        mPref = LanravoUserPreferences.instance(aView.getContext());
        mUser = mPref.getUser();

        root = ViewUtils.byId(aView, R.id.root);
        item = ViewUtils.byId(aView, R.id.item);
        close = ViewUtils.byId(aView, R.id.close);
        expandable = ViewUtils.byId(aView, R.id.expanded_group);

        avatar = ViewUtils.byId(aView, R.id.avatar);
        title = ViewUtils.byId(aView, R.id.title);
        subtitle = ViewUtils.byId(aView, R.id.subtitle);
        stub = ViewUtils.byId(aView, R.id.expanded);

        // Must run after root and close are looked up, since it attaches the click listener to
        // both.
        initializeToggleListener();
    }

    /**
     * Used by subclasses to set the layout that should be inflated within the expanded details
     * view. Must be called prior to binding the ViewHolder if it is intended to be used.
     */
    public void setDetailsView(int layout) {
        if (stub != null) {
            stub.setLayoutResource(layout);
        }
    }

    /**
     * Used by subclasses to inflate the details view during binding.
     *
     * @return The view result of inflating the layout set by {@link
     * #setDetailsView(int)}.
     */
    public View inflateDetails() {
        if (stub != null) {
            // A ViewStub can be inflated only once, because inflating removes it from its parent
            // and a second call throws.
            return stub.inflate();
        }
        return null;
    }

    @Override public void bind(int pos, AdapterItem item) {
        MatchStreamItem matchitem = (MatchStreamItem) item;
        setBackground(matchitem.isLast);
        setAvatar(matchitem);
        // Points the listener at the item now shown, so a click on a recycled row toggles the
        // right item.
        if (mToggleListener != null) {
            mToggleListener.update(matchitem);
        }
    }


    public void setAvatar(MatchStreamItem matchitem) {
        // Outside live events the avatar ends as the last player who is not the signed-in user.
        // For live events it shows the top scorer, and ties keep the earlier player because the
        // comparison is strict: scores 3, 5, 5 pick the second player.
        if(mUser != null && matchitem.match.getPlayers().size() > 0) {
            Player winner = matchitem.match.getPlayers().get(0);
            for (Player p : matchitem.match.getPlayers()) {
                if (!p.getUserId().equals(mUser.getId()) && !matchitem.match.isLiveEvent()) {
                    avatar.setPlayerIdAndAvatar(p.getUserId(), p.getAvailableThumbnailUrl());
                }
                if (p.getScore() > winner.getScore()) {
                    winner = p;
                }
            }
            if (matchitem.match.isLiveEvent()) {
                avatar.setPlayerIdAndAvatar(winner.getUserId(), winner.getAvatarUrl());
            }
        }
    }

    private void showProfile(Context aContext, String aUserId) {
        // Navigation needs a LanravoActivity; any other context only logs the user id.
        if (aContext instanceof LanravoActivity) {
            ProfileFragment profile = ProfileFragment.newInstance(aUserId);
            ((LanravoActivity) aContext).navigateTo(profile);
        }
        else {
            Timber.e("Cannot access HomeActivity so cannot show Profile for User ID: %s", aUserId);
        }
    }

    /**
     * Matches players by name against the username. When several match, the higher score is kept
     * and the other is deleted from the database, and on a tie the later one is deleted: scores 4
     * then 9 delete the first and keep the second. Returns null with no user or no match.
     */
    public Player getUser(MatchStreamItem matchitem) {
        Player result = null;
        LanravoDBHelper mData = LanravoDBHelper.getInstance(mContext);
        if(mUser != null) {
            for (Player p : matchitem.match.getPlayers()) {
                if(p.getName().equals(mUser.getUsername())) {
                    if(result != null) {
                        if(result.getScore() < p.getScore()) {
                            mData.deletePlayer(result.getId());
                            result = p;
                        } else {
                            mData.deletePlayer(p.getId());
                        }
                    } else {
                        result = p;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first player whose user id differs from the signed-in user's, or null.
     */
    public Player getOpponent(MatchStreamItem matchitem) {
        if(mUser != null) {
            for (Player p : matchitem.match.getPlayers()) {
                if(!p.getUserId().equals(mUser.getId())) {
                    return p;
                }
            }
        }
        return null;
    }

    public void setBackground(boolean isLast) {
        if (isLast) {
            root.setBackgroundResource(R.drawable.stream_bg_footer);
        }
        else {
            root.setBackgroundResource(R.drawable.stream_bg_divider);
        }
    }

    /**
     * Portrait allows 16 characters and landscape 26; longer titles keep 15 or 25 characters plus
     * three dots, so a 20-character title in portrait becomes 18 characters.
     */
    protected String abbreviateTitle(String s){
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(mContext);
        if (lanravoPreferences.isPortraitOrientation()){
            return s.length() > 16 ? (s.substring(0, 15) + "...") : s;
        }

        return s.length() > 26 ? (s.substring(0, 25) + "...") : s;
    }

  public void setSubtitle(int string, double score) {
    // Up to two decimals with grouping: 1234.5 shows as 1,234.5 and 3.0 as 3.
    DecimalFormat formatter = new DecimalFormat("#,##0.##");
    setSubtitle(string, formatter.format(score));
  }

    /**
     * Builds the label in the black condensed font and sub_color, then a space, then the value in
     * the light font, as one spannable text.
     */
    public void setSubtitle(int string, String sub) {
        Context ctx = subtitle.getContext();
        FontManager fnt = FontManager.instance(ctx);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        CharSequence span = fnt.span(ctx.getString(string), ctx.getString(R.string.skz_neue_black_cond));
        span = FontManager.colorSpan(span, ctx.getResources().getColor(R.color.sub_color));
        builder.append(span);
        builder.append(" ");
        span = fnt.span(sub, ctx.getString(R.string.skz_neue_light));
        builder.append(span);
        subtitle.setText(builder);
    }

    //region Toggle Logic

    protected void initializeToggleListener() {
        // Only subclasses implementing Callback get toggling; otherwise mToggleListener stays null
        // and bind skips it.
        if (this instanceof ToggleListener.Callback) {
            mToggleListener = new ToggleListener((ToggleListener.Callback) this);
            root.setOnClickListener(mToggleListener);
            close.setOnClickListener(mToggleListener);
        }
    }

    /**
     * Default implementation of a toggle. ViewHolders that expand may use this to provide
     * toggling.
     */
    protected static class ToggleListener implements View.OnClickListener {

        public Callback      holder;
        public MatchStreamItem item;

        public ToggleListener(Callback callback) {
            holder = callback;
        }

        public void update(MatchStreamItem item) {
            this.item = item;
        }

        /**
         * Clicks before the first bind find item null and are ignored; otherwise the flag on the
         * item itself is flipped, so the expanded state travels with the item, not the recycled
         * view.
         */
        @Override public void onClick(View aClick) {
            if (holder != null && item != null) {
                item.toggled = !item.toggled;
                holder.onToggle(item.toggled, item);
            }
        }

        public interface Callback {

            void onToggle(boolean toggled, MatchStreamItem item);
        }
    }

    //endregion
}
