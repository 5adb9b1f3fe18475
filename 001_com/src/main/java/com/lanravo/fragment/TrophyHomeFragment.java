/*
 * Trophy screen for a user. It lists that user's trophies under two tabs, "upcoming" (anything not
 * CLAIMED) and "completed" (CLAIMED), with a header showing earned/total progress. The trophies
 * are fetched once, with AWARDED ones moved to the front, and kept in trophyItems. The tab
 * handlers filter that array into a new adapter, and claiming a trophy replaces the matching entry
 * in it. A claim goes to the server only when the screen shows the signed-in user's own trophies.
 * The tutorial dialog offers the first trophy for claiming, which relies on awarded ones coming
 * first. The profile for the header is fetched separately each time the activity is created.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.TrophyClaimedDialog;
import com.lanravo.fragment.dialog.TrophyTutorialDialog;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.trophies.TrophyAdapter;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.LanravoError;

/**
 * Main fragment of the Trophies system.
 */
public class TrophyHomeFragment extends RecyclerViewFragment implements
        BackStackMonitor, TrophyAdapter.OnTrophyClickListener, TrophyClaimListener, TrophyTutorialListener {

    private static final String TROPHIES = ".userTrophies";
    private static final String USER_ID = ".userID";

    /**
     * Whose trophies are shown; this comes from the USER_ID argument, or else from the stored
     * signed-in user.
     */
    private String userId;
    private User user;
    private LanravoUserPreferences prefs;

    private ProgressBar trophiesProgress;
    private FontTextView progressLbl;

    private FontButton upcomingBtn;
    private FontButton completedBtn;

    private TrophyAdapter trophiesItemAdapter;
    private UserProfile userProfile;
    /**
     * The full, unfiltered list from the server; it stays null until loading succeeds, and the tab
     * handlers check for that.
     */
    private Trophy[] trophyItems;

    @Override
    public String getTitle() {
        return "TROPHY";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = LanravoUserPreferences.instance(getActivity());
        if (getArguments() != null && getArguments().containsKey(USER_ID)) {
            userId = getArguments().getString(USER_ID);
        } else {
            // The user field is set only on this branch; when a user id is passed in, it stays
            // null.
            user = prefs.getUser();
            userId = user.getId();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_fragment_trophy_home, container, false);
        ImageView bg = byId(view, R.id.skz_trophy_bg);
        Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);
        trophiesProgress = byId(view, R.id.skz_trophy_progressbar);
        progressLbl = byId(view, R.id.skz_trophy_progress_lbl);

        setRecyclerView(byId(view, R.id.skz_trophy_recyclerview));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        upcomingBtn = byIdWithClick(view, R.id.skz_trophy_upcoming_btn, new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The tabs do nothing until the trophies have loaded.
                if (trophyItems != null) {
                    completedBtn.setSelected(false);
                    upcomingBtn.setSelected(true);
                    filterTrophiesCollectionByClaimState(false);
                }
            }
        });
        // Upcoming is the default tab, matching the filter that is applied after loading.
        upcomingBtn.setSelected(true);

        completedBtn = byIdWithClick(view, R.id.skz_trophy_completed_btn, new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (trophyItems != null) {
                    completedBtn.setSelected(true);
                    upcomingBtn.setSelected(false);
                    filterTrophiesCollectionByClaimState(true);
                }
            }
        });
        completedBtn.setSelected(false);

        return view;
    }

    /**
     * Each AWARDED trophy is inserted at index 0, so the awarded ones end up first but in reverse
     * order. For example, [A1 awarded, U, A2 awarded] becomes [A2, A1, U]. The other trophies keep
     * their order.
     */
    private Trophy[] moveAwardedTrophiesTop(Trophy[] trophies) {
        List<Trophy> trophiesList = new ArrayList<>();

        for (Trophy trophyItem : trophies) {
            if (trophyItem.getState().equalsIgnoreCase("AWARDED")) {
                trophiesList.add(0, trophyItem);
            } else {
                trophiesList.add(trophyItem);
            }
        }

        Trophy[] result = new Trophy[trophiesList.size()];
        trophiesList.toArray(result);

        return result;
    }

    /**
     * Replace the matching Trophy in the local collection of Trophies with the claimed one.
     *
     * @param trophy the Trophy that was just claimed
     */
    private void updateClaimedTrophy(Trophy trophy) {
        List<Trophy> trophiesList = new ArrayList<>();

        for (Trophy trophyItem : trophyItems) {
            // IDs are compared without regard to case. Every entry with a matching id is replaced,
            // and if none matches the list is unchanged.
            if (trophyItem.getId().equalsIgnoreCase(trophy.getId())) {
                trophiesList.add(trophy);
            } else {
                trophiesList.add(trophyItem);
            }
        }

        trophyItems = new Trophy[trophiesList.size()];
        trophiesList.toArray(trophyItems);
    }

    /**
     * When the tab buttons where chosen, filter and update the list of the Trophies based on the
     * claimed state
     *
     * @param claimed is the kind of collection is requested
     */
    private void filterTrophiesCollectionByClaimState(boolean claimed) {
        List<Trophy> trophiesList = new ArrayList<>();

        for (Trophy trophyItem : trophyItems) {
            // With claimed = true, only CLAIMED trophies pass. With false, every other state
            // passes, including AWARDED, and since order is kept the awarded ones stay on top.
            if (claimed == trophyItem.getState().equalsIgnoreCase("CLAIMED")) {
                trophiesList.add(trophyItem);
            }
        }
        Trophy[] filteredTrophies = new Trophy[trophiesList.size()];
        trophiesList.toArray(filteredTrophies);

        // A new adapter is built for every filter change instead of updating the old one.
        trophiesItemAdapter = new TrophyAdapter(getActivity(), filteredTrophies, TrophyHomeFragment.this);
        if (trophiesItemAdapter != null) {
            setAdapter(trophiesItemAdapter);
        }
    }

    /**
     * Check if there is any AWARDED Trophy in the collection of Trophies.
     *
     * @return true if there is any AWARDED Trophy.
     */
    private boolean hasAvailableTrophiesCollection() {
        for (Trophy trophyItem : trophyItems) {
            if (trophyItem.getState().equalsIgnoreCase("AWARDED")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Nothing is saved before a successful load, so a recreated fragment fetches the trophies
        // again.
        if (trophyItems != null) {
            state.putParcelableArray(TROPHIES, trophyItems);
            state.putString(USER_ID, userId);
        }
        super.onSaveInstanceState(state);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.skz_trophies_title);
        if (savedInstanceState != null && savedInstanceState.containsKey(TROPHIES)) {
            Parcelable[] savedTrophies = savedInstanceState.getParcelableArray(TROPHIES);
            // The bundle returns Parcelable[], so the elements are copied into a real Trophy[]; a
            // direct cast can fail with ClassCastException.
            trophyItems = Arrays.copyOf(savedTrophies, savedTrophies.length, Trophy[].class);
            userId = savedInstanceState.getString(USER_ID);
            // On restore, the adapter is built from the saved state bundle, not from the filtered
            // array.
            setAdapter(new TrophyAdapter(getActivity(), savedInstanceState, this));
        } else {
            ProgressModalDialog.show(getFragmentManager());

            final FragmentManager fragmentManager = getFragmentManager();
            FragmentActivity activity = getActivity();
            UserApi userApi = ApiClient.getInstance(activity).user();
            userApi.getTrophies(userId, new LanravoCallback<Trophy[]>(activity) {
                @Override
                public void success(Trophy[] trophies) {
                    ProgressModalDialog.dismiss(fragmentManager);
                    trophyItems = moveAwardedTrophiesTop(trophies);
                    // After loading, the screen always shows the upcoming tab.
                    filterTrophiesCollectionByClaimState(false);

                    // The tutorial appears only if it has not been seen before and at least one
                    // trophy is AWARDED. It targets this fragment, which gets the tutorial
                    // callback below.
                    if (!prefs.hasSeenTrophies() && hasAvailableTrophiesCollection()) {
                        TrophyTutorialDialog dialog = TrophyTutorialDialog.newInstance();
                        dialog.setTargetFragment(TrophyHomeFragment.this, 0);
                        dialog.show(fragmentManager, "tutorial");
                    }
                }

                @Override
                public void failure(LanravoError error) {
                    ProgressModalDialog.dismiss(fragmentManager);
                }
            });
        }
        // This runs on both the restore path and the fetch path, so the header is refreshed each
        // time.
        getUserProfile();
    }

    private void getUserProfile() {
        UserApi userApi = ApiClient.getInstance(getActivity()).user();
        userApi.getUserProfile(userId, new LanravoCallback<UserProfile>(getActivity()) {
            @Override
            public void success(UserProfile profile) {
                userProfile = profile;
                updateHeader();
            }

            @Override
            public void failure(LanravoError error) {
            }
        });
    }

    /**
     * When a {@link Trophy} reward is claimed, ask the server to update the state of the object
     * and refresh the user profile.
     *
     * @param trophy the Trophy claimed.
     */
    @Override
    public void onTrophyClaim(final Trophy trophy) {
        // A claim is sent only when the screen shows the signed-in user's own trophies and the
        // trophy is AWARDED; otherwise the call does nothing.
        if (userId.equalsIgnoreCase(prefs.getUser().getId()) && trophy.getState().equalsIgnoreCase("AWARDED")) {
            UserApi userApi = ApiClient.getInstance(getActivity()).user();
            final Trophy claimedTrophy = Trophy.createClaimTrophy();
            final FragmentActivity activity = getActivity();
            final FragmentManager fragmentManager = getFragmentManager();
            ProgressModalDialog.show(fragmentManager);
            userApi.claimTrophy(userId, trophy.getId(), claimedTrophy, new LanravoCallback<Trophy>(activity) {
                @Override
                public void success(Trophy result) {
                    ProgressModalDialog.dismiss(fragmentManager);
                    // The profile is fetched again so the earned count in the header reflects the
                    // claim.
                    getUserProfile();
                    result.getState();
                    // The claimed-trophy dialog gets the server's returned trophy and targets this
                    // fragment.
                    TrophyClaimedDialog dialog = TrophyClaimedDialog.newInstance(result);
                    dialog.setTargetFragment(TrophyHomeFragment.this, 0);
                    dialog.show(fragmentManager, "claimed");
                }

                @Override
                public void failure(LanravoError error) {
                    ProgressModalDialog.dismiss(fragmentManager);
                }
            });
        }
    }

    private void updateHeader() {
        int trophiesEarned = userProfile.getTrophiesEarned();
        int trophiesTotal = userProfile.getTrophiesTotal();

        // For example, 3 earned of 12 gives 0.25 and a progress of 25. If the total is 0, the
        // float division gives NaN (0/0) or Infinity, and the int cast turns them into 0 or
        // Integer.MAX_VALUE.
        float percent = (float) trophiesEarned / (float) trophiesTotal;
        trophiesProgress.setProgress((int) (percent * 100));
        progressLbl.setText(trophiesEarned + "/" + trophiesTotal);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When the screen is detached, a "HomeScreenDidAppear" event with no payload is sent to
        // the JavaScript side through the home activity's current React context.
        HomeActivity.getHomeActivity().getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("HomeScreenDidAppear", null);
    }

    @Override
    public void onTrophyClaimClicked(Trophy trophy) {
        // The trophy's entry is swapped in trophyItems, and the list is rebuilt as the upcoming
        // tab.
        updateClaimedTrophy(trophy);
        filterTrophiesCollectionByClaimState(false);
    }

    @Override
    public void onTrophyTutorialClicked() {
        // This works because moveAwardedTrophiesTop put any AWARDED trophy at index 0; the first
        // trophy is claimed only if it is still AWARDED.
        if (trophyItems.length > 0 && trophyItems[0].getState().equalsIgnoreCase("AWARDED")) {
            onTrophyClaim(trophyItems[0]);
        }
    }
}
