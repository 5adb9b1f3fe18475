/*
 * Shows the signed-in user's account options as a list, and refreshes the user's data from the
 * server each time the screen loads. The CASH_ENABLED entry in the resource data decides whether
 * the list has 7 rows (with deposit information) or 6. Tapping a row opens
 * MyAccountDetailsActivity with a numbered mode, opens the PIN settings screen, or logs out.
 * startLoading sends a USER_INFO request, and a successful reply saves the user and calls
 * clearLoadingFlag. clearLoadingFlag swaps the progress views for the list and rebuilds the rows.
 * A configuration change inflates the layout again, binds the new views, and rebuilds the rows.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanravo.NetworkTasks;
import com.lanravo.ListItemAdapter;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyAccountActivity extends LanravoBaseActivity {

	private List<String> items = new ArrayList<String>();

	private ListItemAdapter adapter;
	private ListView listView;
	private View progressView;
	private View loadedView;
	private View progressBar;
	private LanravoUser user;
	private boolean cashEnabled;

	private int pendingRequestId;

	@Override
	public final void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);

		setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_my_account"));

		user = getCurrentUser();

		Boolean isCashAccountEnabled = (Boolean) getResourceResolver().getDeprecatedData().get("CASH_ENABLED");
		// A missing CASH_ENABLED entry counts as false, which gives the shorter 6-row list.
		cashEnabled = (isCashAccountEnabled == null ? false : isCashAccountEnabled);

		findViews();
		setUpAdapter();
	}

	@Override
	public final void onStop2() {
		super.onStop2();
		// Cancels the user-info request so its callback does not touch views while the screen is
		// stopped.
		taskManager.cancelRequest(pendingRequestId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public final void onDestroy2() {
		super.onDestroy2();
		// Cancels any request still pending when the screen is destroyed.
		taskManager.cancelRequest(pendingRequestId);
	}

	private void findViews() {
		listView = (ListView) findViewByName("lanravoListView");
		progressView = findViewByName("lanravoProgressView");
		progressBar = findViewByName("lanravoProgressBar");
		loadedView = findViewByName("lanravoLoadedView");
	}

	@Override
	public final void onConfigurationUpdated(Configuration c) {
		super.onConfigurationUpdated(c);

		setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_my_account"));

		findViews();
		setUpAdapter();
		clearLoadingFlag();
	}

	private void setUpAdapter() {
		// The adapter is created only once and survives configuration changes; only the new
		// ListView is bound to it. It wraps the same items list, so clearing and refilling items,
		// then calling notifyDataSetChanged, updates the rows shown.
		if (adapter == null) {
			adapter = new ListItemAdapter(this, getResourceResolver()
					.getLayoutId("lanravo_i4_list_item_simple_1"), items);
		}

		if (adapter != null) {
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected final boolean isDataLoaded() {
		// Never counts as loaded, so every start loads again.
		return false;
	}

	@Override
	protected final void setLoadingFlag() {
		super.setLoadingFlag();
		// Loading state shows the progress views and hides the list. clearLoadingFlag reverses
		// this, except for progressBar, which it leaves as it is.
		progressView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadedView.setVisibility(View.GONE);
	}

	@Override
	public final void clearLoadingFlag() {
		super.clearLoadingFlag();
		progressView.setVisibility(View.GONE);
		loadedView.setVisibility(View.VISIBLE);

		// Clearing first keeps repeated calls, such as a response followed by a configuration
		// change, from adding the rows twice.
		items.clear();

		// Row order here must match the position switch in the click listener below. The cash list
		// adds deposit information at index 3, which shifts password, PIN and log out down by one.
		if (cashEnabled) {
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_change_username")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_withdraw_information")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_personal_information")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_deposit_information")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_change_password")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_pin")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_log_out")));
		} else {
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_change_username")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_withdraw_information")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_personal_information")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_change_password")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_pin")));
			items.add(getString(getResourceResolver().getStringId("lanravo_i4_my_account_log_out")));
		}

		adapter.notifyDataSetChanged();

		// Each call replaces the previous listener, so it always matches the cashEnabled branch
		// used to build the rows.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyAccountActivity.this, MyAccountDetailsActivity.class);

				if (cashEnabled) {
					// With cash enabled, positions 0 to 4 map directly to modes 1 to 5, so
					// position 3 gives mode 4 (deposit).
					switch (position) {
					case 0:
						intent.putExtra("mode", 1);
						break;
					case 1:
						intent.putExtra("mode", 2);
						break;
					case 2:
						intent.putExtra("mode", 3);
						break;
					case 3:
						intent.putExtra("mode", 4);
						break;
					case 4:
						intent.putExtra("mode", 5);
						break;
					case 5:
						Intent i = new Intent(MyAccountActivity.this, CashPinActivity.class);
						i.putExtra("action", "pinSettings");
						startActivity(i);
						break;
					case 6:
						// Returning here keeps the details screen from opening after logout.
						logout();
						return;
					}
				} else {
					// Without cash there is no deposit row, so position 3 (change password) maps
					// to mode 5 and mode 4 is never sent.
					switch (position) {
					case 0:
						intent.putExtra("mode", 1);
						break;
					case 1:
						intent.putExtra("mode", 2);
						break;
					case 2:
						intent.putExtra("mode", 3);
						break;
					case 3:
						intent.putExtra("mode", 5);
						break;
					case 4:
						Intent i = new Intent(MyAccountActivity.this, CashPinActivity.class);
						i.putExtra("action", "pinSettings");
						startActivity(i);
						break;
					case 5:
						logout();
						return;
					}
				}
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public final void handleError(int status, String message, boolean isNetworkError) {
		super.handleError(status, message, isNetworkError);
		// Only progressBar is hidden on error; progressView stays visible and the list stays
		// hidden.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected final void startLoading() {
		super.startLoading();

		viewHelper.showProgress();
		setLoadingFlag();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("format", "json");

		// The id is kept so onStop2 and onDestroy2 can cancel this request.
		pendingRequestId = taskManager.sendRequest(NetworkTaskManager.RequestType.USER_INFO, new NetworkTasks.NetworkCallback() {
			public final void onResponse(int code, ServerResponse response) {
				getViewHelper().hideProgress();

				// On success the "user" object inside the result replaces the cached user, is
				// saved, and the rows are rebuilt. A server-side failure passes isNetworkError
				// false, while onFailure passes true.
				if (response.success) {
					JSONObject responseObject = (JSONObject) response.result;
					JSONObject userObject = Analytics.getJSONObject(responseObject, "user");
					user = new LanravoUser(userObject);
					user.save(MyAccountActivity.this);
					clearLoadingFlag();
				} else {
					handleError(response.status, response.message, false);
				}
			}

			public final void onFailure(int code, String message) {
				getViewHelper().hideProgress();
				handleError(code, message, true);
			}

			public final void onResult(ServerResponse sr) {
				// This also rebuilds the rows on success. Calling it a second time is harmless
				// because clearLoadingFlag empties items before filling it again.
				if (sr.success) {
					clearLoadingFlag();
				}
			}

		}, parameters);
	}
}
