/*
 * Fills a navigation drawer and sends every bound menu tap to the host activity as the clicked
 * view id. The host must implement NavigationDrawerCallbacks: onAttach casts the host to it and
 * onDetach clears the reference. Each onCreateView fetches the user, stores it in user
 * preferences, then fetches that user's profile and refreshes the help and trophy badges. The host
 * calls setUp with the container id and its DrawerLayout to attach the drawer shadow.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class MenuDrawerFragment extends Fragment {
  /**
   * A pointer to the current callbacks instance (the Activity).
   */
  private NavigationDrawerCallbacks mCallbacks;
  private int mCurrentSelectedPosition = 0;
  private boolean mUserLearnedDrawer;
  private boolean mFromSavedInstanceState;
  private View mFragmentContainerView;
  private View mMenu;

  public MenuDrawerFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mMenu = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    mMenu.findViewById(R.id.menu_ticketz).setOnClickListener(mListener);
    // If this is a virtual currency only account, remove the friends button
    View friends = mMenu.findViewById(R.id.menu_friends);
    // In that mode the friends button gets no listener, so it can never trigger a callback.
    if (LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly()){
      friends.setVisibility(View.GONE);
      mMenu.findViewById(R.id.nav_div_friends).setVisibility(View.GONE);
    } else {
      friends.setOnClickListener(mListener);
    }
    mMenu.findViewById(R.id.menu_profile).setOnClickListener(mListener);
    mMenu.findViewById(R.id.menu_trophies).setOnClickListener(mListener);
    mMenu.findViewById(R.id.menu_account).setOnClickListener(mListener);
    mMenu.findViewById(R.id.menu_help).setOnClickListener(mListener);
    mMenu.findViewById(R.id.menu_exit).setOnClickListener(mListener);

    // Hides only the surrounding frame; the exit view keeps its listener.
    if (!LanravoPreferences.instance(getActivity()).isExitAllowed()) {
      mMenu.findViewById(R.id.menu_exit_frame).setVisibility(View.GONE);
    }

    // The profile request is nested because it needs the fetched user's id. Failures of either
    // call are ignored, so the badges keep their layout state.
    ApiClient.getInstance(getActivity()).user().getUser(new Callback<User>() {
      @Override
      public void success(User user, Response response) {
        // Must run before updateBadgeCount, which reads the unread support count from the stored
        // user, not from the profile.
        LanravoUserPreferences.instance(getActivity()).updateUser(user);
        ApiClient.getInstance(getActivity()).user().getUserProfile(user.getId(), new Callback<UserProfile>() {
          @Override
          public void success(UserProfile userProfile, Response response) {
            updateBadgeCount(userProfile);
          }

          @Override
          public void failure(RetrofitError error) {
          }
        });
      }

      @Override
      public void failure(RetrofitError error) {

      }
    });

    return mMenu;
  }

  /**
   * One listener serves every menu item; the item is told apart only by the view id. The null
   * check drops taps after onDetach.
   */
  protected View.OnClickListener mListener = new View.OnClickListener() {
    @Override
    public void onClick(final View aView) {
      if (mCallbacks != null) {
        mCallbacks.onNavItemSelected(aView.getId());
      }
    }
  };

  /**
   * Requires mMenu from onCreateView. A positive count shows the number; zero or less makes the
   * badge INVISIBLE, so it still takes up its layout space.
   */
  public void updateBadgeCount(UserProfile profile){
    User user = LanravoUserPreferences.instance(getActivity()).getUser();
    // Update help badge
    TextView badgeViewHelp = (TextView) mMenu.findViewById(R.id.help_badge_text);
    if (user.getUnreadSupportMessageCount() > 0){
      badgeViewHelp.setVisibility(View.VISIBLE);
      badgeViewHelp.setText((String.valueOf( user.getUnreadSupportMessageCount())));
    } else {
      badgeViewHelp.setVisibility(View.INVISIBLE);
    }
    // Update trophy badge
    TextView badgeViewTrophy = (TextView) mMenu.findViewById(R.id.trophy_badge_text);
    if (profile.getTrophiesAwarded() > 0){
      badgeViewTrophy.setVisibility(View.VISIBLE);
      badgeViewTrophy.setText((String.valueOf( profile.getTrophiesAwarded())));
    } else {
      badgeViewTrophy.setVisibility(View.INVISIBLE);
    }
  }


  /**
   * fragmentId is looked up in the activity's view tree, not in this fragment's view.
   */
  public void setUp(int fragmentId, DrawerLayout drawerLayout) {
    mFragmentContainerView = getActivity().findViewById(fragmentId);
    mDrawerLayout = drawerLayout;

    // set a custom shadow that overlays the main content when the drawer
    // opens
    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);

  }
  /**
   * Assigned only in setUp, so it is null until the host calls it.
   */
  private DrawerLayout mDrawerLayout;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Rethrows the cast failure with a message that names the required interface.
    try {
      mCallbacks = (NavigationDrawerCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing the activity reference here is what the listener's null check relies on.
    mCallbacks = null;
  }

  /**
   * Callbacks interface that all activities using this fragment must implement.
   */
  public static interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavItemSelected(int itemId);
  }
}
