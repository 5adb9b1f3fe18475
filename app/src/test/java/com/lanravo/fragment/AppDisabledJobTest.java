package com.lanravo.fragment;

import static com.lanravo.activity.SignedInHome.awaitFragment;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDisabledJobTest {

    @Test
    public void aGameTheServerHasDisabledShowsTheDisabledScreen() throws Exception {
        SignedInHome.signUp();
        Application app = RuntimeEnvironment.getApplication();
        // the host game now runs as a game the server lists as disabled
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("lanravo_game_id", "99");
        TestSupport.freshInstall();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        AppDisabledFragment disabled = awaitFragment(home.getSupportFragmentManager(), AppDisabledFragment.class);
        assertEquals(home.getString(R.string.skz_dialog_blocked_app_description),
                ((TextView) disabled.getView().findViewById(R.id.dialog_blocked_app_description)).getText().toString());
    }
}
