/*
 * Shows a player's taunt inventory, fetched over the network. It lets the user activate an owned
 * taunt or confirm a points purchase for a locked one. startLoading calls loadTaunts, whose
 * success callbacks rebuild the shared taunts list, recount unlocked and total taunts, and call
 * clearLoadingFlag to fill the profile header and refresh the adapter. Tapping a row stores its ID
 * and price in analyticsParams, which later trackEvent calls send along. On back, the new taunt
 * text is returned as a result only if an activation succeeded.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.CurrencyFormatter;
import com.lanravo.PlayerStats;
import com.lanravo.PointsOption;
import com.lanravo.LanravoDialogBuilder;
import com.lanravo.TauntListAdapter;
import com.lanravo.TauntPurchaseCancelListener;
import com.lanravo.TauntPurchaseConfirmListener;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.views.AvatarImageView;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TauntActivity extends LanravoBaseActivity {
	public ProgressDialog progressDialog;
	private TextView tauntText, tauntsCollected;
	private AvatarImageView avatarImage;
	private PlayerStats publicProfile;
	public PointsOption selectedTaunt;
	private ListView listView;
	private TauntListAdapter adapter;
	/**
	 * The adapter keeps this same list, so loadTaunts clears and refills it in place instead of
	 * assigning a new list.
	 */
	private List<PointsOption> taunts = new ArrayList<PointsOption>();
	private ProfileActivity.InfoSection profileUpdater;
	private View loadingView, loadedView;
	/**
	 * Set by the first success response, even when its payload is null. onConfigurationUpdated
	 * uses it to redisplay data already received instead of reloading.
	 */
	private boolean loaded = false;
	/**
	 * Set only after a successful activation, and read by onBackPressed to choose between
	 * RESULT_OK with the new text and RESULT_CANCELED.
	 */
	private boolean tauntChanged = false;
	private int totalCount, unlockedCount;
	/**
	 * Holds the id of the taunt list request only; activation requests are not stored, so onStop2
	 * cannot cancel them.
	 */
	private int requestId;
	/**
	 * Overwritten with the last tapped taunt's ID and price, so every event tracked after a tap
	 * carries those two values.
	 */
	private HashMap<String, String> analyticsParams = new HashMap<String, String>();
	
	@Override
	public final void onCreate2(Bundle savedInstanceState) {
	    super.onCreate2(savedInstanceState);

	    trackEvent("Taunt Inventory Screen");
		setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_taunt"));
		// Must be present, since clearLoadingFlag reads its fields and a successful activation
		// writes its tauntText.
		publicProfile = getIntent().getParcelableExtra("PublicProfileParcelable");
		findViews();
		setupList();
	}
	
	@Override
	public final void onConfigurationUpdated(Configuration newConfig) {
	    super.onConfigurationUpdated(newConfig);

		// The new layout replaces every view, so views are looked up again and rebound to the
		// existing adapter and data, which are shown at once if already loaded.
		setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_taunt"));
		findViews();
		setupList();
		if(loaded) {
			clearLoadingFlag();
		}
	}
	
	@Override
	public final void onStart2() {
		super.onStart2();
	}
	
	@Override
	public final void onStop2() {
		super.onStop2();
		// Cancels the pending taunt request so its callbacks do not update this screen while it is
		// stopped.
		taskManager.cancelRequest(requestId);
	}

	@Override
	public final void clearLoadingFlag() {
	    super.clearLoadingFlag();

		profileUpdater.setUsername(publicProfile.username);
		profileUpdater.setRank(publicProfile.rank);
		profileUpdater.setJoinedDate(publicProfile.dateJoined);

		tauntText.setText(publicProfile.tauntText);
		avatarImage.setUrl(publicProfile.profilePictureUrl);
		avatarImage.loadImage();
		
		loadingView.setVisibility(View.GONE);
		loadedView.setVisibility(View.VISIBLE);

		// Counts come from loadTaunts; with 3 unlocked and 5 locked taunts the inserted text is
		// "3/8".
		tauntsCollected.setText(CurrencyFormatter.formatResource(this, getResourceResolver().getStringId("lanravo_i4_taunts_collected"),
			unlockedCount + "/"  + totalCount));
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public final void setLoadingFlag() {
	    super.setLoadingFlag();

		loadingView.setVisibility(View.VISIBLE);
		loadedView.setVisibility(View.GONE);
	}

	private void findViews() {
		avatarImage = (AvatarImageView) findViewByName("lanravoAvatarImage");
		tauntText = (TextView) findViewByName("lanravoTauntText");
		tauntsCollected = (TextView) findViewByName("lanravoTauntsCollected");
		
		listView = (ListView) findViewByName("lanravoListView");
		
		loadingView = findViewByName("lanravoLoadingView");
		loadedView = findViewByName("lanravoLoadedView");
	}

	private void setupList() {
		// Built only once, so rebinding after a configuration change keeps the same adapter over
		// the same list.
		if(adapter == null) {
			adapter = new TauntListAdapter(this, getResourceResolver().getLayoutId("lanravo_i4_list_item_taunt"), taunts);
		}

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final PointsOption taunt = adapter.getTauntAt(position);
				selectedTaunt = taunt;
				analyticsParams.put("ID", Integer.toString(taunt.optionId));
				analyticsParams.put("Price", Integer.toString(taunt.pointsPrice));
				// Owned taunts are activated directly; locked ones lead to either a purchase
				// confirmation or an insufficient-funds dialog.
				if(taunt.available) {
					activateTaunt(taunt);
				} else {
					// The purchase is offered when the balance covers the price exactly or more: a
					// balance of 100 passes for a price of 100 and fails for 101.
					if(getCurrentUser().pointsBalance - taunt.pointsPrice >= 0) {
						LanravoDialogBuilder builder = new LanravoDialogBuilder(TauntActivity.this);
						builder.setTitleText("\"" + taunt.text + "\"");
						builder.setMessageText(String.format(
							getResourceResolver().getString("lanravo_i4_confirm_shout_out_price"),
							taunt.pointsPrice + "z"));
						builder.setPositiveButtonRes(getResourceResolver().getStringId("lanravo_i4_confirm"),
							new TauntPurchaseConfirmListener(TauntActivity.this, taunt));
						builder.setNegativeButtonRes(getResourceResolver().getStringId("lanravo_i4_cancel"),
							new TauntPurchaseCancelListener(TauntActivity.this));
						builder.show();
					} else {
						trackEvent("Taunt Purchase Attempt Failed (Insufficient Funds)");
						LanravoDialogBuilder builder = new LanravoDialogBuilder(TauntActivity.this);
						builder.setTitleRes(getResourceResolver().getStringId("lanravo_i4_taunt_purchase_error"));
						builder.setMessageRes(getResourceResolver().getStringId("lanravo_i4_taunt_purchase_error_msg"));
						builder.show();
					}
				}
			}
		});

		// A new InfoSection is built on every setupList call, so after a configuration change
		// clearLoadingFlag writes through a fresh instance.
		profileUpdater = new ProfileActivity.InfoSection(this);
	}

	protected final boolean isDataLoaded() {
		return loaded;
	}
	
	protected final void startLoading() {
		super.startLoading();
		loadTaunts();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void loadTaunts() {
		viewHelper.showProgress();
		// The returned id is kept so onStop2 can cancel the request. Of the three callbacks, the
		// first and third both rebuild the list from the response, and the second shows an error
		// dialog.
		requestId = Analytics.executeTask(taskManager, NetworkTaskManager.RequestType.TAUNTS, (new HashMap<String, Object>() {{
		    put("format", "json");
		}}),
		new Handler.Callback() {
		    @Override
			public boolean handleMessage(Message msg) {
		        getViewHelper().hideProgress();
				loaded = true;
				JSONObject data = (JSONObject) msg.obj;
				if(data != null) {
					JSONObject tauntJson = Analytics.getJSONObject(data, "taunts");
					JSONArray unlocked = Analytics.getJSONArray(tauntJson, "unlockedTaunts");
					JSONArray locked = Analytics.getJSONArray(tauntJson, "lockedTaunts");
					unlockedCount = 0;
					totalCount = 0;
					// Unlocked taunts go in first and are flagged available, then locked ones, so
					// owned taunts lead the list and unlockedCount equals the number of leading
					// entries.
					taunts.clear();
					for(int i = 0; i < unlocked.length(); ++i) {
						taunts.add(new PointsOption(Analytics.getJSONObjectAt(unlocked, i), true));
						++totalCount;
						++unlockedCount;
					}
					for(int i = 0; i < locked.length(); ++i) {
						taunts.add(new PointsOption(Analytics.getJSONObjectAt(locked, i), false));
						++totalCount;
					}
					clearLoadingFlag();
				}
				return true;
			}
		},
		new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				getViewHelper().hideProgress();
				// The message is built from the error code in msg.what and the text of msg.obj.
				Analytics.createErrorDialog(TauntActivity.this, getErrorMessage(msg.what,
					msg.obj.toString())).show();
				return true;
			}
		},
		new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Parses the response the same way as the success callback but leaves the progress
				// indicator and the loaded flag untouched, and returns false.
				JSONObject data = (JSONObject) msg.obj;
				if(data != null) {
					JSONObject tauntJson = Analytics.getJSONObject(data, "taunts");
					JSONArray unlocked = Analytics.getJSONArray(tauntJson, "unlockedTaunts");
					JSONArray locked = Analytics.getJSONArray(tauntJson, "lockedTaunts");
					unlockedCount = 0;
					totalCount = 0;
					taunts.clear();
					for(int i = 0; i < unlocked.length(); ++i) {
						taunts.add(new PointsOption(Analytics.getJSONObjectAt(unlocked, i), true));
						++unlockedCount;
						++totalCount;
					}
					for(int i = 0; i < locked.length(); ++i) {
						taunts.add(new PointsOption(Analytics.getJSONObjectAt(locked, i), false));
						++totalCount;
					}
					clearLoadingFlag();
				}
				return false;
			}
		});
		
	}
	
	public void activateTaunt(final PointsOption taunt) {
		// No request is sent when the chosen text already equals the displayed taunt, so tapping
		// the current taunt does nothing.
		if(!tauntText.getText().toString().equals(taunt.text)) {
			viewHelper.showProgress();
			Analytics.executeTask(taskManager, NetworkTaskManager.RequestType.TAUNTS_ACTIVATE, (new HashMap<String, Object>() {{
				put("format", "json");
				put("tauntId", taunt.optionId);
			}}),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					getViewHelper().hideProgress();
					tauntChanged = true;
					tauntText.setText(taunt.text);
					// Updating publicProfile as well as the view keeps the new taunt shown when
					// clearLoadingFlag runs again, such as after rotation.
					publicProfile.tauntText = taunt.text;
					trackEvent("Taunt Select");
					return false;
				}
			},
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// On failure only the progress indicator is hidden; the displayed taunt and
					// tauntChanged stay as they were.
					getViewHelper().hideProgress();
					return false;
				}
			}, null);
		}
	}

	@Override
	public void onBackPressed() {
		// The returned text is read from the view, which always holds the last successfully
		// activated taunt.
		if(tauntChanged) {
			Intent intent = new Intent();
			intent.putExtra("tauntText", tauntText.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Sends whatever ID and Price the last row tap stored; before any tap the parameters are
	 * empty.
	 */
	public void trackEvent(String name) {
		Analytics.trackEvent(getResourceResolver(), this, name, analyticsParams);
	}
}
