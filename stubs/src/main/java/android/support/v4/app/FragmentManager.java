/*
 * Stand-in for the Android support library (not served in a usable form): the support
 * FragmentManager. It hands each call on to the platform android.app.FragmentManager, giving it
 * the platform hosts of support fragments and answering with the support fragments it holds.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return mManager.executePendingTransactions();
    }

    public Fragment findFragmentById(int id) {
        return Fragment.of(mManager.findFragmentById(id));
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.of(mManager.findFragmentByTag(tag));
    }

    public void popBackStack() {
        mManager.popBackStack();
    }

    public void popBackStack(String name, int flags) {
        mManager.popBackStack(name, flags);
    }

    public void popBackStack(int id, int flags) {
        mManager.popBackStack(id, flags);
    }

    public boolean popBackStackImmediate() {
        return mManager.popBackStackImmediate();
    }

    public boolean popBackStackImmediate(String name, int flags) {
        return mManager.popBackStackImmediate(name, flags);
    }

    public boolean popBackStackImmediate(int id, int flags) {
        return mManager.popBackStackImmediate(id, flags);
    }

    public int getBackStackEntryCount() {
        return mManager.getBackStackEntryCount();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        final android.app.FragmentManager.BackStackEntry entry = mManager.getBackStackEntryAt(index);
        return new BackStackEntry() {
            @Override
            public int getId() {
                return entry.getId();
            }
        };
    }

    /** The support fragments currently added (platform fragments of other kinds are left out). */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : mManager.getFragments()) {
            if (Fragment.of(fragment) != null) {
                fragments.add(Fragment.of(fragment));
            }
        }
        return fragments;
    }

    public boolean isDestroyed() {
        return mManager.isDestroyed();
    }

    public interface BackStackEntry {
        int getId();
    }

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }
}
