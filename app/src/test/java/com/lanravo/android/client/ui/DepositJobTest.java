package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.lanravo.PaymentMethod;
import com.lanravo.TestSupport;
import com.lanravo.android.client.ui.views.CollapsedCreditCardEntry;
import com.lanravo.server.GameServer;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DepositJobTest {

    static DepositActivity openDeposit() {
        Player002.signUp("deposit");
        // cash needs a verified email: the verification screen's send button (the stand-in takes its link as followed)
        VerificationRequiredActivity verify = Player002.open(VerificationRequiredActivity.class, new Intent(RuntimeEnvironment.getApplication(), VerificationRequiredActivity.class));
        verify.findViewByName("lanravoSendButton").performClick();
        TestSupport.await(verify::isFinishing);
        DepositActivity deposit = Player002.open(DepositActivity.class, new Intent(RuntimeEnvironment.getApplication(), DepositActivity.class));
        TestSupport.await(() -> DepositActivity.getSelectedOffer(deposit) != null);
        return deposit;
    }

    /** The device's location fix, which a deposit waits for. */
    static void locate() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.7);
        location.setLongitude(-74.0);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Enters a card and submits the selected offer ($20); returns the log of what the server was sent meanwhile. */
    static String payByCard(DepositActivity deposit) {
        deposit.findViewByName("lanravoNewVisa").performClick();
        CollapsedCreditCardEntry card = (CollapsedCreditCardEntry) deposit.findViewByName("lanravoCollapsedCreditCardEntry");
        card.setCardNumber("4111111111111111");
        card.setExpiration("12/30");
        card.setCVV("123");
        card.setZip("10001");
        assertTrue(DepositActivity.getSubmitButton(deposit).isEnabled());
        int mark = Player002.serverLogMark();
        DepositActivity.getSubmitButton(deposit).performClick();
        locate();
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("PAYMENT_DEPOSIT"));
        return Player002.serverLogSince(mark);
    }

    @After
    public void chargeNoCards() {
        GameServer.setCardsChargedForTest(false);
    }

    @Test
    public void aCardDepositIsSentWithKountsSessionAndShowsTheSuccessDialog() {
        GameServer.setCardsChargedForTest(true);
        DepositActivity deposit = openDeposit();
        assertTrue(payByCard(deposit).contains("PAYMENT_DEPOSIT 200"));
        TestSupport.await(() -> shadowOf(deposit).peekNextStartedActivityForResult() != null);
        Intent success = shadowOf(deposit).getNextStartedActivityForResult().intent;
        assertEquals(DepositSuccessDialogActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(20.0, success.getDoubleExtra("amount", 0), 0.001);
        assertNotNull(((PaymentMethod) success.getParcelableExtra("deposit")).params.get("sessionId"));
        DepositSuccessDialogActivity dialog = Robolectric.buildActivity(DepositSuccessDialogActivity.class, success).setup().get();
        TestSupport.await(() -> dialog.findViewById(dialog.getResourceResolver().getViewId("depositAmount")) != null);
        assertEquals("$20", ((TextView) dialog.findViewById(dialog.getResourceResolver().getViewId("depositAmount"))).getText().toString());
        // Closing it asks once for a PIN, as the user has none, and leaves the deposit screen.
        dialog.onBackPressed();
        shadowOf(deposit).receiveResult(success, shadowOf(dialog).getResultCode(), null);
        Intent pin = shadowOf(deposit).getNextStartedActivity();
        assertEquals(CashPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("setPinQ", pin.getStringExtra("action"));
        assertTrue(deposit.isFinishing());
    }

    @Test
    public void aRefusedCardLeavesTheScreenOpenWithTheServersError() {
        DepositActivity deposit = openDeposit();
        assertTrue(payByCard(deposit).contains("PAYMENT_DEPOSIT status=402"));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && DepositActivity.getSubmitButton(deposit).isEnabled());
        assertFalse(deposit.isFinishing());
    }

    @Test
    public void anUnpaidPayPalPaymentDepositsNothing() {
        DepositActivity deposit = openDeposit();
        int mark = Player002.serverLogMark();
        deposit.findViewByName("lanravoPayPal").performClick();
        TestSupport.await(() -> shadowOf(deposit).peekNextStartedActivityForResult() != null);
        Intent checkout = shadowOf(deposit).getNextStartedActivityForResult().intent;
        Activity payPal = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
        shadowOf(deposit).receiveResult(checkout, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PayPal deposit attempt cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(Player002.serverLogSince(mark).contains("PAYMENT_DEPOSIT"));
    }
}
