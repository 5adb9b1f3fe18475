package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravo.LanravoUser;
import com.lanravo.TestSupport;
import com.lanravo.android.client.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyAccountJobTest {

    private static LanravoUser user() {
        return (LanravoUser) Analytics.loadObject(RuntimeEnvironment.getApplication(), "CURRENT_USER");
    }

    /** Opens my account (USER_INFO) and follows its row to the details screen. */
    private static MyAccountDetailsActivity details(int row) {
        MyAccountActivity account = Player002.open(MyAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class));
        ListView list = (ListView) account.findViewByName("lanravoListView");
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7); // cash is enabled: a deposit row
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(account).getNextStartedActivityForResult().intent;
        return Player002.open(MyAccountDetailsActivity.class, intent);
    }

    private static EditText field(MyAccountDetailsActivity screen, String name) {
        return (EditText) screen.findViewByName(name);
    }

    @Test
    public void personalDetailsAreCheckedAndUpdated() {
        Player002.signUp("account");
        MyAccountDetailsActivity personal = details(2);
        field(personal, "lanravoFirstName").setText("Pat");
        field(personal, "lanravoLastName").setText("Player");
        field(personal, "lanravoEmail").setText("not-an-email");
        personal.findViewByName("lanravoUpdateButton").performClick();
        assertNotNull(field(personal, "lanravoEmail").getError());
        field(personal, "lanravoEmail").setText("pat@example.com");
        personal.findViewByName("lanravoUpdateButton").performClick();
        TestSupport.await(personal::isFinishing);
        assertEquals("Pat", user().firstName);
        assertEquals("pat@example.com", user().email);
    }

    @Test
    public void thePasswordChangesOnlyWithTheCurrentOne() {
        String password = Player002.signUp("password");
        MyAccountDetailsActivity change = details(4);
        field(change, "lanravoCurrentPassword").setText("wrong");
        field(change, "lanravoNewPassword").setText("new-secret");
        int mark = Player002.serverLogMark();
        change.findViewByName("lanravoUpdateButton").performClick();
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("USER_CHANGE_PASSWORD status=400"));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(change.isFinishing());
        field(change, "lanravoCurrentPassword").setText(password);
        change.findViewByName("lanravoUpdateButton").performClick();
        TestSupport.await(change::isFinishing);
    }
}
