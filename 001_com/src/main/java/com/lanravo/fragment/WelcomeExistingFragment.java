/*
 * Shows a returning user's avatar, username and a background image, then offers two ways on.
 * newInstance puts the user into the fragment arguments and onCreate reads it back, so
 * onCreateView can bind it to the views. The Next button opens HomeActivity and reports a check-in
 * to the server. The underlined link opens the sign-in screen for a different account.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Welcomes a returning user and allows them
 * to progress to the main Lanravo experience.
 */
public class WelcomeExistingFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the user and onCreate reads it back.
     */
    private final static String ARG_USER = ".user";

    private User mUser;

    /**
     * Puts the user into the arguments bundle rather than a field, because the framework keeps
     * arguments when it recreates the fragment and onCreate then reads the user again.
     */
    public static WelcomeExistingFragment newInstance(User user) {
        WelcomeExistingFragment frag = new WelcomeExistingFragment();
        frag.setArguments(new Bundle());
        frag.getArguments().putParcelable(ARG_USER, user);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads the avatar URL and username from this field.
        mUser = getArguments().getParcelable(ARG_USER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = inflater.inflate(R.layout.welcome_existing, container, false);

        ImageView bg = ViewUtils.byId(result, R.id.skz_fragment_welcome_existing_bg);
        // fit() scales the image to the view's measured size, so both loads here wait for layout
        // before decoding.
        Picasso.with(getActivity())
                .load(R.drawable.bg_unlocked)
                .fit()
                .into(bg);

        ImageView avatar = ViewUtils.byId(result, R.id.avatar);
        Picasso.with(getActivity())
                .load(mUser.getAvatarUrl())
                .fit()
                .into(avatar);

        TextView username = ViewUtils.byId(result, R.id.username);
        username.setText(mUser.getUsername());

        TextView differentUser = ViewUtils.byId(result, R.id.different_user_sign_in);
        // The username is put into the link text, and underlining through the paint makes the text
        // look like a link without using spans.
        differentUser.setText(getString(R.string.skz_different_user_sign_in, mUser.getUsername()));
        differentUser.getPaint().setUnderlineText(true);

        ViewUtils.byIdWithClick(result, R.id.button, mNextListener);
        ViewUtils.byIdWithClick(result, R.id.different_user_sign_in, mSignInListener);

        return result;
    }

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns when the fragment is no longer attached, because both the Intent and the API
            // client need the activity.
            if (getActivity() == null) {
                return;
            }

            FragmentActivity activity = getActivity();
            Intent homeActivity = new Intent(activity, HomeActivity.class);
            // The home screen starts before the check-in call is made; the call's outcome is only
            // logged and never blocks or reverses the navigation.
            activity.startActivity(homeActivity);
            // Tell the server that the user has checked in.
            ApiClient.getInstance(getActivity())
                    .user()
                    .userCheckin(mUser.getId(),
                            new UserApi.DummyRequest(),
                            new LanravoCallback<Response>(getActivity()) {
                                @Override
                                public void success(Response response) {
                                    Timber.i("getUserCheckin success");
                                }

                                @Override
                                public void failure(LanravoError error) {
                                    Timber.e("getUserCheckin failure");
                                }
                            });
        }
    };

    private View.OnClickListener mSignInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the sign-in screen through this fragment's manager so that a different account
            // can log in.
            SignInFragment.show(getFragmentManager());
        }
    };
}
