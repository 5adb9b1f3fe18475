/*
 * Builds the Retrofit endpoints for one server and keeps their auth headers current. ApiSetup must
 * run first. It creates two interceptors, one sending Basic auth to the OAuth endpoints and one
 * sending the Bearer token to all other endpoints, and then creates the typed APIs. Login and
 * token refresh both go through OAuthUpdateCallback, which either stores the new grant and
 * rewrites the Bearer header or clears the grant on a 400 or 401. refreshToken lets only one
 * thread at a time call the token endpoint and makes any other callers wait for it to finish.
 */
package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;

import com.lanravo.Lanravo;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.RandomHelper;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class ApiCommon {
    private LanravoUserPreferences mPrefs = null;
    private LanravoDBHelper mData = null;
    private RestAdapter mRestAdapter = null;
    private UserApi mUserApi = null;
    private PaymentApi mPaymentApi = null;
    private OAuthApi mOAuthApi = null;
    private LanravoApi mLanravoApi = null;
    private LocationUtils locationUtils = null;
    private LanravoPreferences prefGlobal = null;
    private boolean didReceiveLocationUpdates = false;
    private LanravoInterceptor mOAuthIntercepter;
    private LanravoInterceptor mLanravoInterceptor;

    /**
     * Format strings for the Authorization header, where %s is the access token or the Base64
     * credentials.
     */
    public final static String BEARER = "Bearer %s";
    public final static String BASIC = "Basic %s";
    public final static int SC_BAD_REQUEST = 400;
    public final static int SC_UNAUTHORIZED = 401;
    /**
     * Has a single permit: the first caller of refreshToken takes it and does the refresh, and
     * later callers block on it until that refresh ends. Being an instance field, the user and
     * payment clients each have their own.
     */
    private final java.util.concurrent.Semaphore sRefreshTokenLock = new java.util.concurrent.Semaphore(1);
    private AccountAuthController mAuthController = null;


    // type 0 sets up the user API, any other value the payment API
    void ApiSetup(int type, Context context) {
        // The interceptors are created only on the first ApiSetup, so a later call from
        // refreshServerUrl reuses the same objects and only overwrites the headers it sets again.
        if (mOAuthIntercepter == null && mLanravoInterceptor == null) {
            mOAuthIntercepter = new LanravoInterceptor();
            mLanravoInterceptor = (LanravoInterceptor) new LanravoInterceptor.Creator().create();
        }

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setConverter(new GsonConverter(Lanravo.GSON))
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String message) {
                        Timber.d(message);
                    }
                });

        // These helpers are reassigned on every ApiSetup, so a later call replaces them with ones
        // built from the new context.
        prefGlobal = LanravoPreferences.instance(context);
        mPrefs = LanravoUserPreferences.instance(context);
        mData = LanravoDBHelper.getInstance(context);
        locationUtils = new LocationUtils(context);
        DeviceUtils deviceUtils = new DeviceUtils(context);

        // Type 0 hands the builder to the user-server setup and any other value to the
        // transactions setup. The same builder then produces both adapters below.
        if (type == 0) {
            LanravoClient.setup(builder, prefGlobal, context);
        } else {
            LanravoClient.setupTransactions(builder, prefGlobal, context);
        }

        // Basic credentials are the game id, a colon and an empty password. For example, game id
        // 42 gives "42:", which encodes to "NDI6" and the header "Basic NDI6".
        String credentials = prefGlobal.getGameId() + ":";
        String basicAuthToken = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        mOAuthIntercepter.setAuthHeader(String.format(BASIC, basicAuthToken));
        mOAuthIntercepter.setGameId(prefGlobal.getGameId());
        if (locationUtils != null) {
            mOAuthIntercepter.setLocation(locationUtils.getLocation());
        }
        mOAuthIntercepter.setDeviceId(deviceUtils.getDeviceId());
        mOAuthIntercepter.setFingerPrint(Fingerprint.fingerprint(context));
        mOAuthIntercepter.setMACAddress(deviceUtils.getMACAddress());
        mOAuthIntercepter.setAcceptLanguage(mPrefs.getAcceptLanguage());

        // The OAuth adapter is built before setClientRetry and the main interceptor are applied to
        // the builder. As a result, token, create-user and reset-password calls carry only the
        // Basic header and none of the retry setup.
        builder.setRequestInterceptor(mOAuthIntercepter);
        mOAuthApi = builder.build().create(OAuthApi.class);

        LanravoClient.setClientRetry(builder, this, prefGlobal);
        builder.setRequestInterceptor(mLanravoInterceptor);
        mRestAdapter = builder.build();
        mLanravoApi = LanravoClient.getApiInstance(mRestAdapter);
        // Each instance sets only one of mUserApi and mPaymentApi, so the other getter returns
        // null.
        if (type == 0) {
            mUserApi = LanravoClient.getUserApiInstance(mRestAdapter);
        } else {
            mPaymentApi = LanravoClient.getPaymentApiInstance(mRestAdapter);
        }

        mLanravoInterceptor.setDeviceId(deviceUtils.getDeviceId());
        mLanravoInterceptor.setFingerPrint(Fingerprint.fingerprint(context));
        mLanravoInterceptor.setAcceptLanguage(mPrefs.getAcceptLanguage());
        mLanravoInterceptor.setMACAddress(deviceUtils.getMACAddress());
        // The main interceptor keeps a reference back to this object.
        mLanravoInterceptor.setApiCommon(this);
        mLanravoInterceptor.setPackageId(context.getPackageName());

        mAuthController = AccountAuthController.getInstance(context);
    }

    /**
     * Changes only the main adapter; the OAuth adapter keeps the log level it was built with.
     */
    public void setLogLevel(RestAdapter.LogLevel aLevel) {
        mRestAdapter.setLogLevel(aLevel);
    }

    protected void initPref() {
        mPrefs.initLanravoPref();
    }

    /**
     * Runs only once ApiSetup has loaded preferences. A logged-in user gets the stored access
     * token as the Bearer header. Otherwise a stored refresh token triggers a refresh that blocks
     * the caller until it ends.
     */
    public void checkAuth() {
        if (mPrefs != null) {
            if (isLoggedIn()) {
                setAuthToken();
            } else if (hasRefreshToken()) {
                refreshToken();
            }
        }
    }

    public boolean didReceiveLocationUpdate() {
        return didReceiveLocationUpdates;
    }

    public void setDidReceiveLocationUpdate(boolean didReceive) {
        didReceiveLocationUpdates = didReceive;
    }

    /**
     * The callback only ever sets the flag to true; it goes back to false only through
     * setDidReceiveLocationUpdate.
     */
    public void restartLocationUpdates() {
        locationUtils.startLocationUpdates(new Runnable() {
            @Override
            public void run() {
                setDidReceiveLocationUpdate(true);
            }
        });
    }

    /**
     * Called on every getInstance, so a game id changed in preferences reaches the Bearer-side
     * interceptor.
     */
    void refreshHeaders() {
        mLanravoInterceptor.setGameId(prefGlobal.getGameId());
    }

    /**
     * Returns an empty string while ApiSetup has not yet created the location helper.
     */
    String getLocation() {
        if ( locationUtils != null ) {
            return locationUtils.getLocation();
        }
        else {
            return "";
        }
    }

    void refreshOAuthHeaders() {
        mOAuthIntercepter.setGameId(prefGlobal.getGameId());
        if ( locationUtils != null ) {
        }
    }

    /**
     * Rebuilds the same Basic header as ApiSetup from the current game id, for example "42:" gives
     * "Basic NDI6".
     */
    void setBasicAuthToken() {
        String credentials = prefGlobal.getGameId() + ":";
        String basicAuthToken = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        mOAuthIntercepter.setAuthHeader(String.format(BASIC, basicAuthToken));
    }

    void setAuthToken() {
        mLanravoInterceptor.setAuthHeader(createAuthHeader());
    }

    String getAuthHeader() {
        return mLanravoInterceptor.getAuthHeader();
    }

    /**
     * Reads the stored grant on each call, so access token abc gives "Bearer abc".
     */
    public String createAuthHeader() {
        OAuthApi.Grant grant = prefGlobal.getGrant();
        return String.format(BEARER, grant.accessToken);
    }

    /**
     * Registers a new account with a random temporary password under Basic auth. On success it
     * saves the user and password, adds a device account and then logs in with those credentials.
     * The caller's callback therefore receives the login result, not the created user.
     */
    public void createUserAndLogIn(final LanravoCallback callback, final FragmentActivity activity) {
        setBasicAuthToken();
        final UserApi.UserPatch data = new UserApi.UserPatch();
        data.password = RandomHelper.generateTempPassword();
        mOAuthApi.createUser(data, new LanravoCallback<User>(activity) {
            @Override
            public void success(User user) {
                mPrefs.updateUser(user);
                mPrefs.setGeneratedPassword(data.password);
                mAuthController.addAccount(user, data.password);
                login(user.getUsername(), data.password, callback);
            }

            @Override
            public void failure(LanravoError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Password grant with scope sdk. OAuthUpdateCallback stores the returned grant and then passes
     * the raw Response, not the grant, to callback.success.
     */
    public void login(String username, String password, LanravoCallback callback) {
        final Map<String, String> map = new HashMap<>();
        map.put("grant_type", "password");
        map.put("username", username);
        map.put("password", password);
        map.put("scope", "sdk");
        oauth().token(map, new OAuthUpdateCallback(this, callback));
    }

    /**
     * The refresh runs on a new thread, but the caller joins it, so every path returns only after
     * the refresh has finished.
     */
    public void refreshToken() {
        if (sRefreshTokenLock.tryAcquire()) {//if cant acquire the lock, will go to else block below
            final ApiCommon apiClient = this;
            final OAuthApi.Grant grant = prefGlobal.getGrant();
            if (grant == null) {//if tokens have been cleared since the lock has been acquired
                sRefreshTokenLock.release();
                return;
            }

            final Map<String, String> map = new HashMap<>();
            map.put("grant_type", "refresh_token");
            map.put("refresh_token", grant.refreshToken);
            map.put("scope", "sdk");

            // Uses the blocking token overload and routes the result through OAuthUpdateCallback
            // without an outer callback, so only the stored grant and the Bearer header change.
            Thread runner = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OAuthApi.Grant grant = oauth().token(map);
                        new OAuthUpdateCallback(apiClient).success(grant, null);
                    }
                    catch (Exception tokenRefreshFailureException) {
                        // Only a RetrofitError reaches the failure path, where a 400 or 401 clears
                        // the stored grant. Any other exception ends the refresh with the grant
                        // unchanged.
                        if (tokenRefreshFailureException instanceof RetrofitError) {
                            RetrofitError err = (RetrofitError) tokenRefreshFailureException;
                            new OAuthUpdateCallback(apiClient).failure(err);
                        }
                    }
                }
            });

            runner.start();
            try {
                runner.join();//not return until grant or error returned

            } catch (InterruptedException e) {
                Timber.e("Could not refresh token", e);
            } finally {
                // Released in finally so that waiting threads are woken even when the join is
                // interrupted.
                sRefreshTokenLock.release();
            }
        }
        else {
            //If another thread has acquired the sRefreshTokenLock, we need to wait for them to finish
            // Threads after the first will block here until the lock is released by the first thread
            sRefreshTokenLock.acquireUninterruptibly();
            // Released at once: the waiting thread only needed the first refresh to finish and
            // does not refresh again itself.
            sRefreshTokenLock.release();
        }
    }

    public boolean isLoggedIn() {
        return mPrefs.isLoggedIn();
    }

    /**
     * False when no grant is stored or the grant has no refresh token.
     */
    public boolean hasRefreshToken() {
        OAuthApi.Grant grant = prefGlobal.getGrant();
        return grant != null && grant.refreshToken != null;
    }


    public void updateUserMatches() {
        updateUserMatches(null);
    }

    public void updateUserMatches(CompletionCallback callback) {
        updateUserMatches(null, null, callback);
    }

    public void updateUserMatches(Context applicationContext, FragmentManager curFragmentManager,
                                  final CompletionCallback callback){

    }

    /**
     * Removes the match from the local database only, with no server call.
     */
    public void deleteMatch(String match_id){
        mData.deleteMatch(match_id);
    }

    public UserApi user() {
        return mUserApi;
    }

    public PaymentApi payment() {
        return mPaymentApi;
    }

    public OAuthApi oauth() {
        return mOAuthApi;
    }

    public LanravoApi api() {
        return mLanravoApi;
    }

    public static class CompletionCallback{
        public void complete(){}
        public void error(Exception exception){}
    }

    /**
     * Shared by login, which passes a caller callback, and refreshToken, which does not, so the
     * callback is checked for null before use.
     */
    private class OAuthUpdateCallback implements Callback<OAuthApi.Grant> {
        private ApiCommon client;
        private LanravoCallback callback;

        public OAuthUpdateCallback(ApiCommon client) {
            this.client = client;
        }

        public OAuthUpdateCallback(ApiCommon client, LanravoCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public void success(OAuthApi.Grant grant, Response resp) {
            // Stores the grant with the current time in milliseconds, then points the Bearer
            // header at the new access token.
            client.prefGlobal.updateGrant(grant, System.currentTimeMillis());
            client.setAuthToken();
            if (callback != null) callback.success(resp);
        }

        @Override
        public void failure(RetrofitError error) {
            // Only HTTP 400 or 401 clears the grant. Errors with no response, and any other
            // status, leave it stored.
            if (error.getResponse() != null && (error.getResponse().getStatus() == SC_UNAUTHORIZED ||
                    error.getResponse().getStatus() == SC_BAD_REQUEST)) {
                // Uses the enclosing instance's preferences. Both current callers pass that same
                // instance as client.
                ApiCommon.this.prefGlobal.clearGrant();
            }
            if (callback != null) callback.failure(error);
        }
    }
}
