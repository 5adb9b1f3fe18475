/*
 * Stand-in for the Android support library (not served in a usable form): the support
 * DialogFragment. Its host is a platform android.app.DialogFragment, which makes, shows and
 * dismisses the dialog; the host hands the platform's calls on to this fragment.
 */
package android.support.v4.app;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {

    @Override
    android.app.Fragment createHost() {
        return new Host(this);
    }

    private Host host() {
        return (Host) mHost;
    }

    public void show(FragmentManager manager, String tag) {
        host().show(manager.mManager, tag);
    }

    public void dismiss() {
        host().dismiss();
    }

    public void dismissAllowingStateLoss() {
        host().dismissAllowingStateLoss();
    }

    public Dialog getDialog() {
        return host().getDialog();
    }

    public void setCancelable(boolean cancelable) {
        host().setCancelable(cancelable);
    }

    public void setShowsDialog(boolean showsDialog) {
        host().setShowsDialog(showsDialog);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return host().createPlatformDialog(savedInstanceState);
    }

    public void onDismiss(DialogInterface dialog) {
        host().dismissPlatform(dialog);
    }

    /** The platform dialog fragment that the platform FragmentManager holds for a support one. */
    public static class Host extends android.app.DialogFragment {

        final DialogFragment mFragment;

        public Host(DialogFragment fragment) {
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
            return mFragment.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mFragment.onDismiss(dialog);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mFragment.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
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
