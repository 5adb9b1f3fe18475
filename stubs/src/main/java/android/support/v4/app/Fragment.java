/*
 * Stand-in for the Android support library (not served in a usable form): the support Fragment.
 * The platform does the work: each support fragment owns a platform android.app.Fragment (its
 * host), which the platform FragmentManager adds, shows and keeps on its back stack; the host
 * hands the platform's lifecycle calls on to the support fragment.
 */
package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Fragment {

    final Host mHost = new Host(this);

    /** The support fragment that a platform fragment hosts, or null for a plain platform fragment. */
    static Fragment of(android.app.Fragment host) {
        if (host instanceof Host) {
            return ((Host) host).mFragment;
        }
        return null;
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) mHost.getActivity();
    }

    public Context getContext() {
        return mHost.getContext();
    }

    public final Resources getResources() {
        return mHost.getResources();
    }

    public final CharSequence getText(int resId) {
        return mHost.getText(resId);
    }

    public final String getString(int resId) {
        return mHost.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return mHost.getString(resId, formatArgs);
    }

    public void setArguments(Bundle args) {
        mHost.setArguments(args);
    }

    public final Bundle getArguments() {
        return mHost.getArguments();
    }

    /** The activity's support manager while this fragment is in one, else null. */
    public final FragmentManager getFragmentManager() {
        return mHost.getFragmentManager() == null ? null : getActivity().getSupportFragmentManager();
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        mHost.setTargetFragment(fragment == null ? null : fragment.mHost, requestCode);
    }

    public final Fragment getTargetFragment() {
        return of(mHost.getTargetFragment());
    }

    public View getView() {
        return mHost.getView();
    }

    public final int getId() {
        return mHost.getId();
    }

    public final boolean isAdded() {
        return mHost.isAdded();
    }

    public final boolean isDetached() {
        return mHost.isDetached();
    }

    public final boolean isResumed() {
        return mHost.isResumed();
    }

    public final boolean isVisible() {
        return mHost.isVisible();
    }

    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mHost.startActivityForResult(intent, requestCode);
    }

    public void onAttach(Context context) {
        Activity activity = mHost.getActivity();
        if (activity != null) {
            onAttach(activity);
        }
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The platform asks a fragment for an animator with the anim resource given to
     * setCustomAnimations; the support library's are view animations, so the animator returned
     * plays that animation on the host's view for as long as it lasts.
     */
    static Animator viewAnimator(android.app.Fragment host, int nextAnim) {
        if (nextAnim == 0 || host.getView() == null) {
            return null;
        }
        final View view = host.getView();
        final Animation animation = AnimationUtils.loadAnimation(host.getActivity(), nextAnim);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation.getDuration());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.startAnimation(animation);
            }
        });
        return animator;
    }

    /**
     * The platform fragment that the platform FragmentManager holds for a support fragment: a
     * platform DialogFragment, which makes, shows and dismisses the dialog of a support
     * DialogFragment and shows none for any other support fragment.
     */
    public static class Host extends android.app.DialogFragment {

        final Fragment mFragment;

        public Host(Fragment fragment) {
            mFragment = fragment;
        }

        Dialog createPlatformDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        void dismissPlatform(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return ((DialogFragment) mFragment).onCreateDialog(savedInstanceState);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((DialogFragment) mFragment).onDismiss(dialog);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mFragment.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!(mFragment instanceof DialogFragment)) {
                setShowsDialog(false);
            }
            mFragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mFragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mFragment.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mFragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            mFragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            mFragment.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            mFragment.onSaveInstanceState(outState);
        }

        @Override
        public void onPause() {
            super.onPause();
            mFragment.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            mFragment.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            mFragment.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mFragment.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mFragment.onDetach();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
            return viewAnimator(this, nextAnim);
        }
    }
}
