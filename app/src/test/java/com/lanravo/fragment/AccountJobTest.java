package com.lanravo.fragment;

import static com.lanravo.activity.SignedInHome.alertText;
import static com.lanravo.activity.SignedInHome.await;
import static com.lanravo.activity.SignedInHome.awaitFragment;
import static com.lanravo.activity.SignedInHome.awaitText;
import static com.lanravo.activity.SignedInHome.click;
import static com.lanravo.activity.SignedInHome.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.fragment.dialog.AccountSettingsDialog;
import com.lanravo.fragment.dialog.AgeErrorDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.UpdatePasswordDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    @Test
    public void myAccountSavesTheAccountThenChangesUsernamePasswordAndPersonalInfo() {
        HomeActivity home = SignedInHome.open();
        FragmentManager fm = home.getSupportFragmentManager();
        click(home.getWindow().getDecorView(), R.id.menu_account);
        MyAccountFragment account = awaitFragment(fm, MyAccountFragment.class);

        click(account.getView(), R.id.my_account_save);
        CaptureEmailFragment save = awaitFragment(fm, CaptureEmailFragment.class);
        type(save.getView(), R.id.capture_email_email, "saved@example.test");
        type(save.getView(), R.id.capture_email_password, "secret1");
        type(save.getView(), R.id.capture_email_confirm_password, "secret1");
        click(save.getView(), R.id.capture_email_submit);
        await(() -> account.getView().findViewById(R.id.logged_in_user_layout).getVisibility() == View.VISIBLE);
        assertEquals("saved@example.test", LanravoUserPreferences.instance(home).getUser().getEmail());

        click(account.getView(), R.id.my_account_username);
        UpdateUsernameDialog rename = awaitFragment(fm, UpdateUsernameDialog.class);
        type(rename.getView(), R.id.username, "renamed14");
        click(rename.getView(), R.id.confirm);
        await(() -> home.getString(R.string.skz_username_update_successful).equals(alertText(fm)));
        assertEquals("renamed14", LanravoUserPreferences.instance(home).getUser().getUsername());

        click(account.getView(), R.id.my_account_password);
        UpdatePasswordDialog password = awaitFragment(fm, UpdatePasswordDialog.class);
        type(password.getView(), R.id.current_password, "secret1");
        type(password.getView(), R.id.updated_password, "secret2");
        click(password.getView(), R.id.update);
        await(() -> home.getString(R.string.skz_updated_password).equals(alertText(fm)));

        click(account.getView(), R.id.my_account_info);
        ProfileInfoFragment info = awaitFragment(fm, ProfileInfoFragment.class);
        assertEquals("saved@example.test", awaitText(info.getView(), R.id.email));
        type(info.getView(), R.id.first, "Ada");
        click(info.getView(), R.id.update_personal_info);
        await(() -> home.getString(R.string.skz_update_successful).equals(alertText(fm)));
    }

    @Test
    public void settingsBalanceHistoryAndEmailVerification() {
        HomeActivity home = SignedInHome.open();
        FragmentManager fm = home.getSupportFragmentManager();
        click(home.getWindow().getDecorView(), R.id.menu_account);
        MyAccountFragment account = awaitFragment(fm, MyAccountFragment.class);

        click(account.getView(), R.id.my_account_settings);
        AccountSettingsDialog settings = awaitFragment(fm, AccountSettingsDialog.class);
        ((CheckBox) settings.getView().findViewById(R.id.checkbox)).setChecked(false);
        click(settings.getView(), R.id.update);
        assertFalse(LanravoPreferences.instance(home).isPushEnabled());

        click(account.getView(), R.id.my_account_balance);
        UserTransactionsFragment history = awaitFragment(fm, UserTransactionsFragment.class);
        await(() -> history.getView().findViewById(R.id.spinnerTransactions) != null
                && ((Spinner) history.getView().findViewById(R.id.spinnerTransactions)).getCount() > 0);

        home.gotoDestination("EmailVerification", null, null);
        VerifyEmailDialog verify = awaitFragment(fm, VerifyEmailDialog.class);
        type(verify.getView(), R.id.skz_verify_email_input, "verify@example.test");
        click(verify.getView(), R.id.skz_verify_email_send);
        String resend = home.getString(R.string.skz_verify_email_resend);
        await(() -> resend.contentEquals(((TextView) verify.getView().findViewById(R.id.skz_verify_email_send)).getText())
                && verify.getView().findViewById(R.id.skz_verify_email_ok).getVisibility() == View.VISIBLE);
        // OK closes the dialog, so its check of the address stops with this test
        click(verify.getView(), R.id.skz_verify_email_ok);
        await(() -> !verify.isAdded());
    }

    /** The player closes home while the account is being saved: the server's answer is still kept. */
    @Test
    public void aSaveAnsweredAfterHomeClosedIsKept() {
        SignedInHome.signUp();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        SignedInHome.awaitDrawer(home.get());
        FragmentManager fm = home.get().getSupportFragmentManager();
        click(home.get().getWindow().getDecorView(), R.id.menu_account);
        click(awaitFragment(fm, MyAccountFragment.class).getView(), R.id.my_account_save);
        CaptureEmailFragment save = awaitFragment(fm, CaptureEmailFragment.class);
        type(save.getView(), R.id.capture_email_email, "closed@example.test");
        type(save.getView(), R.id.capture_email_password, "secret1");
        type(save.getView(), R.id.capture_email_confirm_password, "secret1");
        click(save.getView(), R.id.capture_email_submit);
        home.pause().stop().destroy();
        await(() -> "closed@example.test".equals(LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser().getEmail()));
        assertFalse(LanravoPreferences.instance(RuntimeEnvironment.getApplication()).shouldForceSaveAccount());
    }

    @Test
    public void anEmptyOrTakenUsernameAndAShortPasswordAreRefused() {
        SignedInHome.signUp();
        String taken = LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser().getUsername();
        HomeActivity home = SignedInHome.open();
        String mine = LanravoUserPreferences.instance(home).getUser().getUsername();
        FragmentManager fm = home.getSupportFragmentManager();
        click(home.getWindow().getDecorView(), R.id.menu_account);
        MyAccountFragment account = awaitFragment(fm, MyAccountFragment.class);
        click(account.getView(), R.id.my_account_save);
        CaptureEmailFragment save = awaitFragment(fm, CaptureEmailFragment.class);
        type(save.getView(), R.id.capture_email_email, "refused@example.test");
        type(save.getView(), R.id.capture_email_password, "short");
        type(save.getView(), R.id.capture_email_confirm_password, "short");
        click(save.getView(), R.id.capture_email_submit);
        await(() -> home.getString(R.string.skz_password_too_short).equals(alertText(fm)));
        type(save.getView(), R.id.capture_email_password, "secret1");
        type(save.getView(), R.id.capture_email_confirm_password, "secret1");
        click(save.getView(), R.id.capture_email_submit);
        await(() -> account.getView().findViewById(R.id.logged_in_user_layout).getVisibility() == View.VISIBLE);

        click(account.getView(), R.id.my_account_username);
        UpdateUsernameDialog rename = awaitFragment(fm, UpdateUsernameDialog.class);
        click(rename.getView(), R.id.confirm);
        assertEquals(home.getString(R.string.skz_username_length_null), ShadowToast.getTextOfLatestToast());
        assertNull(fm.findFragmentByTag(ProgressModalDialog.class.getCanonicalName()));
        type(rename.getView(), R.id.username, taken);
        click(rename.getView(), R.id.confirm);
        await(() -> home.getString(R.string.skz_username_already_exists).equals(alertText(fm)));
        assertEquals(mine, LanravoUserPreferences.instance(home).getUser().getUsername());
    }

    @Test
    public void anUnderAgeBirthDateIsRefusedByTheServer() {
        HomeActivity home = SignedInHome.open();
        FragmentManager fm = home.getSupportFragmentManager();
        home.gotoDestination("com.lanravo.fragment.CaptureAgeFragment", null, null);
        CaptureAgeFragment age = awaitFragment(fm, CaptureAgeFragment.class);

        click(age.getView(), R.id.capture_age_terms);
        await(() -> fm.findFragmentByTag("terms_of_service_dialog") != null);

        click(age.getView(), R.id.select_birth_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((CheckBox) age.getView().findViewById(R.id.capture_age_checkBox)).setChecked(true);
        click(age.getView(), R.id.capture_age_submit);
        await(() -> fm.findFragmentByTag(AgeErrorDialog.AGE_ERROR_DIALOG_KEY) != null);
        assertFalse(LanravoUserPreferences.instance(home).hasSetBirthDate());
    }
}
