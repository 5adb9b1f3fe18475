/*
 * Contacts are read by an AsyncTask into a set of PlayerInfo entries, one per usable name and
 * address row. Sorted snapshots are published into a list that the activity shares with its
 * ContactsAdapter. onStart2 starts a load unless a previous one reported it was finished, and
 * onStop2 cancels a running load. Choosing Invite opens the single or multi email screen,
 * depending on how many contacts are selected. The static toggleContacts slides a toolbar in or
 * out and tracks its state in expanded.
 */
package com.lanravo.android.client.ui;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.CurrencyFormatter;
import com.lanravo.ContactsAdapter;
import com.lanravo.PlayerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists device contacts with email addresses for multi-selection; contacts load in a background
 * task that restarts on start until it finishes.
 */
public class GamersInviteActivity extends LanravoBaseActivity {

  private ListView contactsListView;
  /**
   * The same list instance is given to the adapter, so it is only ever changed in place. The
   * loader's snapshot and the UI-thread refill both lock on this object.
   */
  private List<PlayerInfo> contacts = new ArrayList<PlayerInfo>();
  private ContactsAdapter adapter;

  private View deselectAllButton;
  private TextView inviteButton;

  private View toolbar;

  /**
   * Set from the loader's return value in onPostExecute. The loader also checks it between rows
   * and ends early once it is true.
   */
  private boolean loadStopped;
  /**
   * Whether the toolbar is shown; only toggleContacts changes it.
   */
  private boolean expanded;

  private ContactLoadTask loadTask;

  private LinearLayout container;

  @Override
  public final void onCreate2(final Bundle savedData) {
    super.onCreate2(savedData);

    setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_gamers_invite"));

    findViews();
    setupListeners();
  }

  @Override
  public final void onConfigurationUpdated(final Configuration newConfig) {
    super.onConfigurationUpdated(newConfig);
    findViews();
    setupListeners();
  }

  @Override
  public final void onStart2() {
    super.onStart2();

    // loadStopped becomes true once a load finishes, so later starts skip reloading.
    if (!loadStopped) {
      loadTask = new ContactLoadTask();
      loadTask.execute();
    }
  }

  @Override
  public final void onStop2() {
    super.onStop2();

    // Cancelling makes the loader publish what it has and return false, leaving loadStopped false
    // so the next start loads again.
    if (loadTask != null && !loadTask.isCancelled()) {
      loadTask.cancel(true);
    }

    taskManager.cancelRequest(0);
  }

  public void onBackPressed() {
    // Back first clears any selection and leaves the screen only when nothing is selected.
    if (adapter.isAnySelected()) {
      adapter.clearSelection();
    } else {
      super.onBackPressed();
    }
  }

  private void findViews() {
    toolbar = findViewByName("lanravoGamersInviteToolbar");

    contactsListView = (ListView) findViewByName("lanravoGamersInviteContactsListView");
    deselectAllButton = findViewByName("lanravoGamersInviteDeselectAll");
    inviteButton = (TextView) findViewByName("lanravoGamersInviteInviteMultiple");

    container = (LinearLayout) findViewByName("lanravoGamersInviteContainer");
  }

  private void setupListeners() {

    // The adapter is created only once, so after a configuration change the same adapter and
    // contacts list are attached to the newly found list view.
    if (adapter == null) {
      adapter = new ContactsAdapter(this, contacts);
      adapter.setSelectionListener(new ContactsAdapter.SelectionListener(this));
    }

    contactsListView.setAdapter(adapter);

    deselectAllButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        adapter.clearSelection();
      }
    });

    inviteButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        final ArrayList<PlayerInfo> selectedContacts =
            (ArrayList<PlayerInfo>) GamersInviteActivity.this.adapter.getSelectedContacts();
        // More than one selected opens the multi screen with the full PlayerInfo list. Exactly one
        // opens the single screen with only its address, which locks the recipient field there.
        // With none selected nothing happens.
        if (selectedContacts.size() > 1) {
          Intent intent = new Intent(GamersInviteActivity.this, GamersEmailMultiActivity.class);
          intent.putParcelableArrayListExtra("contacts", selectedContacts);
          GamersInviteActivity.this.startActivity(intent);
        } else if (selectedContacts.size() == 1) {
          Intent intent = new Intent(GamersInviteActivity.this, GamersEmailActivity.class);
          intent.putExtra("emailAddr", selectedContacts.get(0).email);
          GamersInviteActivity.this.startActivity(intent);
        }
      }
    });
  }

  /**
   * Progress values are sorted snapshot lists. The Boolean result tells onStart2 whether loading
   * counts as finished.
   */
  final class ContactLoadTask extends AsyncTask<Void, List<PlayerInfo>, Boolean> {

    @Override
    protected Boolean doInBackground(Void... nothing) {
      return loadContacts();
    }

    @Override
    protected void onProgressUpdate(List<PlayerInfo>... contacts) {
      // Only the first published list is used. The shared list is cleared and refilled under its
      // lock, then the adapter is told to redraw.
      if (contacts.length > 0) {
        synchronized (GamersInviteActivity.this.contacts) {
          if (!GamersInviteActivity.this.contacts.equals(contacts)) {
            GamersInviteActivity.this.contacts.clear();
            GamersInviteActivity.this.contacts.addAll(contacts[0]);
            adapter.notifyDataSetChanged();
          }
        }
      }
    }

    @Override
    protected void onPostExecute(Boolean status) {
      loadStopped = status;
    }

    private Boolean loadContacts() {
      // Without READ_CONTACTS permission the method returns true at once, which marks loading as
      // finished so later starts do not retry.
      if (getPackageManager().checkPermission(permission.READ_CONTACTS, getPackageName()) == PackageManager.PERMISSION_DENIED) {
        return true;
      }
      Set<PlayerInfo> contactsSet;
      synchronized (contacts) {
        // Starts from a copy of what is already loaded, so a restarted load keeps earlier entries.
        // The set drops entries that PlayerInfo's equals and hashCode treat as duplicates.
        contactsSet = new HashSet<PlayerInfo>(contacts);
      }
      Cursor cursor =
          getContentResolver().query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " COLLATE NOCASE");
      if (cursor.getCount() > 0) {
        int i = 0;
        while (cursor.moveToNext()) {
          // These checks run before each contact and each email row. If cancelled, the partial set
          // is published, the open cursors are closed and false is returned. If loadStopped is
          // true, the same steps run but true is returned.
          if (isCancelled()) {
            publishContacts(contactsSet);
            cursor.close();
            return false;
          } else if (loadStopped) {
            publishContacts(contactsSet);
            cursor.close();
            return true;
          }
          String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
          Cursor emailCursor =
              getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?",
                  new String[] {
                    contactId
                  }, null);
          while (emailCursor != null && emailCursor.moveToNext()) {
            if (isCancelled()) {
              publishContacts(contactsSet);
              emailCursor.close();
              cursor.close();
              return false;
            } else if (loadStopped) {
              publishContacts(contactsSet);
              emailCursor.close();
              cursor.close();
              return true;
            }
            String name = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String emailAddr = emailCursor.getString(emailCursor.getColumnIndex(Email.DATA));

            // A row is skipped when its name or address is missing, or when the display name is
            // the address itself. Each remaining email row becomes its own entry, sharing the
            // contact's id.
            if (name != null && emailAddr != null && !name.equals(emailAddr)) {
              PlayerInfo user = new PlayerInfo();
              user.id = contactId;
              user.name = name;
              user.email = emailAddr;

              contactsSet.add(user);
            }
          }
          emailCursor.close();
          // Partial results are published after every 20 contacts, not every 20 email rows; for
          // example, after the 20th, 40th and 60th contact.
          if (++i % 20 == 0) {
            publishContacts(contactsSet);
          }
        }
        cursor.close();
      }
      // This final publish also runs when the contacts cursor had no rows.
      publishContacts(contactsSet);
      return true;
    }

    private void publishContacts(Set<PlayerInfo> contactsSet) {
      // The set is copied into a list and sorted by PlayerInfo's natural ordering. publishProgress
      // hands the list to onProgressUpdate on the UI thread.
      List<PlayerInfo> contactsList = new ArrayList<PlayerInfo>(contactsSet);
      Collections.sort(contactsList);
      publishProgress(contactsList);
    }
  }

  //region accessors for inner classes
  public static ContactsAdapter getAdapter(GamersInviteActivity activity) {
    return activity.adapter;
  }

  /**
   * These static accessors let code outside the class read private fields and drive the toolbar.
   */
  public static TextView getInviteButton(GamersInviteActivity activity) {
    return activity.inviteButton;
  }

  public static boolean isExpanded(GamersInviteActivity activity) {
    return activity.expanded;
  }

  /**
   * Flips expanded and slides the toolbar by 40 dp over 100 ms. When opening, the container gets a
   * 40 dp bottom margin and the toolbar becomes visible as the slide starts, moving up from 40 dp
   * below to its place. When closing, the toolbar slides 40 dp down, and only at the end is the
   * margin removed and the toolbar hidden.
   */
  public static void toggleContacts(final GamersInviteActivity activity) {
    TranslateAnimation slide;
    final boolean opening = !isExpanded(activity);

    if (opening) {
      slide =
          new TranslateAnimation(0, 0, CurrencyFormatter.dpToPx(activity, 40), 0);
    } else {
      slide =
          new TranslateAnimation(0, 0, 0, CurrencyFormatter.dpToPx(activity, 40));
    }

    final boolean opening2 = opening;
    slide.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {
        if (opening2) {
          LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
          ll.setMargins(0, 0, 0,
              CurrencyFormatter.dpToPx(activity, 40));
          getContainer(activity).setLayoutParams(ll);
          getToolbar(activity).setVisibility(View.VISIBLE);
        }
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationEnd(Animation animation) {
        if (!opening2) {
          LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
          ll.setMargins(0, 0, 0, 0);
          getContainer(activity).setLayoutParams(ll);

          getToolbar(activity).setVisibility(View.GONE);
        }
      }
    });

    slide.setDuration(100L);
    activity.toolbar.setAnimation(slide);
    // expanded changes before the animation plays, so a second call during the slide takes the
    // opposite direction.
    activity.expanded = opening;
    slide.startNow();
  }

  public static LinearLayout getContainer(GamersInviteActivity activity) {
    return activity.container;
  }

  public static View getToolbar(GamersInviteActivity activity) {
    return activity.toolbar;
  }

  //endregion

}
