package com.lanravo.fragment;

import static com.lanravo.activity.SignedInHome.awaitFragment;
import static com.lanravo.activity.SignedInHome.awaitText;
import static com.lanravo.activity.SignedInHome.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @Test
    public void theDrawersProfileShowsThePlayerAndAnUploadedAvatar() throws Exception {
        HomeActivity home = SignedInHome.open();
        String username = LanravoUserPreferences.instance(home).getUser().getUsername();
        click(home.getWindow().getDecorView(), R.id.menu_profile);
        ProfileFragment profile = awaitFragment(home.getSupportFragmentManager(), ProfileFragment.class);
        assertEquals(username, awaitText(profile.getView(), R.id.skz_profile_username));
        assertEquals(home.getString(R.string.skz_no_shout_out_yet), awaitText(profile.getView(), R.id.skz_profile_taunt_text));
        assertEquals("0", awaitText(profile.getView(), R.id.skz_profile_wins));
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.skz_profile_trophies_body).getVisibility());

        click(profile.getView(), R.id.skz_profile_avatar);
        PickAvatarFragment pick = awaitFragment(home.getSupportFragmentManager(), PickAvatarFragment.class);
        File picture = new File(home.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(pick.getView(), R.id.skz_avatar_choose);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        SignedInHome.await(() -> ((ImageView) pick.getView().findViewById(R.id.skz_avatar)).getDrawable() != null);
        click(pick.getView(), R.id.skz_btn_next);

        SignedInHome.await(() -> LanravoUserPreferences.instance(home).getUser().getAvatarUrl() != null);
        ProfileFragment shown = awaitFragment(home.getSupportFragmentManager(), ProfileFragment.class);
        SignedInHome.await(() -> shown.getView() != null
                && ((ImageView) shown.getView().findViewById(R.id.skz_profile_avatar)).getDrawable() != null);
        assertNotNull(LanravoUserPreferences.instance(home).getUser().getAvatarUrl());
    }

    /** The player closes home on the profile, or on its shoutouts, before the server answers: the answers are let be. */
    @Test
    public void answersThatLandAfterThePlayerLeftAreHarmless() {
        SignedInHome.signUp();
        for (Fragment screen : new Fragment[] {ProfileFragment.newInstance(null), ShoutoutsFragment.newInstance()}) {
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
            SignedInHome.awaitDrawer(home.get());
            home.get().navigateTo(screen);
            home.get().getSupportFragmentManager().executePendingTransactions();
            home.pause().stop().destroy();
            long answered = System.currentTimeMillis() + 1000;
            SignedInHome.await(() -> System.currentTimeMillis() > answered);
            assertFalse(screen.isAdded());
        }
    }
}
