/*
 * Searches for gamers by a typed query and lists the matches, and opening a row shows that gamer's
 * profile. The search action on the keyboard and the search button both call performSearch, which
 * cancels the previous request and sends a new one through the task manager. On success the shared
 * results list is refilled, and clearLoadingFlag refreshes the adapter and picks which view to
 * show. A 401 opens the login dialog, and a RESULT_OK from it repeats the search. On a
 * configuration change the typed query is saved, and the views are rebound to the same adapter.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.UserProfile;
import com.lanravo.GamerListAdapter;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamersSearchActivity extends LanravoBaseActivity
{
	private static final int LOGIN = 702;
	/**
	 * Backing list for the adapter; it is filled in place by the success callback, so the adapter
	 * sees the changes once notifyDataSetChanged is called.
	 */
	private List<UserProfile> results = new ArrayList<UserProfile>();
	private View progressView;
	private ImageButton searchButton;
	private EditText searchQuery;
	private ListView resultsList;
	private View noResultsView;
	private GamerListAdapter adapter;
	/**
	 * Set to true when the first valid search starts and never reset here, so the no-results view
	 * can only appear after a search.
	 */
	private boolean searching;
	private String lastQuery;
	/**
	 * Id of the search request in flight; it is 0 after a search rejected for want of a current
	 * user.
	 */
	private int requestId;
	
	@Override
	public final void onCreate2(Bundle rotationState)
	{
		super.onCreate2(rotationState);
		setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_gamers_search"));
		findViews();
		setupViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case LOGIN:
				if (resultCode == RESULT_OK)
				{
					// A successful login repeats the search with whatever text the field holds
					// now.
					performSearch(this, searchQuery.getText().toString());
				}
				break;
		}
	}
	
	@Override
	public final void onConfigurationUpdated(Configuration config)
	{
		super.onConfigurationUpdated(config);
		// The query is saved before the views are looked up again, and setupViews writes it back
		// into the new field.
		lastQuery = searchQuery.getText().toString();
		findViews();
		setupViews();
	}
	
	/**
	 * Hide the progress view and show the results, or the no-results view after an empty search
	 */
	@Override
	public final void clearLoadingFlag()
	{
		super.clearLoadingFlag();
		adapter.notifyDataSetChanged();
		noResultsView.setVisibility(View.GONE);
		resultsList.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		// An empty list before any search keeps the list visible, but an empty list after a search
		// swaps it for the no-results view.
		if(results.size() == 0 && searching)
		{
			resultsList.setVisibility(View.GONE);
			noResultsView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hide the result views and show the progress view
	 */
	@Override
	public final void setLoadingFlag()
	{
		super.setLoadingFlag();
		resultsList.setVisibility(View.GONE);
		noResultsView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}
	
	private void findViews()
	{
		searchQuery = (EditText) findViewByName("lanravoGamersSearchQuery");
		resultsList = (ListView) findViewByName("lanravoGamersSearchListView");
		searchButton = (ImageButton) findViewByName("lanravoGamersSearchBtn");
		progressView = findViewByName("lanravoGamersProgressView");
		noResultsView = findViewByName("lanravoGamersSearchNoResults");
	}
	
	private void setupViews()
	{
		searchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					performSearch(GamersSearchActivity.this, v.getText().toString());
					hideKeyboard(GamersSearchActivity.this);					
				}
				// Returns true for every editor action, not only search, so no action is passed
				// on.
				return true;
			}
		});
		searchQuery.setText(lastQuery);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				performSearch(GamersSearchActivity.this, getSearchField(GamersSearchActivity.this).getText().toString());
				hideKeyboard(GamersSearchActivity.this);
			}
		});
		
		if(adapter == null)
		{
			// The adapter is built only once and reused on each rebind, so the results stay in
			// place across configuration changes.
			adapter = new GamerListAdapter(this, getResourceResolver().getLayoutId("lanravo_i10_list_item_gamer"), results);
		}
		resultsList.setAdapter(adapter);
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View clickedView, int position, long id)
			{
				// The position is mapped to a profile through the adapter, and that profile's
				// username is what ProfileActivity receives.
				UserProfile gamer = GamersSearchActivity.getAdapter(GamersSearchActivity.this).getGamer(position);
				Intent profileIntent = new Intent(GamersSearchActivity.this, ProfileActivity.class);
				profileIntent.putExtra("username", gamer.username);
				GamersSearchActivity.this.startActivity(profileIntent);
			}
		});
	}
	
	/**
	 * Static, taking the activity explicitly, so the anonymous callbacks reach its private fields
	 * through the captured reference.
	 */
	public static void performSearch(final GamersSearchActivity searchActivity, String text)
	{
		// An empty query shows an error dialog and returns early, so no loading state is set and
		// the previous request is left alone.
		if(text == null || text.length() <= 0)
		{
			LanravoDialogActivity.showErrorDialog(searchActivity, 0, searchActivity.getString(searchActivity.getResourceResolver().getStringId("lanravo_i10_gamers_search_error")));
			return;
		}
		else
		{
			searchActivity.searching = true;
			searchActivity.startLoading();
		}
		// Asks the task manager to cancel the earlier search before requestId is overwritten by
		// the new one.
		searchActivity.taskManager.cancelRequest(searchActivity.requestId);
		
		// Show matched notables if we've been successful
		Handler.Callback onSuccess = new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				JSONObject response = (JSONObject) msg.obj;
				JSONArray matchedNotables = Analytics.getJSONArray(response, "matchedNotables");
				// When the response has no matchedNotables array, the old results are kept and the
				// views are refreshed anyway.
				if(matchedNotables != null)
				{
					// Store all returned users except the current user
					LanravoUser user = searchActivity.getCurrentUser();
					GamersSearchActivity.getResults(searchActivity).clear();
					for(int i = 0; i < matchedNotables.length(); i++)
					{
						UserProfile resultGamer = new UserProfile(Analytics.getJSONObjectAt(matchedNotables, i));
						// Matching is by username, so a profile with the same username as the
						// signed-in user is dropped from the list.
						if (!resultGamer.username.equals(user.username))
						{
							GamersSearchActivity.getResults(searchActivity).add(resultGamer);
						}
					}
				}
				searchActivity.clearLoadingFlag();
				return true;
			}
		};
		
		// Ask the user to log in on 401, otherwise show the error message
		Handler.Callback onFailure = new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// For a 401 the loading state is kept and login is requested with code LOGIN,
				// which onActivityResult handles.
				if(msg.what == 401)
				{
					Intent loginIntent = new Intent(searchActivity, LoginDialogActivity.class);
					searchActivity.startActivityForResult(loginIntent, LOGIN);
				}
				else
				{
					LanravoDialogActivity.showErrorDialog(searchActivity, msg.what, msg.obj.toString());
					searchActivity.clearLoadingFlag();
				}
				return true;
			}
		};
		
		// Execute the search; without a current user report a 401 straight away
		LanravoUser currentUser = searchActivity.getCurrentUser();
		if (currentUser == null)
		{
			// A made-up message with what set to 401 sends the no-user case down the same login
			// path as a server 401.
			Message message = new Message();
			message.what = 401;
			onFailure.handleMessage(message);
			searchActivity.requestId = 0;
		}
		else
		{
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("cmd", "search");
			parameters.put("username", currentUser.username);
			// The query text is sent as the gamerId parameter, together with the current user's
			// username.
			parameters.put("gamerId", text);
			searchActivity.requestId = Analytics.executeTaskWithCallbacks(NetworkTaskManager.RequestType.GAMERS_SEARCH, searchActivity.taskManager, parameters, onSuccess, onFailure);
		}
	}
	
	public static void hideKeyboard(GamersSearchActivity searchActivity)
	{
		InputMethodManager imm = (InputMethodManager) searchActivity.getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(searchActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static EditText getSearchField(GamersSearchActivity searchActivity) {
		return searchActivity.searchQuery;
	}
	
	public static GamerListAdapter getAdapter(GamersSearchActivity searchActivity) {
		return searchActivity.adapter;
	}
	
	public static List<UserProfile> getResults(GamersSearchActivity searchActivity) {
		return searchActivity.results;
	}
}
