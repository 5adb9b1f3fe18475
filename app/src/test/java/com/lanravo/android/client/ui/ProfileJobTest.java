package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanravo.LanravoUser;
import com.lanravo.TestSupport;
import com.lanravo.android.client.Analytics;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private static LanravoUser user() {
        return (LanravoUser) Analytics.loadObject(RuntimeEnvironment.getApplication(), "CURRENT_USER");
    }

    @Test
    public void theOwnProfileShowsItsStatsAndTakesANewAvatar() throws Exception {
        Player002.signUp("avatar");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("username", user().username);
        ProfileActivity profile = Player002.open(ProfileActivity.class, intent);
        TestSupport.await(() -> profile.findViewByName("lanravoLoadedView").getVisibility() == View.VISIBLE);
        assertEquals(user().username, ((TextView) profile.findViewByName("lanravoUsername")).getText().toString());
        assertEquals("0", ((TextView) profile.findViewByName("lanravoGamesPlayed")).getText().toString());

        profile.findViewByName("lanravoAvatarImage").performClick();
        profile.findViewByName("lanravoGallery").performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The picker writes the chosen picture where it was asked to.
        try (FileOutputStream out = new FileOutputStream(new File(profile.getFilesDir(), "avatar.tmp"))) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        int mark = Player002.serverLogMark();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent());
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("POST /api/android/1/avatar 200"));
        TestSupport.await(() -> user().profilePictureUrl != null);
        assertTrue(user().profilePictureUrl.endsWith("/avatar"));
    }
}
