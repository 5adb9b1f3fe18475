package com.lanravo.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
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
import com.lanravo.fragment.MyAccountFragment;
import com.lanravo.model.User;
import com.lanravo.react.LanravoModule;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The system accounts of type com.lanravo.games: kept passwords sign players in without typing. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAccountRulesTest {

    private Application app;

    @Before
    public void freshInstall() {
        TestSupport.freshInstall();
        TestSupport.server();
        TestSupport.host();
        app = RuntimeEnvironment.getApplication();
    }

    /** A player on the server whose password this device keeps in its account. */
    private String deviceAccount(String password) throws Exception {
        String name = "di" + System.nanoTime();
        HomeJobTest.register(name, password);
        User user = Lanravo.GSON.fromJson("{\"id\":\"7\",\"username\":\"" + name + "\"}", User.class);
        AccountAuthController.getInstance(app).addAccount(user, password);
        return name;
    }

    @Test
    public void addingAnAccountFromTheSystemSignsInThroughTheAuthenticator() throws Exception {
        String name = "ed" + System.nanoTime();
        HomeJobTest.register(name, "pw24680");
        Intent signIn = new LanravoAuthenticator(app).addAccount(null, LanravoAuthenticatorActivity.ACCOUNT_TYPE, null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        LanravoAuthenticatorActivity activity = Robolectric.buildActivity(LanravoAuthenticatorActivity.class, signIn).setup().get();
        SignedInHome.type(activity.getWindow().getDecorView(), R.id.sign_in_username, name);
        SignedInHome.type(activity.getWindow().getDecorView(), R.id.sign_in_password, "wrong");
        activity.findViewById(R.id.sign_in).performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Cannot sign in with this username and password",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, AccountAuthController.getInstance(app).getLanravoAccounts().length);

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        SignedInHome.type(activity.getWindow().getDecorView(), R.id.sign_in_password, "pw24680");
        activity.findViewById(R.id.sign_in).performClick();
        TestSupport.await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("pw24680", AccountAuthController.getInstance(app).getUserCredential(name));
    }

    @Test
    public void aDeviceAccountSignsInOnLaunchWithoutTyping() throws Exception {
        String name = deviceAccount("pw13579");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Lanravo.launch(host);
        shadowOf(Looper.getMainLooper()).idle();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.await(() -> welcome.isFinishing());
        Intent home = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(HomeActivity.LAUNCH_SSO, false));
        assertEquals(name, LanravoUserPreferences.instance(app).getUser().getUsername());
        assertNotNull(LanravoPreferences.instance(app).getGrant());
    }

    private HomeActivity home() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeJobTest.signedIn(host);
        Lanravo.launch(host);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void jsSignsInADeviceAccountByName() throws Exception {
        String other = deviceAccount("pw33333");
        HomeActivity home = home();
        LanravoModule.getInstance().signInUser(other);
        TestSupport.await(() -> home.isFinishing());
        assertEquals(other, LanravoUserPreferences.instance(app).getUser().getUsername());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAccountChooserSignsInWithTheKeptPassword() throws Exception {
        deviceAccount("pw11111");
        String chosen = deviceAccount("pw22222");
        HomeActivity home = home();
        home.findViewById(R.id.menu_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyAccountFragment account = (MyAccountFragment) home.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.menu_account));
        account.getView().findViewById(R.id.my_account_switch).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10001, chooser.requestCode);
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, chosen));
        TestSupport.await(() -> home.isFinishing());
        assertEquals(chosen, LanravoUserPreferences.instance(app).getUser().getUsername());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
