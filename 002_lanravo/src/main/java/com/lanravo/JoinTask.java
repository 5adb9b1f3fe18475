/*
 * Drives joining a tournament and reports the outcome to two Handler.Callback objects through
 * newly created Handlers. join runs its checks in order: a cash-fee tournament on a rooted device,
 * no network, or a cash-fee tournament with mock location each post an error and stop. On wifi or
 * ethernet it first tries TOURNAMENT_JOIN_BY_IP and falls back to joinRemote; otherwise it calls
 * joinRemote directly. A successful join saves the CurrentTournament, sets joined, then either
 * posts it to onSuccess for synchronous tournaments or posts a StartGameResult event. onGameEvent
 * turns ERROR events and START_GAME successes into the same callbacks.
 */
package com.lanravo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.RootDialogActivity;
import com.lanravo.android.client.ui.LanravoBaseActivity;
import com.lanravo.android.client.ui.LanravoDialogActivity;
import com.lanravo.android.io.NetworkTaskManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class JoinTask implements GameEventListener {
	public NetworkTaskManager networkManager;
    LanravoContext core;
    Tournament tournament;
	Handler.Callback onError;
	Handler.Callback onSuccess;
	/**
	 * Set from sendRequest's return value each time a request is sent; zero until then.
	 */
	public int joinRequestId;
	public int joinByIpRequestId;
	/**
	 * Set on a successful join; a later join call for a non-synchronous tournament then skips the
	 * network and queues the game start from the saved CurrentTournament.
	 */
	boolean joined;
	private String joinActionKey;
	private String joinByIpActionKey;
	
	/**
	 * Weak, so this task does not keep the activity alive; each get() can return null once the
	 * activity is collected.
	 */
	WeakReference<LanravoBaseActivity> activityRef;
	
	public static enum JoinMode { TEMPLATE, INSTANCE };
	
	public JoinTask(Tournament tournament,
					NetworkTaskManager networkManager, 
					LanravoBaseActivity activity,
					Handler.Callback cbSuccess,
					Handler.Callback cbError) {
		this.tournament = tournament;
		this.activityRef = new WeakReference<LanravoBaseActivity>(activity);
		// The activity is read through the reference at once, so the constructor needs a non-null
		// activity.
		this.core = this.activityRef.get().getResourceResolver();
		this.networkManager = networkManager;
		this.onSuccess = cbSuccess;
		this.onError = cbError;
		
		// Each key is built once per JoinTask from game id, user id, action name and construction
		// time in milliseconds, so repeated join calls on one task reuse the same key; game id g
		// and user u give g:u:join: followed by the millis.
		this.joinActionKey = this.core.getConfig().getGameId() + ":" + Analytics.getUserId(this.core.getContext())+":join:"+(new Date().getTime());
		this.joinByIpActionKey = this.core.getConfig().getGameId() + ":" + Analytics.getUserId(this.core.getContext())+":joinByIp:"+(new Date().getTime());
	}
	
	public final void join(JoinMode joinType) {
		
		if ((this.tournament.hasCashEntryFee()) && Analytics.isRooted()) {
			this.activityRef.get().startActivity(new Intent(activityRef.get(), RootDialogActivity.class));
			// Error codes used here: -10 for root or mock location and -2 for no connection, all
			// posted as not retryable.
			postStatus(this.onError, -10, "Root detected", false);
			return;
		}
				
		// check that the network is available
		if (!this.core.getHardwareModule().isConnected()) {
			LanravoBaseActivity activity = this.activityRef.get();
			LanravoDialogBuilder dialog = new LanravoDialogBuilder(activity);
			dialog.setTitleRes(activity.getResourceResolver().getStringId("lanravo_network_required_title"));
			dialog.setMessageRes(activity.getResourceResolver().getStringId("lanravo_network_required_message"));
			dialog.show();
			postStatus(this.onError, -2, "No internet connection", false);
            return;
        }
		
		// Needs the anti-cheat registry to hold a LocationModule under this key, since the result
		// is cast and used directly.
		LocationModule locationModule = (LocationModule)this.core.getAntiCheatModules().getModule("LOCATION_MODULE");
		
		if (tournament.hasCashEntryFee() && locationModule.isMockLocationEnabled()) {
			Analytics.createLocationErrorDialog(activityRef.get()).show();
			postStatus(this.onError, -10, "Mock location detected", false);
			return;
		}
		
		// Re-join shortcut: loads the CurrentTournament saved by an earlier success instead of
		// sending a request.
		if (joined && !tournament.synchronous) {
			CurrentTournament currentTournament = (CurrentTournament)Analytics.loadObject((Context) activityRef.get(), "CURRENT_TOURNAMENT");
			this.queueStartGame(currentTournament);
			return;
		}
		
		// on wifi or ethernet, try joining via IP first
		NetworkInfo activeNetworkInfo = this.core.getHardwareModule().connectivityManager.getActiveNetworkInfo();
		// Only an active, connected or connecting wifi or ethernet link tries the IP route; mobile
		// data or a null network goes straight to joinRemote.
		if (activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting()
				&& (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
						|| activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
			HashMap<String, String> params = new HashMap<String, String>();
	        params.put("tournamentId", String.valueOf(this.tournament.id));
	        params.put("tournamentTemplateId", String.valueOf(this.tournament.templateId));
	        params.put("tournamentJoinType", joinType.toString());
	        params.put("format", "json");
	        params.put("actionKey", this.joinByIpActionKey);
	        final JoinTask self = this;
	        this.joinByIpRequestId = this.activityRef.get().getTaskManager().sendRequest(NetworkTaskManager.RequestType.TOURNAMENT_JOIN_BY_IP, new NetworkTasks.NetworkCallback() {

				@Override
				public void onFailure(int code, String message) {
					// A transport failure of the IP attempt falls back to the regular join, which
					// uses its own action key and request id.
					self.joinRemote(joinType);
				}
	
				@Override
				public void onResult(ServerResponse result) {
				}
	
				@Override
				public void onResponse(int statusCode, ServerResponse response) {
					// On success this does the same as joinRemote: saves the tournament, records
					// its status, sets joined and tracks TournamentJoined.
					if (response.success) {
						JSONObject data = (JSONObject)response.result;
						CurrentTournament currentTournament = new CurrentTournament(data);
						currentTournament.save(activityRef.get());
						core.getDeprecatedData().put("CURRENT_TOURNAMENT_STATUS", currentTournament.status);
						self.joined = true;
						Analytics.trackEvent(self.core, self.core.getContext(), "TournamentJoined", self.tournament.toParamMap());
						if (!tournament.synchronous) {
							self.queueStartGame(currentTournament);
						} else {
							self.postResult(self.onSuccess, currentTournament);
						}
					} else {
						// A refusal from the server also falls back to joinRemote instead of
						// reporting an error.
						self.joinRemote(joinType);
					}
				}
	        	
	        }, params);
			// Returns here so joinRemote runs only from the IP callbacks on this path.
			return;
		}
		joinRemote(joinType);
	}
	
	public void joinRemote(JoinMode joinType) {
		// build tournament join request
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tournamentId", String.valueOf(this.tournament.id));
        params.put("tournamentTemplateId", String.valueOf(this.tournament.templateId));
        params.put("tournamentJoinType", joinType.toString());
        params.put("format", "json");
        params.put("actionKey", this.joinActionKey);
        final JoinTask self = this;
        // send request
        this.joinRequestId = this.activityRef.get().getTaskManager().sendRequest(NetworkTaskManager.RequestType.TOURNAMENT_JOIN, new NetworkTasks.NetworkCallback() {
			@Override
			public void onFailure(int code, String message) {
				// 2030 opens a location-settings dialog, 401 shows no dialog, and any other code
				// shows the generic error dialog; all three then post to onError marked retryable.
				if (code == 2030) {
					LanravoDialogActivity.showDialogWithButtons(activityRef.get(),
							Integer.valueOf(2030),
							"lanravo_location_settings_title",
							"lanravo_location_msg",
							"lanravo_location_settings",
							"lanravo_cancel", 
							new String[0]
					);
				} else if (code != 401) {
				   	LanravoDialogActivity.showErrorDialog(activityRef.get(), code, message);
				}
				postStatus(onError, code, message, true);
            }

	        @Override
			public void onResponse(int statusCode, ServerResponse response) {
	        	
	        	if (response.success == true) {
	        		
		        	// parse data as tournament
		            JSONObject data = (JSONObject)response.result;
		            CurrentTournament currentTournament = new CurrentTournament(data);
		            currentTournament.save(activityRef.get());
			        core.getDeprecatedData().put("CURRENT_TOURNAMENT_STATUS", currentTournament.status);
		            self.joined = true;
		            Analytics.trackEvent(self.core, self.core.getContext(), "TournamentJoined", self.tournament.toParamMap());
		            if (!tournament.synchronous) {
		            	self.queueStartGame(currentTournament);
		            } else {
		            	self.postResult(self.onSuccess, currentTournament);
		            }
	        	} else {
		        	// A refusal from the server shows a dialog and posts its status and message to
		        	// onError as not retryable.
		        	LanravoDialogActivity.showErrorDialog(activityRef.get(), response.status, response.message);
		            self.postStatus(self.onError, response.status, response.message, false);
	        	}
	            
	        	
			}

			@Override
			public void onResult(ServerResponse result) {}
	
        }, params, this.tournament.hasCashEntryFee());
        
	}
	
	@Override
	public final void onGameEvent(GameEvent event) {
		// ERROR events show a dialog and pass code, message and retryable on; a SUCCESS event
		// reaches onSuccess only when it wraps a START_GAME result, carrying that result's
		// tournament; other events are ignored.
		if (event.type == GameEvent.GameEventType.ERROR) {
	        ErrorResult error = (ErrorResult) event;
	        LanravoDialogActivity.showErrorDialog(this.activityRef.get(), error.code, error.message);
            postStatus(this.onError, error.code, error.message, error.retryable);
		} else if (event.type == GameEvent.GameEventType.SUCCESS) {
			SuccessResult success = (SuccessResult)event;
			if (success.result.type == GameEvent.GameEventType.START_GAME) {
				StartGameResult startGame = (StartGameResult)success.result;
				this.postResult(this.onSuccess, startGame.tournament);
			}
		}
	}

	/**
	 * Posts the start event to the core dispatcher instead of calling onSuccess directly.
	 */
	void queueStartGame(CurrentTournament currentTournament) {
		StartGameResult startEvent = new StartGameResult(this.core, networkManager, this.activityRef.get(), currentTournament);
		this.core.getEventDispatcher().post(startEvent);
	}
	
    /**
     * Posts to a new Handler on the calling thread's Looper, which that thread must have, so the
     * callback runs on a later loop pass, not inside this call; a null callback is skipped.
     */
    static void postResult(Handler.Callback callback, Object object) {
    	if (callback == null) return;
    	Message msg = new Message();
    	msg.obj = object;
    	
    	Handler handler = new Handler(callback);
    	handler.sendMessage(msg);
    }

    /**
     * Packs the outcome into what (status), obj (message) and arg1 (1 if retryable, else 0); a
     * 2030 join failure arrives as what 2030 and arg1 1.
     */
    private static void postStatus(Handler.Callback callback, int status, String message, boolean retryable) {
    	if (callback == null) return;
    	Message msg = new Message();
    	msg.what = status;
    	msg.obj = message;
    	msg.arg1 = (retryable)?1:0;
    	
    	Handler handler = new Handler(callback);
    	handler.sendMessage(msg);
    }
    
}
