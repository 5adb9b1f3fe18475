/*
 * Shows the reward a user earns for inviting friends and lets them share an invitation message
 * through the system share chooser. Once the activity exists, it loads the stored user and asks
 * the user API for that user's invitation while a progress modal is shown. On success the callback
 * fills in the reward and the texts and keeps the invitation both in a field and in preferences;
 * on failure it falls back to the invitation saved earlier. The invite button does nothing until
 * one of these paths has set the invitation.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.User;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.FontButton;

import java.text.DecimalFormat;

import retrofit.LanravoError;

/**
 * Friends invitation fragment
 */
public class FriendsFragment extends BaseHomeFragment implements View.OnClickListener {

    private static final String ARG_SEEN = ".seenInvite";
    private FontButton inviteButton;
    private User user;
    private UserApi userApi;
    private LanravoPreferences prefs;
    private FriendInvitation friendInvitation;
    private View rootView;
    private TextView rewardValue;

    public FriendsFragment() {
    }

    /**
     * The seen flag is carried in the arguments bundle under ARG_SEEN, so it travels with the
     * fragment's arguments.
     */
    public static FriendsFragment newInstance(boolean seen) {
        FriendsFragment frag = new FriendsFragment();
        frag.setArguments(new Bundle());
        frag.getArguments().putBoolean(ARG_SEEN, seen);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends_invitation, container, false);

        inviteButton = (FontButton) rootView.findViewById(R.id.inviteButton);
        rewardValue = (TextView) rootView.findViewById(R.id.rewardValue);

        inviteButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefs = LanravoPreferences.instance(getActivity());
        ApiClient apiClient = ApiClient.getInstance(getActivity());
        user = LanravoUserPreferences.instance(getActivity().getBaseContext()).getUser();
        userApi = apiClient.user();

        // The modal is hidden by either branch of the callback, or by onDetach if the fragment
        // goes away before the reply arrives.
        showProgressModal();
        userApi.getFriendInvitation(user.getId(), getFriendInviteCallback());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hideProgressModal();
    }

    /**
     * Sets the behavior of what happens on success or on failure
     * @return friend invite callback
     */
    private LanravoCallback<FriendInvitation> getFriendInviteCallback() {
        return new LanravoCallback<FriendInvitation>(getActivity()) {
            @Override
            public void success(FriendInvitation friendInvite) {
                hideProgressModal();
                friendInvitation = friendInvite;

                // The $ is a literal prefix, the two 0s force two decimal places and the # digits
                // are optional, so 25 becomes $25.00 and 0.5 becomes $.50.
                String value = "$##.00";
                DecimalFormat decimalFormat = new DecimalFormat(value);
                String amount = decimalFormat.format(friendInvite.getSenderAmount());
                rewardValue.setText(amount);

                AutoResizeTextView bonusCash = byId(rootView, R.id.in_bonus_cash);
                // These views are treated as optional; when one is absent, the rest of the success
                // path still runs.
                if(bonusCash != null) {
                    bonusCash.setText(R.string.skz_friend_invitation_in_bonus_cash);
                }

                AutoResizeTextView description = byId(rootView, R.id.description);
                if(description != null) {
                    description.setMinTextSize(8);
                    description.setText(R.string.skz_friend_invitation_for_each_friend);
                }

                if(prefs != null) {
                    // The invitation is cached so that a later failed request can still offer the
                    // last one received.
                    prefs.saveFriendInvitation(friendInvite);
                }
            }

            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
                if (prefs != null) {
                    // The cached invitation may itself be null if no request has succeeded before,
                    // and then the invite button stays inactive.
                    friendInvitation = prefs.getFriendInvitation();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        if(friendInvitation != null) {
            // ACTION_SEND with plain text hands the invitation's message to whichever sharing app
            // the user picks from the chooser.
            Intent inviteFriend = new Intent(Intent.ACTION_SEND);

            inviteFriend.setType("text/plain");
            inviteFriend.putExtra(Intent.EXTRA_TEXT, friendInvitation.getImessage());

            startActivity(Intent.createChooser(inviteFriend, getString(R.string.skz_capture_age_prompt_your)));
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_friends);
    }
}
