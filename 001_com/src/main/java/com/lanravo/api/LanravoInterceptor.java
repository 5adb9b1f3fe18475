/*
 * Adds the platform's authentication and device headers to outgoing HTTP requests, both as a
 * Retrofit 1 request interceptor and as an OkHttp interceptor that Creator hands out as one shared
 * instance. Device, game, locale and location values live in static fields written through
 * instance setters, while the auth token belongs to the instance behind synchronized accessors.
 * For hosts ending in .platform.example the OkHttp path re-sends requests with fresh headers: it
 * refreshes the token through ApiCommon on a 401, waits and retries after exceptions, and on a
 * stale-location 409 fetches a new location before sending once more. Other hosts pass through
 * untouched, and a request with an empty or placeholder host gets a synthetic failure response.
 */
package com.lanravo.api;

import android.os.Build;

import com.facebook.react.modules.network.NetworkInterceptorCreator;
import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.Timber;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RequestInterceptor;

public class LanravoInterceptor implements RequestInterceptor, Interceptor {

    /**
     * Caps for token-refresh rounds and for exception-driven attempts; the loop in intercept ends
     * as soon as either counter passes its cap.
     */
    private static final int MAX_API_ATTEMPTS = 2;
    private static final int MAX_SERVER_ATTEMPTS = 3;
    /**
     * Wait in milliseconds before retrying after an exception; the server can replace it with
     * X-Lanravo-Retry-After.
     */
    private static final int RETRY_DEFAULT = 1500;

    // instance value, each instance keeps its own
    private String mAuth;

    // class values so that updating applies to all instances
    private static String packageId;
    private static String gameId;
    private static String location;
    private static String deviceId;
    private static String fingerPrint;
    private static String MACAddress;
    private static String acceptLanguage;
    private static String serverURL;
    private static ApiCommon apiCommon;

    /**
     * A single permit, so at most one location update is started at a time while every thread that
     * saw a stale-location response waits for it.
     */
    private static Semaphore sLocationSemaphore = new Semaphore(1);

    public static class Creator implements NetworkInterceptorCreator {

        /**
         * Shared by every create() call, so the token and device values set on the returned
         * instance reach each client built with it.
         */
        private static LanravoInterceptor sLanravoInterceptor;

        // We create only one (Lanravo)Interceptor for all the SDK calls
        public Interceptor create() {
            if (sLanravoInterceptor == null) {
                sLanravoInterceptor = new LanravoInterceptor();
            }
            return sLanravoInterceptor;
        }
    }

    /**
     * Retrofit 1 path: addHeader appends, and the location header is skipped when location is null
     * or empty. Unlike the OkHttp path, no Content-Type is set and nothing is retried.
     */
    public void intercept(RequestFacade request) {

        request.addHeader("Authorization", mAuth);
        if (location != null && !"".equals(location)) {
            request.addHeader("X-Lanravo-Location", location);
        }

        // Grab the OTA update version every intercept
        LanravoPreferences prefGlobal = LanravoPreferences.instance();

        // Add the required Lanravo headers
        request.addHeader("X-Lanravo-Fingerprint", fingerPrint);
        request.addHeader("X-Lanravo-Ota-Version", prefGlobal.getOTAVersion());
        request.addHeader("X-Lanravo-Sdk-Version", "4.0.7.151");
        request.addHeader("X-Lanravo-Device-Id", deviceId);
        request.addHeader("X-Lanravo-Platform", "Android");
        request.addHeader("X-Lanravo-OS-Version", Build.VERSION.RELEASE);
        request.addHeader("X-Lanravo-Device", Build.MODEL);
        request.addHeader("X-Lanravo-Game",gameId);
        request.addHeader("X-Lanravo-Android-Package-Id",packageId);
        request.addHeader("Accept-Language",acceptLanguage);
    }

    /**
     * Returns the server's response or a synthetic code-0 response, or throws IOException once the
     * exception attempts run out.
     */
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = null;

        String requestHost = request.url().host();
        // An empty host and the literal strings null and undefined are rejected without touching
        // the network; the caller gets a code-0 response whose body carries the message instead of
        // an exception.
        if (request.url() == null || requestHost.equals("") || requestHost.equals("null") || requestHost.equals("undefined")) {
            ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Invalid request, please try again");
            response = new Response.Builder()
                    .code(0)
                    .protocol(Protocol.HTTP_1_1)
                    .message("LanravoInterceptor Failure")
                    .body(body)
                    .request(request)
                    .build();
            return response;
        }

        /*
            Authorization headers are not added to external requests:
            requests whose host doesn't end with our domain name are passed through unchanged.
         */
        if (!requestHost.endsWith(".platform.example")) {

            try {
                // Sent as is, once, with none of the platform headers; an IOException reaches the
                // caller unchanged.
                response = chain.proceed(request);
                Timber.d("REQUEST %s", request.url().toString());
                Timber.d("RESPONSE %d", response.code());
                if (response != null) {
                    return response;
                }
                ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again");
                response = new Response.Builder()
                        .code(0)
                        .message("LanravoInterceptor Failure")
                        .body(body)
                        .request(request)
                        .build();
                return response;
            } catch (IOException e) {
                throw e;
            }
        }

        // Both counters start at 1 and count the attempt about to be made.
        int server_attempts = 1;
        int api_attempts = 1;
        // Starts at 1500 ms and is replaced by the latest X-Lanravo-Retry-After value seen in any
        // response during this call.
        int retryDelayMs = RETRY_DEFAULT;

        // With every attempt throwing: attempt 1 fails, server_attempts becomes 2, wait; attempt 2
        // fails, 3, wait; attempt 3 fails, 4, and the catch throws. That is three sends and two
        // waits, 3000 ms at the default delay.
        while (server_attempts <= MAX_SERVER_ATTEMPTS && api_attempts <= MAX_API_ATTEMPTS) {
            try {

                // Make HTTP request
                Request newRequest = addLanravoHeaders(request);
                // Token in use for this send; comparing it after a 401 shows whether another
                // thread refreshed it meanwhile.
                String saveAuthToken = getAuthHeader();
                response = chain.proceed(newRequest);

                // Check request response
                if (response.headers() == null) {
                    break;
                }

                // Check retry-after header
                if (response.header("X-Lanravo-Retry-After") != null) {
                    // Taken as milliseconds, since it is passed to Thread.sleep; a non-numeric
                    // value throws NumberFormatException, which the catch below counts as a failed
                    // server attempt.
                    retryDelayMs = Integer.valueOf(response.header("X-Lanravo-Retry-After"));
                }

                // Check HTTP response code
                int code = response.code();
                if (code >= 200 && code < 300) {
                    break;
                } else if (response.code() == ApiCommon.SC_UNAUTHORIZED) {
                    // Only a thread whose token is still current refreshes; if the token changed
                    // since this send, the request is simply resent with the new one and no round
                    // is counted. Example: a first 401 refreshes, api_attempts becomes 2, the body
                    // is closed and the loop resends; a second 401 makes it 3 and the loop ends,
                    // returning that 401.
                    if (saveAuthToken.equals(getAuthHeader())) {
                        // If we haven't already updated the auth token, perform the token update
                        apiCommon.refreshToken();
                        api_attempts += 1;
                    }
                    if (api_attempts <= MAX_API_ATTEMPTS && response.body() != null) {
                        // Closed only when another send follows, so the response returned after
                        // the last round keeps a readable body.
                        response.body().close();
                    }
                    continue;
                } else if (response.code() == 403) {
                    // Forbidden requests are not retried
                    break;
                } else if (isStaleLocationResponse(response)) {
                    // 1 - JOIN_STALE_LOCATION
                    // 2 - JOIN_NO_LOCATION
                    // 3 - JOIN_NO_CASH_LOCATION

                    Timber.i("Received Stale Location Error");

                    LocationUtils locationUtils = new LocationUtils(HomeActivity.getHomeActivity());
                    // Only the thread that gets the permit starts updates; its runnable hands the
                    // permit back when the update completes.
                    if (sLocationSemaphore.tryAcquire()) {
                        locationUtils.startLocationUpdates(
                            new Runnable() {
                                @Override
                                public void run() {
                                    sLocationSemaphore.release();
                                }
                            }
                        );
                    }
                    // Blocks until the permit is free; for the thread that started the update that
                    // happens only when its runnable runs, so the location read next is the
                    // updated one.
                    sLocationSemaphore.acquireUninterruptibly();
                    // Written to the static field, so every later request on any instance carries
                    // the new location.
                    location = locationUtils.getLocation();
                    sLocationSemaphore.release();

                    Timber.i("Retry Location Header: %s", request.header("X-Lanravo-Location"));

                    // Perform request again, exit, to avoid using invalid location
                    request = addLanravoHeaders(request);
                    response = chain.proceed(request);
                    api_attempts += 1;
                    break;

                } else {
                    break;
                }

            } catch (Exception e) {

                Timber.e("Request failed", e);
                server_attempts += 1;

                // Wait to see if it's a temporary situation
                try {
                    // No wait follows the final attempt: the IOException below is thrown at once.
                    // An interrupt during the wait also ends in that IOException, which carries
                    // only the original exception's message.
                    if (server_attempts <= MAX_SERVER_ATTEMPTS) {
                        Thread.sleep(retryDelayMs);
                        continue;
                    }
                } catch (InterruptedException interruptedException) {
                    Timber.e("Interrupted Exception", interruptedException);
                }
                throw new IOException(e.getMessage());
            }
        }

        // Null only when the loop produced no response; the code-0 fallback below keeps callers
        // from receiving null.
        if (response != null) {
            return response;
        }
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again");
        response = new Response.Builder()
                .code(0)
                .protocol(Protocol.HTTP_1_1)
                .body(body)
                .message("LanravoInterceptor Failure")
                .request(request)
                .build();
        return response;
    }

    /**
     * Copies the request using header(), which replaces any existing value, so calling it again on
     * a retry refreshes values instead of adding duplicates. Content-Type is forced to
     * application/json. When location is null or empty the copy keeps whatever location header the
     * input already had.
     */
    private Request addLanravoHeaders(Request request) {

        LanravoPreferences prefGlobal = LanravoPreferences.instance();

        Request newRequest;

        if (location != null && !"".equals(location)) {
            newRequest = request.newBuilder()
                // Add all the headers
                .header("Authorization", mAuth)
                .header("X-Lanravo-Location", location)
                .header("X-Lanravo-Fingerprint", fingerPrint)
                .header("X-Lanravo-Sdk-Version", "4.0.7.151")
                .header("X-Lanravo-Ota-Version", prefGlobal.getOTAVersion())
                .header("X-Lanravo-Device-Id", deviceId)
                .header("X-Lanravo-Platform", "Android")
                .header("X-Lanravo-OS-Version", Build.VERSION.RELEASE)
                .header("X-Lanravo-Device", Build.MODEL)
                .header("Content-Type", "application/json")
                .header("X-Lanravo-Game",gameId)
                .header("X-Lanravo-Android-Package-Id",packageId)
                .header("Accept-Language",acceptLanguage)
                .build();
        }else{
            newRequest = request.newBuilder()
                // Add all the headers
                .header("Authorization", mAuth)
                .header("X-Lanravo-Fingerprint", fingerPrint)
                .header("X-Lanravo-Sdk-Version", "4.0.7.151")
                .header("X-Lanravo-Ota-Version", prefGlobal.getOTAVersion())
                .header("X-Lanravo-Device-Id", deviceId)
                .header("X-Lanravo-Platform", "Android")
                .header("X-Lanravo-OS-Version", Build.VERSION.RELEASE)
                .header("X-Lanravo-Device", Build.MODEL)
                .header("Content-Type", "application/json")
                .header("X-Lanravo-Game",gameId)
                .header("X-Lanravo-Android-Package-Id",packageId)
                .header("Accept-Language",acceptLanguage)
                .build();
        }

        return newRequest;
    }

    /**
     * True only for a 409 whose parsed error name is one of the three location codes; any other
     * 409, or one for which Error.fromResponse gives null, falls through and is returned as is.
     */
    private boolean isStaleLocationResponse(Response response) {

        if (response.code() != 409) {
            return false;
        }

        // 1 - JOIN_STALE_LOCATION
        // 2 - JOIN_NO_LOCATION
        // 3 - JOIN_NO_CASH_LOCATION

        com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);
        if (error == null) {
            return false;
        }

        if ("JOIN_STALE_LOCATION".equals(error.name)
            || "JOIN_NO_LOCATION".equals(error.name)
            || "JOIN_NO_CASH_LOCATION".equals(error.name)) {
            return true;
        }

        return false;
    }

    /**
     * Per instance; because Creator shares one instance, this one token serves every client that
     * uses it.
     */
    public synchronized void setAuthHeader(String aAuth) {
        mAuth = aAuth;
    }

    public synchronized String getAuthHeader() {
        return mAuth;
    }

    /**
     * Assigns the static field through this, so the value applies to every instance, including
     * ones created later; the other setters below work the same way.
     */
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    /**
     * Target of refreshToken after a 401, so it needs setting before a platform request can
     * receive one.
     */
    public void setApiCommon(ApiCommon apiCommon) {
        this.apiCommon = apiCommon;
    }
}
