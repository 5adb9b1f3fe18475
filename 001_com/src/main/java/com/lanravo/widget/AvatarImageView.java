/*
 * An image view that shows a player's avatar, loaded through Picasso, and opens that player's
 * profile when tapped.
 */
package com.lanravo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.ProfileFragment;
import com.squareup.picasso.Picasso;

public class AvatarImageView extends AppCompatImageView implements View.OnClickListener {

    private String mPlayerId;

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener, and avatars are centre-cropped to fill it.
        setOnClickListener(this);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Sets the player to display in the ImageView and the player with that id to open on click.
     * @param aPlayerId
     * @param aAvatarUrl
     */
    public void setPlayerIdAndAvatar(String aPlayerId, String aAvatarUrl) {
        mPlayerId = aPlayerId;
        Picasso.with(getContext()).load(aAvatarUrl).into(this);
    }

    @Override
    public void onClick(View v) {
        // Navigation happens only with a non-empty player id and when the view's context is a
        // HomeActivity; otherwise the tap does nothing.
        if (mPlayerId != null && !mPlayerId.equalsIgnoreCase("") && getContext() instanceof HomeActivity) {
            ((HomeActivity)getContext()).navigateTo(ProfileFragment.newInstance(mPlayerId));
        }
    }
}
