/*
 * Builds and tracks the SDK's POST requests to the clientserve path. sendRequest fills a
 * NetworkTasks with headers, retry and cache flags, and a URL-encoded query passed through the
 * native CClientServeEncode. It then either hands the task to a location request or executes it at
 * once with a stored location. Each started task is kept in pendingRequests under its hashCode,
 * which cancelRequest takes as the id. Tasks given to enqueue are copied into queuedRequests, and
 * the NetworkChangeReceiver registered in the constructor calls dispatchNext to run them when
 * connectivity returns.
 */
package com.lanravo.android.io;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanravo.LanravoContext;
import com.lanravo.GcmHelper;
import com.lanravo.LocationHelper;
import com.lanravo.LocationModule;
import com.lanravo.NetworkTasks;
import com.lanravo.LanravoPreferences;
import com.lanravo.android.client.Analytics;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class NetworkTaskManager {
	public enum RequestType {
		USER_LOGIN,
        USER_INFO,
        USER_SIGN_UP,
        USER_REFERRAL,
        TOURNAMENT_INFO,
        TOURNAMENT_STATUS,
        TOURNAMENT_JOIN,
        TOURNAMENT_JOIN_BY_IP,
        TOURNAMENT_LEAVE,
        TOURNAMENT_UPDATE_PLAYER_STATUS,
        TOURNAMENT_POST_GAME_RESULT,
        PAYMENT_DEPOSIT_INFO,
        PAYMENT_DEPOSIT,
        PAYMENT_DEPOSIT_PAYPAL,
        PAYMENT_WITHDRAW_INFO,
        PAYMENT_WITHDRAW,
        FIRST_USE_GENERATE_TOURNAMENT,
        USER_GAME_HISTORY,
        USER_PROFILE,
        USER_UPDATE,
        USER_CHANGE_PASSWORD,
        USER_FORGOT_PASSWORD,
        USER_SEND_EMAIL_VERIFICATION,
        USER_SET_PIN,
        USER_REMOVE_PIN,
        CONTACT_US,
        CONTACT_US_ANONYMOUS,
        HEARTBEAT,
        CHECK_ENABLED,
        FRIEND,
        GAMERS,
        GAMERS_SEARCH,
        GAMERS_ADD,
        GAMERS_HIDE,
        GAMERS_REMOVE,
        GAMERS_NOTED,
        INVITE,
        DEVICE_NOTIFICATION_UNREGISTER,
        TAUNTS,
        TAUNTS_ACTIVATE,
        TAUNTS_PURCHASE
    }

    /**
     * Soft references let the garbage collector reclaim tasks, so an entry's get() may return
     * null.
     */
    private Map<Integer, SoftReference<NetworkTasks>> pendingRequests = new HashMap<Integer, SoftReference<NetworkTasks>>();
    private Queue<NetworkTasks> queuedRequests = new LinkedList<NetworkTasks>();

    private LanravoContext sdk;
    /**
     * Starts at 0 because it is never initialised, so a first network whose type is 0 does not
     * count as a change.
     */
    private int lastNetworkType;
    private BroadcastReceiver connectivityReceiver;

    /**
     * The receiver is registered with the Context from sdk and stays registered until stop is
     * called.
     */
    public NetworkTaskManager(LanravoContext sdk) {
        this.sdk = sdk;
        this.connectivityReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.sdk.getContext().registerReceiver(this.connectivityReceiver, filter);
    }

    /**
     * The caller's data map gets the path, identity and auth entries added in place, so it must be
     * mutable.
     */
    public final int sendRequest(RequestType type, final NetworkTasks.NetworkCallback listener, Map<String, ? super String> data, boolean locRequired) {
        final NetworkTasks task = new NetworkTasks(this.sdk);
        task.setPathSuffix("clientserve");
        task.setMethod(NetworkTasks.HttpMethod.POST);
        task.addHeader("X-Requested-With", "XMLHttpRequest");
        addDefaultHeaders(task);
        // Only player status updates and posted game results are marked retryable.
        task.setRetryable(type == RequestType.TOURNAMENT_UPDATE_PLAYER_STATUS || type == RequestType.TOURNAMENT_POST_GAME_RESULT);
        task.setListener(listener);
        task.setTaskManager(this);
        // The listed lookup types are the only ones with caching enabled.
        switch (type) {
            case TOURNAMENT_STATUS:
            case TOURNAMENT_INFO:
            case USER_GAME_HISTORY:
            case USER_PROFILE:
            case GAMERS:
            case GAMERS_NOTED:
            case TAUNTS: {
                task.setCacheEnabled(true);
                break;
            }
            default: {
                task.setCacheEnabled(false);
                break;
            }
        }
        task.setResourceKey(type);
        data.put("path", type.toString());
        data.put("p", GcmHelper.getAppIdentifier(sdk.getContext()));
        data.put("gameId", sdk.getConfig().getGameId());
        String userId = Analytics.getUserId(sdk.getContext());
        if ((userId != null)) {
            data.put("authUsername", userId);
        }
        final String authToken = Analytics.getAuthToken(sdk);
        String rememberedAuthToken = Analytics.getRememberedAuthToken(sdk.getContext());
        // A current token takes priority, and the remembered one is sent only when there is no
        // current token. With neither, no authToken key is added.
        if ((authToken != null)) {
            data.put("authToken", authToken);
        } else {
            if ((rememberedAuthToken != null)) {
                data.put("authToken", rememberedAuthToken);
            }
        }
        String query = buildQuery(data);
        // The auth token is masked before the query is logged
        Analytics.logInfo("LANRAVO", query.replaceAll("authToken=[^&]*", "authToken=***"));
        // Only the native-encoded form of the whole query is sent, as the single form field req.
        String encData = CClientServeEncode(query);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("req", encData);
        task.setData(map);
        // When location is required and not bypassed, a timed-out location module fails the
        // request at once with code 2032 and the task is not executed. Otherwise the task and
        // listener are passed to a LocationHelper.LocationCallback.
        if (locRequired && !sdk.getConfig().isBypassLocation()) {
            LocationModule locationModule = (LocationModule) sdk.getAntiCheatModules().getModule("LOCATION_MODULE");
            if (locationModule != null && locationModule.hasTimedOut()) {
                listener.onFailure(2032, sdk.getContext().getString(sdk.getStringId("lanravo_location_error_timeout")));
            }
            else {
                sdk.getLocationHelper().requestLocation(new LocationHelper.LocationCallback(this, task, listener));
            }
        } else {
            LocationHelper locationHelper = sdk.getLocationHelper();
            // This is the default used when the preferences hold no LAST_KNOWN_LOCATION. On an
            // emulator, the emulator location from Analytics is the default instead.
            String lastKnownLocation = "34.669359,-40.737305";
            if(Analytics.isEmulator()) {
                lastKnownLocation = LanravoPreferences.getInstance(locationHelper.context).getString("LAST_KNOWN_LOCATION", Analytics.getEmulatorLocation().getLatitude() + "," + Analytics.getEmulatorLocation().getLongitude());
            } else {
                lastKnownLocation = LanravoPreferences.getInstance(locationHelper.context).getString("LAST_KNOWN_LOCATION", lastKnownLocation);
            }
            Analytics.logDebug("LANRAVO", new StringBuilder().append("Using last known location: ").append(lastKnownLocation).toString());
            task.addHeader("Lanravo-Location", lastKnownLocation);
            task.execute();
        };
        // The task is recorded and its id returned on every branch, including the one where the
        // location timeout already reported failure.
        this.pendingRequests.put(Integer.valueOf(task.hashCode()), new SoftReference<NetworkTasks>(task));
        return task.hashCode();
    }

    public final int sendRequest(RequestType type, NetworkTasks.NetworkCallback listener, Map<String, ? super String> data) {
        // Location is required only for tournament joins and deposits.
        return sendRequest(type, listener, data, (type == RequestType.TOURNAMENT_JOIN) || (type == RequestType.PAYMENT_DEPOSIT));
    }

    private void addDefaultHeaders(NetworkTasks task) {
        task.addHeader("Lanravo-Sdk-Version", "01.02.02");
        task.addHeader("Lanravo-Sdk-GitId", "1.2.1");
        task.addHeader("Lanravo-Game-Id", sdk.getConfig().getGameId());

        final String packageName = sdk.getContext().getPackageName();
        String packageVersion = null;
        // If the package is not found, packageVersion stays null and the version header is added
        // with null.
        try {
            PackageInfo packageInfo = sdk.getContext().getPackageManager().getPackageInfo(packageName, 0);
            packageVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        task.addHeader("Lanravo-Game-Package", packageName);
        task.addHeader("Lanravo-Game-Version", packageVersion);
    }

    /**
     * Returns true only when a recorded, not yet cancelled task was told to cancel and its entry
     * was removed. An unknown id or an already cancelled task gives false. Any exception, such as
     * the one from a reclaimed soft reference returning null, also gives false.
     */
    public final boolean cancelRequest(int id) {
        try {
            SoftReference<NetworkTasks> reference = pendingRequests.get(id);
            if (reference == null) {
                return false;
            }
            else
            if (reference.get().isCancelled()) {
                return false;
            }
            else {
                reference.get().cancelRequest();
                if (pendingRequests.remove(Integer.valueOf(id)) != null) {
                    return true;
                }
                else {
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Looks up by task.hashCode(), the same key that sendRequest and dispatchNext store under.
     */
    public final void removePending(NetworkTasks task) {
        this.pendingRequests.remove(Integer.valueOf(task.hashCode()));
    }

    /**
     * A copy is queued rather than the task itself, and the LinkedList keeps insertion order with
     * no size limit.
     */
    public final void enqueue(NetworkTasks task) {
        NetworkTasks copy = task.copy();
        this.queuedRequests.add(copy);
    }

    public final void dispatchNext() {
        NetworkTasks task = this.queuedRequests.poll();
        if (task != null) {
            // Queued tasks are flagged with setReleaseManager before they run, and are then
            // tracked as pending like tasks from sendRequest.
            task.setReleaseManager(true);
            task.execute();
            this.pendingRequests.put(task.hashCode(), new SoftReference<>(task));
        }
    }

    /**
     * Joins entries as key=value pairs separated by '&', both URL-encoded as UTF-8, and a null
     * value gives just key=. For example, {path=HEARTBEAT, x=null} gives path=HEARTBEAT&x=, in
     * HashMap iteration order.
     */
    private static String buildQuery(Map<String, ?> params){
        final StringBuilder out = new StringBuilder();
        try{
            for(Map.Entry<String, ?> entry : params.entrySet()){
                out.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                out.append("=");
                final Object value = entry.getValue();
                if(value != null) {
                    out.append(URLEncoder.encode(value.toString(), "UTF-8"));
                }
                out.append("&");
            }
        }
        catch(final UnsupportedEncodingException e){
            // Ignore...
        }

        // Drops the trailing '&'. sendRequest always puts entries into the map first, so the
        // builder is not empty here.
        out.deleteCharAt(out.length() - 1);
        return out.toString();
    }

    /**
     * Declared native, so calling it needs the matching native library loaded, or Java throws
     * UnsatisfiedLinkError.
     */
    public native String CClientServeEncode(String req);

    /**
     * Unregisters the receiver from the constructor. Android throws IllegalArgumentException if it
     * is unregistered a second time.
     */
    public final void stop() {
        this.sdk.getContext().unregisterReceiver(this.connectivityReceiver);
    }

    // Accessors used by the connectivity receiver and its helpers
    public static Map getPendingRequests(NetworkTaskManager manager) {
        return manager.pendingRequests;
    }

    public static Queue getQueue(NetworkTaskManager manager) {
        return manager.queuedRequests;
    }

    public static int getLastNetworkType(NetworkTaskManager manager) {
        return manager.lastNetworkType;
    }

    /**
     * Returns the stored value so the call can be used inside an expression.
     */
    public static int setLastNetworkType(NetworkTaskManager manager, int lastNetworkType) {
        manager.lastNetworkType = lastNetworkType;
        return lastNetworkType;
    }
}
