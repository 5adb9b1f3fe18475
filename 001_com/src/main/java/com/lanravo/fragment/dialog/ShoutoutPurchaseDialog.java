/*
 * Asks the user to confirm buying a shoutout passed in through the arguments, showing its text in
 * the title and its price in the message. onAttach prepares the user API, the signed-in user and,
 * when the target fragment implements ShoutoutListener, the listener. Tapping the purchase button
 * sends a purchase request for the user and shoutout ids, and a successful response is handed to
 * that listener. Cancel only closes the dialog.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.Shoutout;
import com.lanravo.model.User;
import com.lanravo.shoutout.ShoutoutListener;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.LanravoError;

public class ShoutoutPurchaseDialog extends DialogFragment
{

    public static final String SHOUTOUT_PURCHASE_DIALOG_KEY = "shoutout_purchase_dialog";
    private static final String ARG_SHOUTOUT = ".shoutout";

    private User mUser;
    private UserApi mUserApi;
    /**
     * Set only when the target fragment implements ShoutoutListener, so callers need
     * setTargetFragment before showing the dialog to receive results.
     */
    private ShoutoutListener mListener;
    private Shoutout mShoutout;

    public static ShoutoutPurchaseDialog newInstance(Shoutout shoutout)
    {
        ShoutoutPurchaseDialog fragment = new ShoutoutPurchaseDialog();
        Bundle args = new Bundle();
        // The shoutout is put into the bundle after setArguments, which still works because the
        // fragment keeps this same Bundle object.
        fragment.setArguments(args);
        args.putParcelable(ARG_SHOUTOUT, shoutout);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mUserApi = ApiClient.getInstance(activity).user();
        // The user is read once on attach, and its id identifies the buyer in the purchase
        // request.
        mUser = LanravoUserPreferences.instance(activity).getUser();
        if (getTargetFragment() instanceof ShoutoutListener)
        {
            mListener = (ShoutoutListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mShoutout = getArguments().getParcelable(ARG_SHOUTOUT);

        String title = getString(R.string.skz_shoutout_purchase_title, mShoutout.getText());
        String message = getString(R.string.skz_shoutout_purchase_prompt, mShoutout.getPrice());

        // The cancel button has no listener, so tapping it just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.skz_sign_in_forgot_cancel, null)
                .setPositiveButton(R.string.skz_shoutout_purchase, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Each tap sends a new request with a fresh buy body from
                        // Shoutout.createBuyShoutOut and a new callback.
                        mUserApi.purchaseShoutout(mUser.getId(), mShoutout.getId(), Shoutout.createBuyShoutOut(), getPurchaseCallback());
                    }
                })
                .create();
    }

    private Callback<Shoutout> getPurchaseCallback()
    {
        return new LanravoCallback<Shoutout>(getActivity())
        {

            @Override
            public void success(Shoutout shoutout)
            {
                // Without a listener the purchased shoutout returned by the server is dropped.
                if (mListener != null)
                {
                    mListener.onShoutoutPurchase(shoutout);
                }
            }

            // Failures are deliberately left to LanravoCallback; this override adds no handling of
            // its own.
            @Override
            public void failure(LanravoError error)
            {

            }
        };
    }
}
