package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.LanravoUser;
import com.lanravo.TestSupport;
import com.lanravo.android.client.Analytics;
import com.lanravo.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WithdrawJobTest {

    @After
    public void chargeNoCards() {
        GameServer.setCardsChargedForTest(false);
    }

    private static LanravoUser user() {
        return (LanravoUser) Analytics.loadObject(RuntimeEnvironment.getApplication(), "CURRENT_USER");
    }

    private static EditText field(Activity screen, String name) {
        return (EditText) ((LanravoBaseActivity) screen).findViewByName(name);
    }

    /** A player with $22 (a $20 card deposit and its $2 bonus, locked) asks for $10 on the wizard's first step; returns the next step. */
    private Intent tenDollarsAsked() {
        GameServer.setCardsChargedForTest(true);
        DepositActivity deposit = DepositJobTest.openDeposit();
        DepositJobTest.payByCard(deposit);
        TestSupport.await(() -> user().balance == 22.0);

        Withdraw1Activity step1 = Player002.open(Withdraw1Activity.class, new Intent(RuntimeEnvironment.getApplication(), Withdraw1Activity.class));
        // The PIN is asked first (PIN_REQ_WITHDRAW); a player with no PIN passes (result 2).
        TestSupport.await(() -> shadowOf(step1).peekNextStartedActivityForResult() != null);
        Intent pin = shadowOf(step1).getNextStartedActivityForResult().intent;
        assertEquals("requirePin", pin.getStringExtra("action"));
        shadowOf(step1).receiveResult(pin, 2, null);
        assertFalse(step1.isFinishing());

        step1.findViewByName("lanravoNextButton").performClick();
        assertNotNull(field(step1, "lanravoWithdrawAmountError").getError());
        field(step1, "lanravoWithdrawAmount").setText("5000");
        step1.findViewByName("lanravoNextButton").performClick();
        assertNotNull(field(step1, "lanravoWithdrawAmountError").getError());
        assertEquals("A $2.00 fee applies to withdrawals under $20.", ((TextView) step1.findViewByName("lanravoFeeDisclaimer")).getText().toString());
        field(step1, "lanravoWithdrawAmount").setText("200");
        step1.findViewByName("lanravoNextButton").performClick();
        assertEquals("The amount must be more than the $2.00 fee", field(step1, "lanravoWithdrawAmountError").getError().toString());
        field(step1, "lanravoWithdrawAmount").setText("1000");
        step1.findViewByName("lanravoNextButton").performClick();
        return shadowOf(step1).getNextStartedActivityForResult().intent;
    }

    /** Past the locked bonus's warning, fills in the wizard up to its last step. */
    private Withdraw3Activity upToTheLastStep() {
        Withdraw1bActivity warning = Player002.open(Withdraw1bActivity.class, tenDollarsAsked());
        warning.findViewByName("lanravoNextButton").performClick();
        Intent next = shadowOf(warning).getNextStartedActivityForResult().intent;
        assertEquals(Withdraw2Activity.class.getName(), next.getComponent().getClassName());

        Withdraw2Activity step2 = Player002.open(Withdraw2Activity.class, next);
        field(step2, "lanravoWithdrawLastName").setText("Player");
        field(step2, "lanravoWithdrawAddress").setText("1 Main St");
        field(step2, "lanravoWithdrawZip").setText("10001");
        field(step2, "lanravoWithdrawSSN").setText("12345");
        field(step2, "lanravoCreateAccountPhone").setText("5551234567");
        step2.findViewByName("lanravoNextButton").performClick();
        assertNotNull(field(step2, "lanravoWithdrawFirstName").getError());
        field(step2, "lanravoWithdrawFirstName").setText("Pat");
        step2.findViewByName("lanravoNextButton").performClick();
        assertNotNull(field(step2, "lanravoWithdrawSSN").getError());
        field(step2, "lanravoWithdrawSSN").setText("123456789");
        step2.findViewByName("lanravoNextButton").performClick();
        next = shadowOf(step2).getNextStartedActivityForResult().intent;
        assertEquals(Withdraw3Activity.class.getName(), next.getComponent().getClassName());
        return Player002.open(Withdraw3Activity.class, next);
    }

    private static void confirm(Withdraw3Activity step3, String password) {
        step3.findViewByName("lanravoSubmitButton").performClick();
        Intent login = shadowOf(step3).getNextStartedActivityForResult().intent;
        assertEquals("CONFIRM_LOGIN", login.getStringExtra("loginDialogType"));
        shadowOf(step3).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("username", user().username).putExtra("password", password));
    }

    @Test
    public void aLockedBonusIsWarnedOfBeforeTheWithdrawal() {
        Intent next = tenDollarsAsked();
        assertEquals(Withdraw1bActivity.class.getName(), next.getComponent().getClassName());
        Withdraw1bActivity warning = Player002.open(Withdraw1bActivity.class, next);
        assertEquals("Withdrawing forfeits $2.00 of bonus funds; $10 stays in your balance.",
                ((TextView) warning.findViewByName("lanravoTextView")).getText().toString());
        warning.findViewByName("lanravoCancelButton").performClick();
        assertTrue(warning.isFinishing());
    }

    @Test
    public void aWithdrawalGoesThroughTheWizardAndLowersTheBalance() {
        Withdraw3Activity step3 = upToTheLastStep();
        // $10 under the $20 threshold pays the $2 fee
        assertEquals("$8.00", ((TextView) step3.findViewByName("lanravoWithdrawTotal")).getText().toString());
        confirm(step3, user().email);
        TestSupport.await(step3::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(step3).getResultCode());
        assertEquals(10.0, user().balance, 0.001); // $22 less the $10 and the forfeited $2 bonus
        assertEquals(0.0, user().lockedBalance, 0.001);
    }

    @Test
    public void aWithdrawalWithTheWrongPasswordIsRefused() {
        Withdraw3Activity step3 = upToTheLastStep();
        int mark = Player002.serverLogMark();
        confirm(step3, "wrong");
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("PAYMENT_WITHDRAW status=141"));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(step3.isFinishing());
        assertEquals(22.0, user().balance, 0.001);
    }
}
