package com.lanravo.fragment;

import static com.lanravo.activity.SignedInHome.alertText;
import static com.lanravo.activity.SignedInHome.await;
import static com.lanravo.activity.SignedInHome.awaitFragment;
import static com.lanravo.activity.SignedInHome.awaitText;
import static com.lanravo.activity.SignedInHome.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.fragment.dialog.ShoutoutPurchaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoutoutsJobTest {

    /** The list's rows are shout-outs with dividers between them: shout-out i is row 2 i. */
    private static void pick(RecyclerView list, int shoutout) {
        list.getChildAt(2 * shoutout).findViewById(R.id.skz_shoutout_item).performClick();
    }

    @Test
    public void theProfilesShoutoutsAreWornBoughtOrRefusedForWantOfZ() {
        HomeActivity home = SignedInHome.open();
        FragmentManager fm = home.getSupportFragmentManager();
        click(home.getWindow().getDecorView(), R.id.menu_profile);
        ProfileFragment profile = awaitFragment(fm, ProfileFragment.class);
        awaitText(profile.getView(), R.id.skz_profile_username);
        click(profile.getView(), R.id.skz_profile_taunt_bar);
        ShoutoutsFragment shoutouts = awaitFragment(fm, ShoutoutsFragment.class);
        assertEquals("1 of 3 collected", awaitText(shoutouts.getView(), R.id.skz_shoutout_collected));
        RecyclerView list = shoutouts.getView().findViewById(R.id.shoutout_list);
        await(() -> list.getChildCount() == 5);

        pick(list, 0);
        await(() -> "Good game!".equals(awaitText(shoutouts.getView(), R.id.skz_shoutout_taunt_text)));

        pick(list, 1);
        await(() -> home.getString(R.string.skz_shoutout_earn_more_z).equals(alertText(fm)));

        pick(list, 2);
        ShoutoutPurchaseDialog purchase = awaitFragment(fm, ShoutoutPurchaseDialog.class);
        ((AlertDialog) purchase.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "2 of 3 collected".equals(awaitText(shoutouts.getView(), R.id.skz_shoutout_collected)));
    }

    @Test
    public void friendsShowsTheInvitationsRewardAndSharesItsMessage() {
        HomeActivity home = SignedInHome.open();
        click(home.getWindow().getDecorView(), R.id.menu_friends);
        View friends = awaitFragment(home.getSupportFragmentManager(), FriendsFragment.class).getView();
        assertEquals("$5.00", awaitText(friends, R.id.rewardValue));
        click(friends, R.id.inviteButton);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play me on Lanravo!", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
