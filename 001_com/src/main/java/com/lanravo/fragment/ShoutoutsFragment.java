/*
 * Shows the signed-in user's profile header (username, avatar, join date, current taunt) above a
 * list of shoutouts, and lets the user activate an owned shoutout or buy a new one. When the
 * activity is created, it sends the profile request and the shoutout-list request at once. Each
 * request has its own in-flight flag, and the progress modal is hidden by whichever callback
 * finishes second. A click on a shoutout is routed by network state, ownership and Z balance. A
 * completed purchase reloads the list and replaces mUser with a freshly fetched user, so later
 * balance checks see the new balance.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ShoutoutPurchaseDialog;
import com.lanravo.model.Device;
import com.lanravo.model.Shoutout;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.shoutout.ShoutoutAdapter;
import com.lanravo.shoutout.ShoutoutDividerItem;
import com.lanravo.shoutout.ShoutoutItem;
import com.lanravo.shoutout.ShoutoutListener;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.AdapterItem;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class ShoutoutsFragment extends RecyclerViewFragment implements ShoutoutListener {

    /**
     * Read from preferences in onAttach and replaced after a purchase; its Z balance decides
     * whether a click opens the purchase dialog or the not-enough-Z alert.
     */
    private User mUser;
    private UserApi mUserApi;
    private UserProfile mProfile;
    /**
     * Assigned in initProfile; later set to the activated or purchased shoutout's text.
     */
    private TextView mTaunt;
    private View mRootView;
    /**
     * True while the shoutout-list request is in flight; callbacks read it to decide whether the
     * progress modal may be hidden yet.
     */
    private boolean mRequestingShoutouts;
    /**
     * True while the profile request is in flight; it is cleared on both success and failure, so
     * the shoutout callbacks never wait on it forever.
     */
    private boolean mRequestingProfile;

    public static ShoutoutsFragment newInstance() {
        return new ShoutoutsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here, before onActivityCreated uses mUser and mUserApi to send the first requests.
        mUser = LanravoUserPreferences.instance(activity).getUser();
        mUserApi = ApiClient.getInstance(activity).user();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_shoutouts, container, false);

        ImageView bg = byId(mRootView, R.id.skz_shoutouts_bg);
        Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);

        setRecyclerView(byId(mRootView, R.id.shoutout_list));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // On recreation the adapter is rebuilt from saved state, so the first shoutout response
        // then takes the swap branch in getShoutoutsCallback. On a fresh start no adapter exists
        // until that response arrives.
        if (savedInstanceState != null) {
            setAdapter(new ShoutoutAdapter(getActivity(), savedInstanceState, this));
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each flag is raised before its request is sent, so it is already true whenever the other
        // request's callback checks it.
        mRequestingProfile = true;
        mUserApi.getUserProfile(mUser.getId(), mProfileCallback);
        mRequestingShoutouts = true;
        mUserApi.getShoutouts(mUser.getId(), getShoutoutsCallback());
        showProgressModal();
    }

    private void initProfile() {
        // An answer that lands after the player left the screen has nothing to show.
        if (!isAdded()) {
            return;
        }
        TextView username = byId(mRootView, R.id.skz_shoutout_username);
        username.setText(mProfile.getUsername());

        ImageView avatar = byId(mRootView, R.id.skz_shoutout_avatar);
        Picasso.with(getActivity()).load(mProfile.getAvatarUrl()).into(avatar);

        TextView joined = byId(mRootView, R.id.skz_shoutout_joined);
        // Month and day are not zero-padded and the year has two digits, in the device's default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("M/d/yy", Locale.getDefault());
        joined.setText(getString(R.string.skz_profile_joined, format.format(mProfile.getJoinedDate())));

        mTaunt = byId(mRootView, R.id.skz_shoutout_taunt_text);
        mTaunt.setText(mProfile.getShoutout());
    }

    private void initCollectedShoutouts(Shoutout[] shoutouts) {
        if (!isAdded()) {
            return;
        }
        // Counts only the leading run of owned shoutouts, because the loop stops at the first
        // unowned one. For owned, owned, unowned, owned, the count is 2 and the total is 4.
        int collectedShoutouts = 0;
        for (Shoutout s : shoutouts) {
            if (s.isOwned()) {
                collectedShoutouts++;
            } else {
                break;
            }
        }
        TextView collected = byId(mRootView, R.id.skz_shoutout_collected);
        // The format string receives the counted value and the full array length.
        String collectedCount = getString(R.string.skz_shoutout_collected, collectedShoutouts, shoutouts.length);
        collected.setText(collectedCount);
    }

    private Callback<UserProfile> mProfileCallback = new Callback<UserProfile>() {
        @Override
        public void success(UserProfile userProfile, Response response) {
            mRequestingProfile = false;
            mProfile = userProfile;
            initProfile();
            // Hides the modal only if the shoutout list has already come back; otherwise that
            // callback hides it.
            if (!mRequestingShoutouts) {
                hideProgressModal();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure mRequestingProfile is cleared too, so whichever callback finishes last
            // hides the modal.
            mRequestingProfile = false;
            if (!mRequestingShoutouts) {
                hideProgressModal();
            }
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true);
            dialog.show(getFragmentManager());
        }
    };

    /**
     * Builds a new callback on each call and captures the activity current at that moment, so a
     * reload after a purchase gets its own callback.
     */
    private Callback<Shoutout[]> getShoutoutsCallback() {
        final FragmentActivity activity = getActivity();

        return new LanravoCallback<Shoutout[]>(activity) {
            @Override
            public void success(Shoutout[] shoutouts) {
                mRequestingShoutouts = false;
                initCollectedShoutouts(shoutouts);

                // Puts a divider between neighbouring shoutouts, so n shoutouts give 2n-1 items
                // and an empty array gives an empty list.
                List<AdapterItem> items = new ArrayList<>();
                for (int i = 0; i < shoutouts.length; i++) {
                    if (i > 0) {
                        //Add divider
                        items.add(new ShoutoutDividerItem());
                    }
                    items.add(new ShoutoutItem(shoutouts[i]));
                }

                // On the first load, the modal waits for the profile request. On a reload or after
                // restored state, the adapter is swapped and the modal is hidden at once, whatever
                // the profile flag says.
                if (getAdapter() == null) {
                    setAdapter(new ShoutoutAdapter(activity, items, ShoutoutsFragment.this));
                    if (!mRequestingProfile) {
                        hideProgressModal();
                    }
                } else {
                    swapAdapter(new ShoutoutAdapter(activity, items, ShoutoutsFragment.this));
                    hideProgressModal();
                }
            }

            @Override
            public void failure(LanravoError error) {
                // The flag is cleared here too, so a pending profile callback can still hide the
                // modal.
                mRequestingShoutouts = false;
                if (!mRequestingProfile) {
                    hideProgressModal();
                }
            }
        };
    }

    /**
     * Used when an owned shoutout is activated; on success the header taunt shows the returned
     * shoutout's text, and failures leave the screen unchanged.
     */
    private Callback<Shoutout> getUpdateUserShoutoutCallback() {
        return new LanravoCallback<Shoutout>(getActivity()) {
            @Override
            public void success(Shoutout shoutout) {
                mTaunt.setText(shoutout.getText());
            }

            @Override
            public void failure(LanravoError error) {
            }
        };
    }

    @Override
    public void onShoutoutClicked(final Shoutout aShoutout) {
        if (Device.getNetworkConnectionState(getActivity().getApplicationContext())) {
            if (aShoutout.isOwned()) {
                mUserApi.updateUserShoutout(mUser.getId(), aShoutout.getId(), Shoutout.createActivateShoutOut(), getUpdateUserShoutoutCallback());
            } else if (aShoutout.getPrice() > mUser.getZBalance()) {
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(getString(R.string.skz_shoutout_not_enough_z), getString(R.string.skz_shoutout_earn_more_z), getString(R.string.skz_sign_in_okay));
                dialog.show(getFragmentManager(), GeneralAlertDialog.TAG);
            } else {
                ShoutoutPurchaseDialog dialog = ShoutoutPurchaseDialog.newInstance(aShoutout);
                // The target fragment lets the dialog reach this fragment through
                // getTargetFragment.
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "shoutout_purchase_dialog");
            }
        } else {
            GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment aDialog) {
                    onShoutoutClicked(aShoutout);
                }

                @Override
                public void onDialogNegativeClick(DialogFragment aDialog) {
                }
            };

            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(getString(R.string.skz_connection_problem), getString(R.string.skz_no_internet_connection), null);
            // The listener is set through a static setter on the dialog class rather than on this
            // instance.
            GeneralAlertDialog.setListener(listener);
            dialog.show(getFragmentManager(), GeneralAlertDialog.TAG);
        }
    }

    @Override
    public void onShoutoutPurchase(Shoutout aShoutout) {
        // The taunt changes at once. The modal stays up until the reloaded shoutout list arrives
        // and takes the swap branch.
        mTaunt.setText(aShoutout.getText());
        showProgressModal();
        mRequestingShoutouts = true;
        mUserApi.getShoutouts(mUser.getId(), getShoutoutsCallback());
        // The returned user replaces mUser, so the next click compares prices against the balance
        // after this purchase. A failure keeps the old user.
        mUserApi.updateUser(mUser.getId(), new UserApi.UserPatch(), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mUser = user;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
