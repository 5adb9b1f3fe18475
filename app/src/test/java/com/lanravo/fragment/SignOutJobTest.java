package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.HomeJobTest;
import com.lanravo.activity.LanravoAuthenticatorActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From home's drawer, My Account: sign out, or switch to another player's account. */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {

    private Activity host;
    private HomeActivity home;
    private MyAccountFragment account;

    @Before
    public void openMyAccount() throws Exception {
        TestSupport.freshInstall();
        TestSupport.server();
        TestSupport.host();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeJobTest.signedIn(host);
        home = Robolectric.buildActivity(HomeActivity.class, launch()).setup().get();
        SignedInHome.awaitDrawer(home);
        home.findViewById(R.id.menu_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        account = (MyAccountFragment) home.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.menu_account));
    }

    private Intent launch() {
        Lanravo.launch(host);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void signingOutEndsTheSession() {
        account.getView().findViewById(R.id.my_account_logout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(home.isFinishing());
        assertNull(LanravoPreferences.instance(home).getGrant());
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void switchingSignsInAnotherPlayerAndKeepsTheirDeviceAccount() throws Exception {
        String other = "cy" + System.nanoTime();
        HomeJobTest.register(other, "pw67890");
        account.getView().findViewById(R.id.my_account_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SwitchAccounts dialog = (SwitchAccounts) home.getSupportFragmentManager().findFragmentByTag("dialog");
        SignedInHome.type(dialog.getView(), R.id.user_login, other);
        SignedInHome.type(dialog.getView(), R.id.user_password, "pw67890");
        dialog.getView().findViewById(R.id.login).performClick();
        TestSupport.await(() -> home.isFinishing());

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other, LanravoUserPreferences.instance(home).getUser().getUsername());
        Account[] accounts = AccountManager.get(home).getAccountsByType(LanravoAuthenticatorActivity.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals(other, accounts[0].name);
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
