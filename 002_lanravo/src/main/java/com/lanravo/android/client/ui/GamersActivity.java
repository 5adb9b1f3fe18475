/*
 * Shows the current user's gamers in an expandable list with a recent group and an all group. It
 * also shows a header and list for pending invites, with their bonus totals. onStart2 runs
 * loadGamers and loadInvites, each sending a request for the logged-in user. Their callbacks
 * refill gamerGroups and invites in place, then refresh the adapters, which setupViews builds
 * once. On a configuration change the header texts are saved and the layout is rebuilt; setupViews
 * then reattaches the existing adapters and restores those texts, so the data is not reloaded.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.Coupon;
import com.lanravo.CurrencyFormatter;
import com.lanravo.UserProfile;
import com.lanravo.GamersAdapter;
import com.lanravo.InvitesAdapter;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.AuthStore;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamersActivity extends LanravoBaseActivity
{
   /**
    * Set after the first successful gamers reply; later loads keep the list visible, and later
    * failures show a toast instead of a dialog.
    */
   private boolean loaded;
   /**
    * Guards against sending a second gamers request while one is running; both callbacks reset it.
    */
   private boolean requestingGamers;
   private int gamersRequestId;
   private int invitesRequestId;

   private ExpandableListView gamersList;
   private ImageButton searchButton;
   private ImageButton contactsButton;
   private ImageButton emailButton;
   private View progressView;

   private GamersAdapter gamersAdapter;
   /**
    * setupViews fills this with two groups once; index 0 holds recent notables and index 1 all
    * notables, and the reply callback writes by those indexes.
    */
   private List<GamersAdapter.GamerGroup> gamerGroups = new ArrayList<GamersAdapter.GamerGroup>();

   private TextView handleText;
   private ListView invitedList;
   private TextView totalBonusText;
   private TextView totalPointsBonusText;
   private InvitesAdapter invitesAdapter;
   /**
    * Shared with invitesAdapter and refilled in place by the invites callback.
    */
   private List<Coupon> invites = new ArrayList<Coupon>();

   /**
    * Header texts copied in onConfigurationUpdated so setupViews can put them into the newly
    * inflated views; null until the first configuration change.
    */
   private String savedHandle;
   private String savedTotalBonus;
   private String savedTotalPointsBonus;

   @Override
   public final void onCreate2(Bundle inState)
   {
      super.onCreate2(inState);
      setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_gamers"));

      findViews();
      setupViews();
   }

   @Override
   public final void onConfigurationUpdated(Configuration newConfig)
   {
      super.onConfigurationUpdated(newConfig);

      // save activity state
      savedHandle = handleText.getText().toString();
      savedTotalBonus = totalBonusText.getText().toString();
      savedTotalPointsBonus = totalPointsBonusText.getText().toString();

      setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_gamers"));
      findViews();
      setupViews();

      // Once data has loaded, clearLoadingFlag shows the new list, hides its progress view and
      // notifies the adapter.
      if (loaded)
      {
         clearLoadingFlag();
      }
   }

   @Override
   public final void onStart2()
   {
      super.onStart2();

      loadGamers();
      loadInvites();
   }

   @Override
   public final void onStop2()
   {
      super.onStop2();

      taskManager.cancelRequest(gamersRequestId);
      taskManager.cancelRequest(invitesRequestId);
   }

   @Override
   public final boolean isDataLoaded()
   {
      return loaded;
   }

   @Override
   public final void clearLoadingFlag()
   {
      super.clearLoadingFlag();
      progressView.setVisibility(View.GONE);
      gamersList.setVisibility(View.VISIBLE);
      // The callbacks change adapter data in place, so this notify is what redraws the groups.
      gamersAdapter.notifyDataSetChanged();
   }

   @Override
   public final void setLoadingFlag()
   {
      super.setLoadingFlag();
      progressView.setVisibility(View.VISIBLE);
      gamersList.setVisibility(View.GONE);
   }

   private void findViews()
   {
      gamersList = (ExpandableListView) findViewByName("lanravoGamersListView");
      searchButton = (ImageButton) findViewByName("lanravoGamersSearch");
      contactsButton = (ImageButton) findViewByName("lanravoGamersContacts");
      emailButton = (ImageButton) findViewByName("lanravoGamersEmail");
      progressView = findViewByName("lanravoGamersProgressView");

      handleText = (TextView) findViewByName("handle");
      invitedList = (ListView) findViewByName("lanravoGamersInviteInvitedListView");
      totalBonusText = (TextView) findViewByName("lanravoGamersInviteTotalBonus");
      totalPointsBonusText = (TextView) findViewByName("lanravoGamersInviteTotalPointsBonus");
   }

   private void setupViews()
   {
      searchButton.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            startActivity(new Intent(GamersActivity.this, GamersSearchActivity.class));
         }
      });
      contactsButton.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            startActivity(new Intent(GamersActivity.this, GamersInviteActivity.class));
         }
      });
       emailButton.setOnClickListener(new View.OnClickListener()
       {
           public void onClick(View v)
           {
               startActivity(new Intent(GamersActivity.this, GamersEmailActivity.class));
           }
       });

         // Groups are added only while no adapter exists, so repeated setupViews calls do not
         // duplicate them.
         if (gamersAdapter == null)
         {
            gamerGroups.add(new GamersAdapter.GamerGroup(getString(getResourceResolver().getStringId("lanravo_i10_gamers_recent")), new ArrayList<UserProfile>()));
            gamerGroups.add(new GamersAdapter.GamerGroup(getString(getResourceResolver().getStringId("lanravo_i10_gamers_all")), new ArrayList<UserProfile>()));
            gamersAdapter = new GamersAdapter(this, getResourceResolver().getLayoutId("lanravo_i10_list_header_simple"), getResourceResolver().getLayoutId("lanravo_i10_list_item_gamer"), gamerGroups);
         }

         // The adapter is attached again every time because findViews has fetched a new
         // ExpandableListView.
         gamersList.setAdapter(gamersAdapter);
         gamersList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
         {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
               // Opens the profile of the tapped gamer by username.
               UserProfile gamer = gamersAdapter.getChildGamer(groupPosition, childPosition);
               Intent intent = new Intent(GamersActivity.this, ProfileActivity.class);
               intent.putExtra("username", gamer.username);
               startActivity(intent);
               return true;
            }
         });

         // make sure all groups are expanded
         for (int i = 0; i < gamersAdapter.getGroupCount(); i++)
         {
            gamersList.expandGroup(i);
         }

         // Created once over the shared invites list, then attached to each new invited list view.
         if (invitesAdapter == null)
         {
            invitesAdapter = new InvitesAdapter(this, invites);
         }
         invitedList.setAdapter(invitesAdapter);

         // Each saved text is restored only when present, so the layout's own text stays on first
         // creation.
         if (savedHandle != null)
         {
            handleText.setText(savedHandle);
         }
         if (savedTotalBonus != null)
         {
            totalBonusText.setText(savedTotalBonus);
         }
         if (savedTotalPointsBonus != null)
         {
            totalPointsBonusText.setText(savedTotalPointsBonus);
         }

   }

   private void loadGamers()
   {
      viewHelper.showProgress();
      // The full loading state, which hides the list, is used only before the first successful
      // load.
      if (!loaded)
      {
         setLoadingFlag();
      }

      // While a request is running, only the progress indicator is shown and no new request is
      // sent.
      if (!requestingGamers)
      {
         Handler.Callback callback = new Handler.Callback()
         {
            public boolean handleMessage(Message msg)
            {
               // The progress indicator stays up when arg1 is 1; any other value hides it.
               if (msg.arg1 != 1)
               {
                  // cancel loading UI
                  getViewHelper().hideProgress();
               }
               requestingGamers = false;

               JSONObject reply = (JSONObject) msg.obj;

               JSONArray recentNotables = Analytics.getJSONArray(reply, "recentNotables");
               JSONArray allNotables = Analytics.getJSONArray(reply, "notables");

               // A missing array leaves that group's previous gamers in place, while a present one
               // replaces them entirely.
               if (recentNotables != null)
               {
                  gamerGroups.get(0).gamers.clear();
                  for (int i = 0; i < recentNotables.length(); i++)
                  {
                     UserProfile gamer = new UserProfile(Analytics.getJSONObjectAt(recentNotables, i));
                     gamerGroups.get(0).gamers.add(gamer);
                  }
               }
               if (allNotables != null)
               {
                  gamerGroups.get(1).gamers.clear();
                  for (int i = 0; i < allNotables.length(); i++)
                  {
                     UserProfile gamer = new UserProfile(Analytics.getJSONObjectAt(allNotables, i));
                     gamerGroups.get(1).gamers.add(gamer);
                  }
               }

               loaded = true;
               clearLoadingFlag();

               return true;
            }
         };

         Handler.Callback failHandler = new Handler.Callback()
         {
            public boolean handleMessage(Message msg)
            {
               requestingGamers = false;

               // A 401 opens the login dialog with request code 702 and returns before
               // clearLoadingFlag, so the loading state remains.
               if (msg.what == 401)
               {
                  startActivityForResult(new Intent(GamersActivity.this, LoginDialogActivity.class), 702);
                  return true;
               }
               else if (isDataLoaded())
               {
                  // With data already on screen a short toast is shown; before the first load, a
                  // full error dialog shows the message text instead.
                  Toast.makeText(GamersActivity.this, getString(getResourceResolver().getStringId("lanravo_i10_gamers_could_not_load_gamers")), Toast.LENGTH_SHORT).show();
               }
               else
               {
                  LanravoDialogActivity.showErrorDialog(GamersActivity.this, msg.what, msg.obj.toString());
               }

               clearLoadingFlag();
               return true;
            }
         };

         // Set before the synchronous failHandler call below, which resets it, so the no-user path
         // leaves no request marked as running.
         requestingGamers = true;
         LanravoUser user = getCurrentUser();
         if (user == null)
         {
            // no logged in user: report it as an authorization failure
            Message message = new Message();
            message.what = 401;
            failHandler.handleMessage(message);
            // No request was sent, so the stored id is reset to 0.
            gamersRequestId = 0;
         }
         else
         {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("cmd", "list");
            args.put("username", user.username);
            args.put("max", 5);
            gamersRequestId = Analytics.executeTaskWithCallbacks(NetworkTaskManager.RequestType.GAMERS, taskManager, args, callback, failHandler);
         }
      }
   }

   private void loadInvites()
   {
      Handler.Callback callback = new Handler.Callback()
      {
         public boolean handleMessage(Message msg)
         {
            JSONObject reply = (JSONObject) msg.obj;
            JSONArray invitesJSON = Analytics.getJSONArray(reply, "invites");

            // Only coupons with status 0 are counted and kept. Example: two such coupons with
            // zBonus 10 and 5 and cashBonus 1.5 and 2.0 give 15 points, a cash total formatted
            // from 3.5 and a pending count of 2.
            int invitesBonusZ = 0;
            double invitesBonus = 0;
            if (invitesJSON != null)
            {
               invites.clear();
               for (int i = 0; i < invitesJSON.length(); i++)
               {
                  Coupon coupon = new Coupon(Analytics.getJSONObjectAt(invitesJSON, i));
                  if (coupon.status == 0)
                  {
                     invitesBonusZ += coupon.zBonus;
                     invitesBonus += coupon.cashBonus;
                     invites.add(coupon);
                  }
               }
            }

            // All three header texts are rewritten on every successful reply, replacing any values
            // restored after a configuration change.
            handleText.setText(CurrencyFormatter.formatResource(GamersActivity.this, getResourceResolver().getStringId("lanravo_i10_gamers_invite_pending_invites"), String.valueOf(invites.size())));
            totalBonusText.setText(CurrencyFormatter.formatResource(GamersActivity.this, getResourceResolver().getStringId("lanravo_i10_gamers_invite_total_bonus"), CurrencyFormatter.formatCurrency(invitesBonus)));
            totalPointsBonusText.setText(CurrencyFormatter.formatResource(GamersActivity.this, getResourceResolver().getStringId("lanravo_i10_gamers_invite_total_bonus_points"), Integer.valueOf(invitesBonusZ)));
            invitesAdapter.notifyDataSetChanged();
            return true;
         }
      };

      // Failures change nothing, so the header and list keep whatever they showed before.
      Handler.Callback failureHandler = new Handler.Callback()
      {
         public boolean handleMessage(Message msg)
         {
            // do nothing on failure
            return true;
         }
      };

      LanravoUser user = getCurrentUser();
      // Without a user no request is sent, and invitesRequestId keeps its previous value.
      if (user == null)
      {
         // no logged in user: there are no invites to load
         return;
      }

      Map<String, Object> args = new HashMap<String, Object>();
      args.put("cmd", "list");
      args.put("username", user.username);
      invitesRequestId = AuthStore.sendInvite(taskManager, args, callback, failureHandler);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);

      // Only request code 701 with RESULT_OK reloads both lists; any other code or result does
      // nothing here beyond the base class call.
      switch (requestCode)
      {
         case 701:
         {

            if (resultCode == RESULT_OK)
            {
               loadGamers();
               loadInvites();
            }
         }
         break;
      }
   }
}
