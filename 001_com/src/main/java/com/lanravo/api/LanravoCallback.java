/*
 * Base Retrofit callback that shows common error UI before handing the error to the subclass.
 * Subclasses implement the one-argument success and the LanravoError failure. Retrofit calls the
 * two-argument success, which drops the Response, and the RetrofitError failure, which inspects
 * the error first. The application context and fragment manager are captured from the activity at
 * construction.
 */
package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.util.LanravoPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Callback that handles common Retrofit errors in the UI before passing a LanravoError to the
 * subclass.
 */
public abstract class LanravoCallback<T> implements Callback<T> {
    private final Context applicationContext;
    private final FragmentManager fragmentManager;
    private final boolean showDefaultErrorDialog;
    private final boolean allowSignOn;
    /**
     * This HTTP status, combined with the error name PERMISSION_DENIED, shows the blocked-app
     * screen.
     */
    private final int LANRAVO_APP_BLOCK_HTTP_ERROR = 403;

    public LanravoCallback(FragmentActivity aActivity) {
        this(aActivity, true);
    }

    public LanravoCallback(FragmentActivity aActivity, boolean showDefaultErrorDialog) {
        this(aActivity, showDefaultErrorDialog, true);
    }

    /**
     * A null activity is accepted. Both UI fields then stay null and failure shows no UI at all.
     */
    public LanravoCallback(FragmentActivity aActivity, boolean showDefaultErrorDialog, boolean allowSignOn) {
        if (aActivity != null) {
            this.applicationContext = aActivity.getApplicationContext();
            this.fragmentManager = aActivity.getSupportFragmentManager();
        } else {
            this.applicationContext = null;
            this.fragmentManager = null;
        }
        this.showDefaultErrorDialog = showDefaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    public LanravoCallback(Context aApplicationContext, FragmentManager aFragmentManager, boolean showDefaultErrorDialog, boolean allowSignOn) {
        this.applicationContext = aApplicationContext;
        this.fragmentManager = aFragmentManager;
        this.showDefaultErrorDialog = showDefaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    public abstract void success(T t);

    public void success(T t, Response r) {
        success(t);
    }

    public abstract void failure(LanravoError e);

    /**
     * Shows at most one UI element, in priority order: the blocked-app fragment, the account
     * switch dialog, then the generic alert. The LanravoError failure runs afterwards in every
     * case.
     */
    public void failure(RetrofitError aError) {
        boolean showDialog = true;

        com.lanravo.model.Error err = GeneralAlertDialog.errorFromRetrofitError(aError);
        Response response = aError.getResponse();

        // No UI is shown when there is no fragment manager or it is destroyed, but the subclass
        // still receives the error below.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            final LanravoPreferences globalPrefs = LanravoPreferences.instance(applicationContext);

            if (response != null && err != null) {
                if (response.getStatus() == LANRAVO_APP_BLOCK_HTTP_ERROR && "PERMISSION_DENIED".equals(err.name)) {
                    fragmentManager.beginTransaction().add(new AppDisabledFragment(), "appDisabledFragment").commit();
                    showDialog = false;
                }
            }

            // When sign-on is allowed, a conversion error or a missing stored grant opens the
            // account switch dialog instead of the generic alert.
            if (showDialog && allowSignOn && (RetrofitError.Kind.CONVERSION.equals(aError.getKind()) || globalPrefs.getGrant() == null)) {
                final SwitchAccounts dialog = new SwitchAccounts();
                dialog.setExitOnCancel(true);
                fragmentManager.beginTransaction().add(dialog, "dialog").commit();
                showDialog = false;
            }

            if (showDialog && showDefaultErrorDialog) {
                GeneralAlertDialog.newInstance(aError).show(fragmentManager);
            }
        }

        // Reached on every path, whether or not a dialog was added.
        failure(new LanravoError(aError));
    }
}
