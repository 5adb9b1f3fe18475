package com.lanravo.android.core.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.lanravo.LanravoPreferences;
import com.lanravo.TestSupport;
import com.lanravo.android.client.ui.Player002;
import com.lanravo.android.client.ui.TournamentInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferralJobTest {

    /** A receiver of the host's, named in the referral receiver's meta-data. */
    public static final class HostReferralReceiver extends BroadcastReceiver {
        static final List<String> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getStringExtra("referrer"));
        }
    }

    @Test
    public void theReferralIsKeptForwardedAndSentOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getReceiverInfo(new ComponentName(app, ReferralReceiver.class), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString("Analytics", HostReferralReceiver.class.getName());
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        Player002.signUp("referred");

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dgoogle%26utm_campaign%3Dspring"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("google", app.getSharedPreferences("LANRAVO_REFERRAL_PARAMS", 0).getString("utm_source", null));
        assertEquals("utm_source%3Dgoogle%26utm_campaign%3Dspring", HostReferralReceiver.received.get(0));

        int mark = Player002.serverLogMark();
        Player002.open(TournamentInfoActivity.class, new Intent(app, TournamentInfoActivity.class));
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("USER_REFERRAL 200")
                && LanravoPreferences.getInstance(app).getBoolean("LANRAVO_SENT_REFERRAL", false)); // its answer handled
        Player002.open(TournamentInfoActivity.class, new Intent(app, TournamentInfoActivity.class));
        TestSupport.await(() -> Player002.serverLogSince(mark).split("TOURNAMENT_INFO 200").length > 2);
        assertEquals(2, Player002.serverLogSince(mark).split("USER_REFERRAL").length);
    }
}
