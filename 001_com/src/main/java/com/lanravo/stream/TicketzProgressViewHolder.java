/*
 * Shows the signed-in user's Ticketz tier progress from stored preferences: the current and next
 * multiplier medals and a percentage bar. Binding does nothing when no user is stored, and it
 * hides the right medal when the next multiplier is 0.
 */
package com.lanravo.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanravo.R;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

public class TicketzProgressViewHolder extends StreamAdapter.ViewHolder {

    private final LanravoUserPreferences mPrefs;
    private final ImageView mMultiplierLeft;
    private final ImageView mMultiplierRight;
    private final ProgressBar mProgressBar;

    public TicketzProgressViewHolder(final View aView) {
        super(aView);

        mPrefs = LanravoUserPreferences.instance(aView.getContext());
        mMultiplierLeft = ViewUtils.byId(aView, R.id.skz_profile_ticketz_multiplier_left);
        mMultiplierRight = ViewUtils.byId(aView, R.id.skz_profile_ticketz_multiplier_right);
        mProgressBar = ViewUtils.byId(aView, R.id.skz_profile_ticketz_progressbar);
    }

    @Override
    public void bind(int aPosition, AdapterItem aItem) {
        final User user = mPrefs.getUser();

        if (user == null) {
            return;
        }

        User.TicketzInfo info = mPrefs.getUser().getTicketzInfo();

        // The 1x medal is never set here, so the left view keeps the image it already has for that
        // tier; the right view does the same for the 2x medal.
        int multL = ViewUtils.getTierImage( info.getMultiplier() );
        if( multL != R.drawable.ic_1x_tier_medal )
            mMultiplierLeft.setImageResource( multL );

        int multR = ViewUtils.getTierImage( info.getNextMultiplier() );
        if( multR != R.drawable.ic_2x_tier_medal )
            mMultiplierRight.setImageResource( multR );

        // The percentage is truncated to an integer; for example, progress 30 of goal 120 gives
        // 0.25 * 100 = 25.
        int progressPercent = (int) (((float) info.getProgress() / (float) info.getGoal()) * 100);
        Timber.d("Ticketz Progress: %d / %d => %d / 100", info.getProgress(), info.getGoal(), progressPercent);

        mProgressBar.setProgress(progressPercent);

        // With a next multiplier of 0, the right medal is hidden.
        if( info.getNextMultiplier() == 0 )
        {
            mMultiplierRight.setVisibility(View.GONE);
        }
    }
}
