package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lanravo.LanravoUser;
import com.lanravo.TestSupport;
import com.lanravo.android.client.Analytics;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CashPinJobTest {

    static CashPinActivity pinScreen(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashPinActivity.class).putExtra("action", action);
        return Player002.open(CashPinActivity.class, intent);
    }

    /** Lets the screen's fade between steps run until the next step's view is there. */
    static View settle(CashPinActivity screen, String view) {
        for (int i = 0; i < 50 && screen.findViewByName(view) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return screen.findViewByName(view);
    }

    static void setPin(String pin) {
        CashPinActivity set = pinScreen("setPin");
        ((EditText) set.findViewByName("lanravoNewPin")).setText(pin);
        set.findViewByName("lanravoDialogActionButton").performClick();
        TestSupport.await(set::isFinishing);
    }

    private static LanravoUser user() {
        return (LanravoUser) Analytics.loadObject(RuntimeEnvironment.getApplication(), "CURRENT_USER");
    }

    @Test
    public void aPinIsSetAskedForAndRemovedWithTheAccountsPassword() {
        String email = Player002.signUp("pin");
        setPin("1234");
        assertEquals("1234", user().pin);

        CashPinActivity ask = pinScreen("requirePin");
        EditText pin = (EditText) ask.findViewByName("lanravoPin");
        pin.setText("9999");
        assertTrue(!ask.isFinishing());
        pin.setText("1234");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(ask).getResultCode());

        CashPinActivity settings = pinScreen("pinSettings");
        ((RadioButton) settings.findViewByName("lanravoPinRemove")).setChecked(true);
        settle(settings, "lanravoDialogActionButton").performClick();
        Intent login = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("CONFIRM_LOGIN", login.getStringExtra("loginDialogType"));
        shadowOf(settings).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("username", user().username).putExtra("password", email));
        TestSupport.await(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNull(user().pin);
    }
}
