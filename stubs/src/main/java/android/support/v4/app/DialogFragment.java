/*
 * Stand-in for the Android support library (not served in a usable form): the support
 * DialogFragment. Its host (see Fragment.Host) is a platform android.app.DialogFragment, which
 * makes, shows and dismisses the dialog; the host hands the platform's calls on to this fragment.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    public void show(FragmentManager manager, String tag) {
        mHost.show(manager.mManager, tag);
    }

    public void dismiss() {
        mHost.dismiss();
    }

    public void dismissAllowingStateLoss() {
        mHost.dismissAllowingStateLoss();
    }

    public Dialog getDialog() {
        return mHost.getDialog();
    }

    public void setCancelable(boolean cancelable) {
        mHost.setCancelable(cancelable);
    }

    public void setShowsDialog(boolean showsDialog) {
        mHost.setShowsDialog(showsDialog);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mHost.createPlatformDialog(savedInstanceState);
    }

    public void onDismiss(DialogInterface dialog) {
        mHost.dismissPlatform(dialog);
    }
}
