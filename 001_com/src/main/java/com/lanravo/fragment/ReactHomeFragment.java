/*
 * Acts as the home fragment for a React Native UI and adds no Android views of its own, because
 * onCreateView returns null. The static tab methods all end in showTab, which hands the tab name
 * to LanravoModule. The fragment is registered on the Otto bus from onStart to onStop and unmounts
 * its React root view, when one is set, in onDestroy.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.events.FooterUpdateEvent;
import com.lanravo.model.events.UserUpdateEvent;
import com.lanravo.react.LanravoModule;
import com.lanravo.stream.MatchType;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.BusProvider;
import com.lanravo.util.UserUtils;
import com.squareup.otto.Subscribe;

public class ReactHomeFragment extends BaseHomeFragment implements BackStackMonitor, DefaultHardwareBackBtnHandler {
    public static final String MATCH_STREAM = "stream";
    public static final String STOREFRONT   = "STOREFRONT";
    public static final String STREAM       = "stream";
    public static final String LEAGUES      = "LEAGUES";
    public static final String LIST         = "LIST";
    public static final String LEAGUESDETAIL = "LEAGUESDETAIL";

    public static Tab mCurrentTab;

    private ReactRootView mReactRootView;

    public enum Tab {
        HOME,
        PLAY,
        STORE,
        LEAGUES
    }

    private Fragment mCurrentFragmentTab = new Fragment();

    ApiClient mApi;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a HomeActivity; any other context throws
        // ClassCastException here.
        HomeActivity reactHome = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle aBundle) {
        super.onCreate(aBundle);
    }

    @Override
    public String getTitle() {
        return "Home";
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
                             Bundle aSavedState) {
        // Returning null means the fragment adds no view to its container.
        return null;
    }

    public void setupFooter(View aContainer) {
    }

    private void
    showAwardedTrophiesAsBadge() {
    }

    public void updateUser() {
        // Delegates the user refresh to UserUtils with the current activity.
        UserUtils.updateUser(getActivity());
    }

    @Subscribe
    public void updateUser(UserUpdateEvent event) {
    }

    @Subscribe
    public void updateFooter(FooterUpdateEvent event) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the @Subscribe handlers only get
        // bus events while the fragment is started; the two calls must stay paired.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only unmounted when a root view was set.
        if (mReactRootView != null)
            mReactRootView.unmountReactApplication();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unhandled by this fragment.
        return false;
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    @Override
    public void onResume() {

        super.onResume();
    }


    public void setStorePageIndex(int index)
    {
    }

    /**
     * Always switches to the store tab.
     */
    public static void gotoStore(int index)
    {
        switchToTab(Tab.STORE);
    }

    /**
     * Both overloads fill in defaults, with no animation and a null bundle, and pass through to
     * showTab.
     */
    public static void switchToTab(Tab aTab) {
        switchToTab(aTab, false);
    }

    public static void switchToTab(Tab aTab, boolean animate) {
        switchToTab(aTab, null, animate);
    }

    public static void switchToTab(Tab aTab, Bundle icicle, boolean animate) {

        showTab(aTab, icicle, animate);

    }

    public static void showTab(Tab aTab, Bundle icicle, boolean animate) {
        // Tab requests are dropped with no effect when no LanravoModule instance exists.
        if(LanravoModule.getInstance() == null)
            return;
        // Each Tab value is passed on under its own name, so Tab.PLAY becomes "PLAY"; no other
        // value exists for the default branch to catch.
        switch(aTab)
        {
            case STORE:
                LanravoModule.switchToTab("STORE");
                break;
            case PLAY:
                LanravoModule.switchToTab("PLAY");
                break;
            case LEAGUES:
                LanravoModule.switchToTab("LEAGUES");
                break;
            case HOME:
                LanravoModule.switchToTab("HOME");
                break;
            default:
                break;
        }
    }


    public void setNextStoreTab(int storeTabIndex)
    {

    }

    public void showList(MatchType theStream)
    {
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Returns without taking any action.
        return;
    }
}
