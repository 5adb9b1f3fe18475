/*
 * Asks the server whether Lanravo is enabled for this device, sends invite requests, and reports a
 * Tapjoy action as complete. When the client service is ready, onServiceReady sends a
 * CHECK_ENABLED request holding the device id, and a LanravoEnabledCallback built around this
 * store handles the reply. addInvitees builds the parameters for an "add" invite and passes them
 * to sendInvite. sendInvite turns the server's answer into a Message and hands it to one of two
 * Handler.Callbacks. Both invite helpers return whatever int the task manager's sendRequest
 * returns.
 */
package com.lanravo.android.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanravo.LanravoEnabledCallback;
import com.lanravo.ServerResponse;
import com.lanravo.NetworkTasks;
import com.lanravo.LanravoContext;
import com.lanravo.LanravoUser;
import com.lanravo.android.core.LanravoClientService;
import com.lanravo.android.io.NetworkTaskManager;
import com.tapjoy.TapjoyConnect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client-side auth helper: asks the server whether Lanravo is enabled for this device and sends
 * invite requests, reporting results through Handler callbacks.
 */
public class AuthStore implements LanravoClientService.ClientCallback {
    public final Lanravo.OnLanravoEnabled enabled;
    public final Context context;

    public AuthStore(Lanravo.OnLanravoEnabled enabled, Context context) {
        this.enabled = enabled;
        this.context = context;
    }

    /**
     * The client service calls this with its context and task manager. This method only issues the
     * request; the outcome is handled by the callback, not here.
     */
    public final void onServiceReady(LanravoContext lanravoContext, NetworkTaskManager tasks) {
        HashMap params = new HashMap();
        params.put("deviceId", lanravoContext.getDeviceId());

        // The request carries only the device id; the reply goes to a LanravoEnabledCallback built
        // around this store.
        tasks.sendRequest(NetworkTaskManager.RequestType.CHECK_ENABLED, new LanravoEnabledCallback(this), params);
    }

    /**
     * The email list is wrapped as {"emails":[...]} and sent as text in jsonreq, next to cmd=add
     * and the user's username. For example, emails ["p","q"] give jsonreq {"emails":["p","q"]}.
     */
    public static int addInvitees(NetworkTaskManager taskManager, LanravoUser user, List<String> emails, Handler.Callback onResult, Handler.Callback onError) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("emails", new JSONArray(emails));
        } catch (Exception e) { }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "add");
        params.put("username", user.username);
        params.put("jsonreq", obj.toString());
        return sendInvite(taskManager, params, onResult, onError);
    }

    /**
     * Either callback may be null, in which case that outcome is silently dropped. The returned
     * int is passed straight through from sendRequest.
     */
    public static int sendInvite(NetworkTaskManager tasks, Map<String, Object> params, final Handler.Callback onResult, final Handler.Callback onError) {
        return tasks.sendRequest(NetworkTaskManager.RequestType.INVITE, new NetworkTasks.NetworkCallback() {
            private Handler.Callback successCallback = onResult;
            private Handler.Callback errorCallback = onError;
            public void onResult(ServerResponse result) {}

            @Override
            public void onResponse(int status, ServerResponse response) {
                Message msg = new Message();
                if (response.success) {
                    if (successCallback != null) {
                        msg.what = status;
                        msg.obj = response.result;
                        successCallback.handleMessage(msg);
                    }
                }
                else {
                    if (errorCallback != null) {
                        msg.what = status;
                        msg.obj = response.message;
                        errorCallback.handleMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(int status, String error) {
                Message msg = new Message();
                if (errorCallback != null) {
                    msg.what = status;
                    msg.obj = error;
                    errorCallback.handleMessage(msg);
                }
            }
        }, params);
    }

    /**
     * Any exception is swallowed, including one from fetching the Tapjoy instance, so this call
     * never throws to its caller.
     */
    public static void completeTapjoyAction(String actionId) {
        try {
            TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionId);
        } catch (Exception e){}
    }
}
