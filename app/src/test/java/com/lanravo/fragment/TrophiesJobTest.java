package com.lanravo.fragment;

import static com.lanravo.activity.SignedInHome.await;
import static com.lanravo.activity.SignedInHome.awaitFragment;
import static com.lanravo.activity.SignedInHome.click;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.fragment.dialog.TrophyClaimedDialog;
import com.lanravo.fragment.dialog.TrophyTutorialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrophiesJobTest {

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.skz_trophy_name)).getText().toString();
    }

    @Test
    public void anAwardedTrophyIsClaimedThroughTheTutorialAndThenListedAsCompleted() {
        HomeActivity home = SignedInHome.open();
        FragmentManager fm = home.getSupportFragmentManager();
        click(home.getWindow().getDecorView(), R.id.menu_trophies);
        TrophyHomeFragment trophies = awaitFragment(fm, TrophyHomeFragment.class);
        RecyclerView list = trophies.getView().findViewById(R.id.skz_trophy_recyclerview);
        await(() -> list.getChildCount() == 3);
        assertEquals("Welcome", name(list, 0));
        assertEquals(home.getString(R.string.skz_trophies_claim_prize),
                ((TextView) list.getChildAt(0).findViewById(R.id.skz_trophy_progress_label)).getText().toString());
        assertEquals("1/3", ((TextView) trophies.getView().findViewById(R.id.skz_trophy_progress_lbl)).getText().toString());

        TrophyTutorialDialog tutorial = awaitFragment(fm, TrophyTutorialDialog.class);
        click(tutorial.getView(), R.id.skz_trophy_tutorial_button);
        TrophyClaimedDialog claimed = awaitFragment(fm, TrophyClaimedDialog.class);
        click(claimed.getView(), R.id.skz_trophy_claim);
        await(() -> list.getChildCount() == 2);
        assertEquals("First Match", name(list, 0));

        click(trophies.getView(), R.id.skz_trophy_completed_btn);
        await(() -> list.getChildCount() == 1);
        assertEquals("Welcome", name(list, 0));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.skz_trophy_gift_image).getVisibility());
    }
}
