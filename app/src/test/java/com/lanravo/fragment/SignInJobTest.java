package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.HomeJobTest;
import com.lanravo.activity.SignedInHome;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.ExampleActivity;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SignInErrorDialog;
import com.lanravo.util.LanravoUserPreferences;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A returning player signs in from the intro's Sign In button; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private Activity host;
    private WelcomeActivity welcome;
    private SignInFragment signIn;
    private String username;

    @Before
    public void openSignIn() throws Exception {
        TestSupport.freshInstall();
        TestSupport.server();
        username = "ann" + System.nanoTime();
        HomeJobTest.register(username, "secret1");
        TestSupport.host();
        host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        host.findViewById(R.id.example_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.await(() -> welcome.getSupportFragmentManager().findFragmentByTag("SKZ_FTUE_FRAGMENT") != null);
        welcome.findViewById(R.id.skz_ftue_sign_in_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        signIn = (SignInFragment) welcome.getSupportFragmentManager().findFragmentByTag("SKZ_SIGN_IN_FRAGMENT");
    }

    private void signInWith(String password) {
        ((EditText) signIn.getView().findViewById(R.id.sign_in_username)).setText(username);
        ((EditText) signIn.getView().findViewById(R.id.sign_in_password)).setText(password);
        signIn.getView().findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void signInGoesHomeAndTheNextLaunchToo() {
        signInWith("secret1");
        TestSupport.await(() -> welcome.isFinishing());
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(HomeActivity.USER_DID_LOGIN, false));
        assertEquals(username, LanravoUserPreferences.instance(welcome).getUser().getUsername());

        host.findViewById(R.id.example_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedAndForgotLoginSendsAReset() {
        signInWith("wrong");
        TestSupport.await(() -> welcome.getSupportFragmentManager().findFragmentByTag(SignInErrorDialog.SIGN_IN_ERROR_DIALOG_KEY) != null);
        SignInErrorDialog error = (SignInErrorDialog) welcome.getSupportFragmentManager().findFragmentByTag(SignInErrorDialog.SIGN_IN_ERROR_DIALOG_KEY);
        assertTrue(signIn.getView().findViewById(R.id.sign_in).isEnabled());
        ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ForgotLoginDialog forgot = (ForgotLoginDialog) welcome.getSupportFragmentManager().findFragmentByTag("forgot_login_dialog");
        AlertDialog dialog = (AlertDialog) forgot.getDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(username);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // WelcomeActivity tells the player the reset was sent
        TestSupport.await(() -> welcome.getSupportFragmentManager().findFragmentByTag("forgot_login_dialog") == null
                && welcome.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG) != null);
        assertEquals(welcome.getString(R.string.skz_password_reset_sent), SignedInHome.alertText(welcome.getSupportFragmentManager()));
    }
}
