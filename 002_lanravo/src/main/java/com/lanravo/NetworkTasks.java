package com.lanravo;

import android.os.AsyncTask;

import com.lanravo.android.io.NetworkTaskManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * One request to the Lanravo server at {protocol}://{host}:{port}/api/android/1/{pathSuffix},
 * sent as a form on a background thread. The listener hears on the main
 * thread: onResult with the stored reply of a cached request, onResponse(HTTP status, reply) when
 * the server answered with JSON, onFailure(HTTP status or 0, message) otherwise.
 */
public class NetworkTasks extends AsyncTask<Void, ServerResponse, ServerResponse> {

    public enum HttpMethod {
        GET,
        POST
    }

    public interface NetworkCallback {
        /** The stored reply of a cached request, given before the fresh one. */
        void onResult(ServerResponse response);

        void onResponse(int statusCode, ServerResponse response);

        void onFailure(int statusCode, String message);
    }

    private final LanravoContext context;
    private String pathSuffix = "";
    private HttpMethod method = HttpMethod.GET;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private boolean retryable;
    private NetworkCallback listener;
    private NetworkTaskManager taskManager;
    private boolean cacheEnabled;
    private NetworkTaskManager.RequestType resourceKey;
    private Map<String, String> data = new HashMap<String, String>();
    private volatile boolean cancelRequested;
    private boolean releaseManager;

    private int statusCode;
    private String failureMessage;
    private boolean transportFailed;

    public NetworkTasks(LanravoContext context) {
        this.context = context;
    }

    public final void setPathSuffix(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    public final void setMethod(HttpMethod method) {
        this.method = method;
    }

    public final void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    /** A retryable request that cannot reach the server is queued until the network returns. */
    public final void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public final void setListener(NetworkCallback listener) {
        this.listener = listener;
    }

    public final void setTaskManager(NetworkTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public final void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public final void setResourceKey(NetworkTaskManager.RequestType resourceKey) {
        this.resourceKey = resourceKey;
    }

    public final void setData(Map<String, String> data) {
        this.data = data;
    }

    /** When set, the end of this request sends the next one the manager has queued. */
    public final void setReleaseManager(boolean releaseManager) {
        this.releaseManager = releaseManager;
    }

    public final boolean isCancelRequested() {
        return cancelRequested;
    }

    public final void cancelRequest() {
        cancelRequested = true;
        cancel(true);
    }

    /** A new task with the same request, listener and settings, ready to be executed. */
    public final NetworkTasks copy() {
        NetworkTasks copy = new NetworkTasks(context);
        copy.pathSuffix = pathSuffix;
        copy.method = method;
        copy.headers.putAll(headers);
        copy.retryable = retryable;
        copy.listener = listener;
        copy.taskManager = taskManager;
        copy.cacheEnabled = cacheEnabled;
        copy.resourceKey = resourceKey;
        copy.data = new HashMap<String, String>(data);
        copy.releaseManager = releaseManager;
        return copy;
    }

    @Override
    protected ServerResponse doInBackground(Void... params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported.
        }
        String query = form.toString();
        String cacheKey = resourceKey + "?" + query;
        if (cacheEnabled) {
            String stored = WebCacheStore.get(context.getContext(), cacheKey);
            if (stored != null) {
                try {
                    publishProgress(new ServerResponse(200, stored));
                } catch (JSONException e) {
                    // An unreadable stored reply is skipped.
                }
            }
        }
        if (isCancelled()) {
            return null;
        }

        LanravoConfig config = context.getConfig();
        String url = config.getHttpProtocol() + "://" + config.getHttpHost() + ":" + config.getHttpPort() + "/"
                + String.format("%s/%s/%s/%s", LanravoConfig.getApiPath(), LanravoConfig.getPlatformName(),
                        LanravoConfig.getSdkVersion(), pathSuffix);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    (method == HttpMethod.GET && query.length() > 0) ? url + "?" + query : url).openConnection();
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            statusCode = connection.getResponseCode();
            InputStream in = (statusCode >= 400) ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
            }
            String body = bytes.toString("UTF-8");
            String reason = connection.getResponseMessage();
            connection.disconnect();
            try {
                ServerResponse serverResponse = new ServerResponse(statusCode, body);
                if (cacheEnabled && serverResponse.success) {
                    WebCacheStore.put(context.getContext(), cacheKey, body);
                }
                return serverResponse;
            } catch (JSONException e) {
                failureMessage = reason;
            }
        } catch (IOException e) {
            transportFailed = true;
            failureMessage = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(ServerResponse... stored) {
        if (listener != null && !isCancelled()) {
            listener.onResult(stored[0]);
        }
    }

    @Override
    protected void onPostExecute(ServerResponse response) {
        if (taskManager != null) {
            taskManager.removePending(this);
        }
        if (response == null) {
            if (transportFailed && retryable && taskManager != null) {
                taskManager.enqueue(this);
            }
            if (listener != null) {
                listener.onFailure(statusCode, failureMessage);
            }
            if (releaseManager && !transportFailed && taskManager != null) {
                taskManager.dispatchNext();
            }
            return;
        }
        if (listener != null) {
            listener.onResponse(statusCode, response);
        }
        if (releaseManager && taskManager != null) {
            taskManager.dispatchNext();
        }
    }

    @Override
    protected void onCancelled(ServerResponse response) {
        if (taskManager != null) {
            taskManager.removePending(this);
        }
    }
}
