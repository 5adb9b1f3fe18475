package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravo.TestSupport;
import com.lanravo.android.client.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SupportJobTest {

    /** Opens the screen's menu dialog and chooses the item with the given id name; returns what the screen started. */
    private static Intent choose(LanravoBaseActivity screen, String item) {
        screen.findViewByName("lanravo_ab_menu").performClick();
        // What the platform does when it opens the options menu (Robolectric's window opens no panel)
        Menu options = new RoboMenu(screen);
        screen.onCreateOptionsMenu(options);
        screen.onPrepareOptionsMenu(options);
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<MenuDialogActivity> dialog = Robolectric.buildActivity(MenuDialogActivity.class, open).setup();
        MenuDialogActivity menu = dialog.get();
        TestSupport.await(() -> menu.getTaskManager() != null);
        ListView items = (ListView) menu.findViewByName("lanravoDialogMenuListView");
        int id = screen.getResourceResolver().getViewId(item);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItemId(i) == id) {
                items.performItemClick(null, i, id);
            }
        }
        dialog.pause().stop().destroy(); // it finished on the choice
        shadowOf(screen).receiveResult(open, shadowOf(menu).getResultCode(), null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Writes a message and sends it; returns the request's log. */
    private static String send(ContactCustomerServiceActivity contact, String message) {
        int mark = Player002.serverLogMark();
        ((EditText) contact.findViewByName("lanravoContactDescription")).setText(message);
        contact.findViewByName("lanravoSubmitButton").performClick();
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("CONTACT_US"));
        return Player002.serverLogSince(mark);
    }

    @Test
    public void theMenuLeadsToSupportAndTheMessageIsSent() {
        Player002.signUp("support");
        MyAccountActivity account = Player002.open(MyAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class));
        Intent contactIntent = choose(account, "lanravoMenuContact");
        assertEquals(ContactCustomerServiceActivity.class.getName(), contactIntent.getComponent().getClassName());
        ContactCustomerServiceActivity contact = Player002.open(ContactCustomerServiceActivity.class, contactIntent);

        contact.findViewByName("lanravoSubmitButton").performClick();
        assertNotNull(((EditText) contact.findViewByName("lanravoContactDescription")).getError());
        assertEquals(true, send(contact, "My deposit is missing.").contains("CONTACT_US 200"));
        Intent[] success = new Intent[1];
        TestSupport.await(() -> { // the success dialog, past the screens started before it
            ShadowActivity.IntentForResult next = shadowOf(contact).getNextStartedActivityForResult();
            success[0] = next != null ? next.intent : null;
            return success[0] != null && LanravoDialogActivity.class.getName().equals(success[0].getComponent().getClassName());
        });
        shadowOf(contact).receiveResult(success[0], Activity.RESULT_OK, null);
        TestSupport.await(contact::isFinishing);
    }

    @Test
    public void aSignedOutPlayerWritesThroughTheAnonymousForm() {
        Player002.signUp("leaving");
        MyAccountActivity account = Player002.open(MyAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class));
        assertEquals(FirstUseIntroActivity.class.getName(), choose(account, "lanravoMenuExit").getComponent().getClassName());
        assertNull(Analytics.loadObject(RuntimeEnvironment.getApplication(), "CURRENT_USER"));
        ContactCustomerServiceActivity contact = Player002.open(ContactCustomerServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactCustomerServiceActivity.class));
        assertEquals(true, send(contact, "I cannot sign in.").contains("CONTACT_US_ANONYMOUS 200"));
    }
}
