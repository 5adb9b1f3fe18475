/*
 * Creates or logs in the user, then loads game settings and MoPub ad units before replacing itself
 * with the FTUE screen. onCreateView starts createUserAndLogIn unless the arguments say the user
 * already exists, in which case it goes straight to FTUE. On success the completion callback
 * clears the database and starts both fetches at once. The shared proceedCounter starts at 2 and
 * each success takes one off, so FTUE loads only after both fetches succeed, either at once if the
 * fragment is resumed or later from onResume. A failure opens an error dialog whose retry button
 * repeats the request that failed.
 */
package com.lanravo.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.SettingCell;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.ReactStyleManagerModule;
import com.lanravo.util.LanravoPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class WelcomeFragment extends BaseLanravoFragment {
    public static final String IS_USER_CREATED = "IS_USER_CREATED";
    /**
     * Id of the container this fragment was inflated into; loadFTUE puts FTUEFragment into the
     * same container.
     */
    public int mContainerId = View.NO_ID;
    private LanravoApi mLanravoApi;
    /**
     * Counts the fetches still outstanding, and only successes lower it, so a retried fetch still
     * counts once. For example, settings succeed (2 to 1), MoPub fails, the dialog retry succeeds
     * (1 to 0), and FTUE loads.
     */
    private int proceedCounter = 2;
    private FragmentActivity mActivity;
    private LanravoPreferences prefGlobal;
    private boolean userCreated = false;

    /**
     * Creates the fragment, passing whether the user has already been created.
     */
    public static WelcomeFragment newInstance(boolean isUserCreated) {
        final Bundle args = new Bundle();
        args.putBoolean(IS_USER_CREATED, isUserCreated);
        final WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private final Callback<SettingCell[]> mSettingCallback = new Callback<SettingCell[]>() {
        @Override
        public void success(final SettingCell[] settingCells, final Response response) {
            // Settings are stored before the counter check so that they are already in preferences
            // when FTUE starts.
            prefGlobal.updateSettings(settingCells);
            if (--proceedCounter <= 0 && isResumed()) {
                loadFTUE(); // There are two callbacks hitting this method (one for getSettings, other for getMopubUnits)
            }
        }

        @Override
        public void failure(final RetrofitError error) {
            showErrorDialog("Error getting Game Settings", null);
        }
    };

    private final LanravoCallback<MoPubAdUnits[]> mMopubCallback = new LanravoCallback<MoPubAdUnits[]>(mActivity) {
        @Override
        public void success(final MoPubAdUnits[] units) {
            prefGlobal.updateMopubAdUnits(units);
            if (--proceedCounter <= 0 && isResumed()) {
                loadFTUE(); // There are two callbacks hitting this method (one for getSettings, other for getMopubUnits)
            }
        }

        @Override
        public void failure(final LanravoError error) {
            showErrorDialog("Error getting MoPub settings", null);
        }
    };


    /**
     * A new callback is built for each call and keeps the activity passed in at that time; on
     * success it runs the two fetches, and those are what lower proceedCounter.
     */
    private LanravoCallback getCompletionCallback(final FragmentActivity activity) {
        return new LanravoCallback(activity) {
            @Override
            public void success(final Object o) {
                // Skips the database clear and both fetches when the activity is gone or
                // finishing, and then FTUE never loads from this attempt.
                if (activity != null && !activity.isFinishing()) {
                    final LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(activity);
                    lanravoDBHelper.clearDBOnExists();
                    // After login/create-user fetch settings
                    mLanravoApi.getSettings(mSettingCallback);
                    // Fetch mopub units.
                    mLanravoApi.getMoPubUnits(mMopubCallback);
                }
            }

            @Override
            public void failure(final LanravoError error) {
                error.printStackTrace();
                // Only RetrofitError failures get a dialog; other LanravoError failures are printed
                // and nothing else happens.
                if (error instanceof RetrofitError) {
                    showErrorDialog("", error);
                }
            }
        };
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the first activity seen; the API client and the preferences are both taken from it
        // here, before any callback can use them.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        mLanravoApi = ApiClient.getInstance(mActivity).api();
        prefGlobal = LanravoPreferences.instance(getActivity());

        if (getArguments() != null) {
            // Missing arguments leave userCreated false, so the user is created as on a first run.
            userCreated = getArguments().getBoolean(IS_USER_CREATED, false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View result = inflater.inflate(R.layout.welcome_fragment, container, false);
        // container is read without a null check, so this fragment has to be added into a
        // container view.
        mContainerId = container.getId();

        setupBackgroundByGradient(result);
        // create user, then fetch settings

        if (!userCreated) {
            ApiClient client = ApiClient.getInstance(mActivity);
            client.createUserAndLogIn(getCompletionCallback(mActivity), mActivity);
        } else {
            // An existing user skips both fetches, so proceedCounter stays at 2 and onResume never
            // triggers a second load.
            loadFTUE();
        }
        return result;

    }


    private boolean setupBackgroundByGradient(View view) {
        try {
            // Any exception from the style lookup or from building the drawable is caught below
            // and printed, and false is returned; the view then keeps the background set by the
            // layout.
            int[] gradients = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient", getContext());
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
            view.setBackgroundDrawable(gd);
            System.out.println("Succesfully setup layout by gradient");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a completion that arrived while paused: the callbacks count it but load only while
        // resumed.
        if (proceedCounter <= 0) {
            loadFTUE();
        }
    }

    private void loadFTUE() {
        // Callbacks may arrive off the main thread. runOnUiThread runs the block at once when
        // already on the main thread and posts it otherwise, so the transaction is always
        // committed on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushRegistrationService.register(getActivity());
                // Replaces this fragment in mContainerId and adds the step to the back stack under
                // "welcome", so Back returns to this screen.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(mContainerId,
                                new FTUEFragment(),
                                "SKZ_FTUE_FRAGMENT")
                        .addToBackStack("welcome")
                        .commit();
            }
        });
    }

    private void showErrorDialog(final String errorMessage, LanravoError error) {

        // The positive button retries the request that failed
        final GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.
                NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(final DialogFragment dialog) {
                // The message text passed in decides what to retry, so these strings must exactly
                // match the ones the callbacks pass to showErrorDialog.
                if (errorMessage.equals("Error getting MoPub settings")) {
                    dialog.dismiss();
                    // Fetch mopub units
                    mLanravoApi.getMoPubUnits(mMopubCallback);
                } else if (errorMessage.equals("Error getting Game Settings")) {
                    dialog.dismiss();
                    // After login/create-user fetch settings
                    mLanravoApi.getSettings(mSettingCallback);
                } else {

                    // Retry after no connectivity, an HTTP or a conversion error
                    if (error instanceof RetrofitError) {
                        RetrofitError rfe = (RetrofitError) error;
                        RetrofitError.Kind kind = rfe.getKind();
                        // Network, HTTP and conversion failures all dismiss and retry.
                        if (kind != RetrofitError.Kind.UNEXPECTED) {
                            dialog.dismiss();
                            // If the user was already created, a retry only dismisses the dialog.
                            if (!userCreated) {
                                ApiClient.getInstance(mActivity).createUserAndLogIn(getCompletionCallback(mActivity), mActivity);
                            }

                        }
                    }
                }
            }

            @Override
            public void onDialogNegativeClick(final DialogFragment dialog) {
                dialog.dismiss();
            }
        };

        final GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(
                null, GeneralAlertDialogType.HTTP_CONNECTION_ERROR, listener);
        // Called on the class rather than on this dialog instance, and before show.
        GeneralAlertDialog.setShowCancelButton(false);
        // The dialog is created with a null title and the HTTP connection error type; only the
        // listener decides what the button does.
        dialog.show(mActivity.getSupportFragmentManager());
    }

}
