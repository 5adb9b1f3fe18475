/*
 * Asks the user to rate the app and offers three choices, each of which first records whether a
 * rate reminder stays on. "No thanks" and "remind me" then open HomeActivity. "Rate now" opens the
 * store link and falls back to a browser URL when no activity can handle the first one. onAttach
 * supplies the preferences the button listeners write to, and onCreateDialog supplies the package
 * name that launchPlayStore puts into both URLs.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoPreferences;

public class RateAppDialog extends DialogFragment
{

    public static final String RATE_APP_DIALOG_KEY = "rate_app_dialog";

    /**
     * Filled in onCreateDialog and inserted into the store and browser URL templates by
     * launchPlayStore.
     */
    private String mAppPackageName;
    private LanravoPreferences mPrefs;

    public static RateAppDialog newInstance()
    {
        return new RateAppDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Captured on attach because the button listeners run later and write to these
        // preferences.
        mPrefs = LanravoPreferences.instance(activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mAppPackageName = getActivity().getApplicationContext().getPackageName();
        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        // The app's visible label is passed as the format argument of the dialog title.
        String appName = (String) getActivity().getPackageManager().getApplicationLabel(applicationInfo);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.skz_rate_app_title, appName))
                .setMessage(R.string.skz_rate_app_prompt)
                .setNegativeButton(R.string.skz_rate_app_no_thanks, mNoThanksClickListener)
                .setNeutralButton(R.string.skz_rate_app_remind, mRemindMeClickListener)
                .setPositiveButton(R.string.skz_rate_app_now, mRateAppNowClickListener)
                .create();
    }

    private DialogInterface.OnClickListener mNoThanksClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // False turns the rate reminder off, while the remind-me button sets it true.
            mPrefs.setRateAppReminder(false);
            startHomeActivity();
        }
    };

    private DialogInterface.OnClickListener mRemindMeClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            mPrefs.setRateAppReminder(true);
            startHomeActivity();
        }
    };

    private DialogInterface.OnClickListener mRateAppNowClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // The reminder is turned off before either launch is tried.
            mPrefs.setRateAppReminder(false);
            try
            {
                // The store URL is tried first, and if no installed activity handles it the
                // browser URL resource is used instead.
                launchPlayStore(R.string.skz_app_play_store_url);
            }
            catch (ActivityNotFoundException e)
            {
                launchPlayStore(R.string.skz_app_browser_url);
            }
        }
    };

    private void launchPlayStore(int stringResource)
    {
        // The URL resource is a format string whose argument is the package name.
        String playStoreUrl = getResources().getString(stringResource, mAppPackageName);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
    }
    private void startHomeActivity() {
        // Skips the launch when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
        }
    }

}
