package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.TestSupport;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {

    /** The device's contacts: two people with one email each. */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) {
                MatrixCursor emails = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA});
                emails.addRow(new Object[] {"Friend " + args[0], "friend" + args[0] + "@example.com"});
                return emails;
            }
            MatrixCursor people = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
            people.addRow(new Object[] {"1"});
            people.addRow(new Object[] {"2"});
            return people;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anInviteByEmailIsSentAndListedAsPending() {
        Player002.signUp("inviter");
        GamersEmailActivity email = Player002.open(GamersEmailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GamersEmailActivity.class));
        ((EditText) email.findViewByName("lanravoGamersEmailTo")).setText("friend@example.com");
        email.findViewByName("lanravoGamersEmailSend").performClick();
        TestSupport.await(email::isFinishing);
        Intent back = shadowOf(email).getNextStartedActivity();
        assertEquals(GamersActivity.class.getName(), back.getComponent().getClassName());

        GamersActivity gamers = Player002.open(GamersActivity.class, back);
        ListView invited = (ListView) gamers.findViewByName("lanravoGamersInviteInvitedListView");
        TestSupport.await(() -> invited.getAdapter().getCount() == 1);
        assertTrue(((TextView) gamers.findViewByName("handle")).getText().toString().contains("1"));
    }

    @Test
    public void contactsChosenFromTheDeviceAreInvitedTogether() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Player002.signUp("contacts");
        GamersInviteActivity invite = Player002.open(GamersInviteActivity.class, new Intent(RuntimeEnvironment.getApplication(), GamersInviteActivity.class));
        ListView list = (ListView) invite.findViewByName("lanravoGamersInviteContactsListView");
        TestSupport.await(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(i, null, list).performClick();
        }
        invite.findViewByName("lanravoGamersInviteInviteMultiple").performClick();
        Intent multi = shadowOf(invite).getNextStartedActivity();
        ArrayList<?> chosen = multi.getParcelableArrayListExtra("contacts");
        assertEquals(2, chosen.size());

        GamersEmailMultiActivity send = Player002.open(GamersEmailMultiActivity.class, multi);
        int mark = Player002.serverLogMark();
        send.findViewByName("lanravoGamersEmailSend").performClick();
        TestSupport.await(send::isFinishing);
        assertTrue(Player002.serverLogSince(mark).contains("INVITE 200"));
    }
}
