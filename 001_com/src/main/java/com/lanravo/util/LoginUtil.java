/*
 * Signs a user in, fetches the user record, resets local data and preferences for that user, then
 * loads settings before handing control back through onFinish, or through onFailed with a toast at
 * any failing step. login starts the chain and passes getUserCallback to the user request. On
 * success that callback starts the check-in and the settings request side by side, and a shared
 * AtomicBoolean lets only one of them end the flow. Every caller of getInstance shares the
 * singleton's activity and progress dialog. The two static launch methods then restart the task at
 * HomeActivity with a boolean extra.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.react.LanravoModule;
import com.lanravo.tracking.TrackManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Singleton for sign-in. Each getInstance call hands it the caller's Activity, which is then used
 * for toasts, the progress dialog and the database helper.
 */
public class LoginUtil {
    private LanravoApi lanravoApi;
    private UserApi userApi;
    /**
     * Replaced whenever getInstance gets a different non-null Activity; callbacks still in flight
     * read this field when they run, so they use the latest activity.
     */
    private Activity activity;
    private ApiClient apiClient;
    private static LoginUtil mInstance;
    /**
     * Rebuilt together with activity in getInstance so the dialog belongs to the activity
     * currently held.
     */
    private ProgressDialog progress;
    private LanravoUserPreferences mPrefs;
    private LanravoPreferences prefGlobal;

    /**
     * apiClient, userApi, lanravoApi and both preference objects are created only here, from the
     * first activity passed; later getInstance calls swap only activity and progress.
     */
    private LoginUtil(final Activity activity) {
        this.activity = activity;
        apiClient = ApiClient.getInstance(activity);
        userApi = apiClient.user();
        lanravoApi = apiClient.api();
        progress = new ProgressDialog(this.activity);
        mPrefs = LanravoUserPreferences.instance(this.activity);
        prefGlobal = LanravoPreferences.instance(this.activity);
    }


    /**
     * The activity argument replaces the one held from an earlier call, and there is no
     * synchronization.
     */
    public static LoginUtil getInstance(Activity activity) {
        // After the first call, a null argument leaves the held activity and dialog unchanged.
        if (mInstance == null) {
            mInstance = new LoginUtil(activity);
        } else if (activity != null && mInstance.activity != activity) {
            mInstance.activity = activity;
            mInstance.progress = new ProgressDialog(activity);
        }
        return mInstance;
    }

    /**
     * Builds the dialog without showing it; the caller must call show(), and its only button just
     * dismisses it.
     */
    public static AlertDialog getAlertDialog(Activity a, String errorMessage) {
        return new AlertDialog.Builder(a)
                .setTitle("Error")
                .setMessage(errorMessage)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Sets up the progress dialog but never shows it. On a good login it fetches the user and then
     * runs getUserCallback. onFailed runs before the error toast.
     */
    public void login(final String userName, String password, final Runnable onFinish, final Runnable onFailed, final boolean mustLaunch) {
        progress.setMessage("Login in...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        final FragmentActivity usedActivity = activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
        apiClient.login(userName, password, new LanravoCallback(usedActivity, false, false) {
            @Override
            public void success(Object o) {
                // The local database is wiped only when a different user was stored before. The
                // same user logging in again keeps it here, though getUserCallback may still clear
                // it.
                if (mPrefs.getUser() != null && !mPrefs.getUser().getUsername().equals(userName)) {
                    LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(activity);
                    lanravoDBHelper.clearDBOnExists();
                }
                // The held activity serves as the context, so the database and preference calls in
                // getUserCallback go through it.
                userApi.getUser(getUserCallback(activity, onFinish, onFailed, mustLaunch));
            }

            @Override
            public void failure(LanravoError error) {
                onFailed.run();
                // Matches the exact message text; any other message, including another wording of
                // a 400, gets the short toast showing the raw message.
                if (error.getMessage().equals("400 Bad Request")) {
                    Toast.makeText(activity, "Please enter the correct user name/password", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Can be used apart from login. Its failure path runs when fetching the user fails, before
     * anything was cleared or stored.
     */
    public Callback<User> getUserCallback(final Context context, final Runnable onFinish, final Runnable onFailed, final boolean mustLaunch) {
        return new Callback<User>() {
            @Override
            public void success(final User user, Response response) {


                // The check-in runs in parallel with the rest. Only the first outcome to arrive
                // runs its callback, so either onFailed or onFinish runs, never both.
                final AtomicBoolean done = new AtomicBoolean(false);
                // Success here only logs and leaves done unset, so when check-in succeeds, the
                // settings request alone decides between onFinish and onFailed.
                userApi.userCheckin(user.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>( null) {
                    @Override
                    public void success(Response s) {
                        Timber.i("getUserCheckin success");
                    }

                    @Override
                    public void failure(LanravoError error) {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        progress.dismiss();
                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                        onFailed.run();
                    }
                });

                // In production the tracker is set up and an identity event with an empty id goes
                // out now; the event carrying the user's id follows after the user is stored.
                if (LanravoPreferences.instance(context).isProductionEnvironment()) {
                    TrackManager.initTracker(context.getApplicationContext());
                    TrackManager.sendIdentityLinkEvent("");
                }

                // Clears the database only when its file is already on disk.
                if (checkDatabase(context)) {
                    LanravoDBHelper.getInstance(context).clearDB();
                }

                LanravoPreferences.instance(context).clearPrefsExceptGrantInfo();
                LanravoModule.resetTutorialsForLogin(activity);

                // Runs before the settings request, so the user stays stored even if settings fail
                // later and onFailed runs.
                mPrefs.updateUser(user);
                mPrefs.setFirstLaunch(false);
                mPrefs.setHasSeenFTUE(true);

                if (LanravoPreferences.instance(context).isProductionEnvironment()) {
                    TrackManager.sendIdentityLinkEvent(user.getId());
                }

                lanravoApi.getSettings(new Callback<SettingCell[]>() {
                    @Override
                    public void success(SettingCell[] settingCells, Response response) {

                        // With mustLaunch false the settings response is dropped and only the
                        // completion check runs.
                        if (mustLaunch) {
                            prefGlobal.setViewedSSO();
                            prefGlobal.updateSettings(settingCells);
                        }
                        // Example: check-in fails first and sets done, then settings succeed;
                        // compareAndSet returns false, so onFinish is skipped.
                        if (done.compareAndSet(false, true)) {
                            onFinish.run();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        progress.dismiss();
                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                        onFailed.run();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                progress.dismiss();
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                onFailed.run();
            }
        };
    }

    /**
     * Resolves lanravo.db in the context's database directory and checks only that the file
     * exists.
     */
    private boolean checkDatabase(Context context) {
        File dbFile = context.getDatabasePath("lanravo.db");
        return dbFile.exists();
    }

    /**
     * finishAffinity closes the activities in this task before HomeActivity starts with
     * USER_DID_LOGIN set.
     */
    public static void launchHomeAfterSignInNoFtue(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("USER_DID_LOGIN", true);
        activity.finishAffinity();
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }


    /**
     * Same restart as launchHomeAfterSignInNoFtue, but it sends LAUNCH_SSO and uses setFlags,
     * which replaces the intent's flags instead of adding to them.
     */
    public static void launchSSOAfterSignIn(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("LAUNCH_SSO", true);
        activity.finishAffinity();
        activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
