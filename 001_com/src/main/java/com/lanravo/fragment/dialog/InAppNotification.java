/*
 * Shows a push message as a banner fragment that slides in at the top of a given container, and
 * removes it on touch or after six seconds. The message arrives as a Parcelable argument read in
 * onCreate. The host activity, if it implements NotificationCallback, is captured in onAttach.
 * When the banner is touched, the activity is handed the message, provided the message has a
 * navigation target.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.push.PushMessage;
import com.lanravo.util.Timber;

public class InAppNotification extends OverlayDialogFragment {
    private static final String ARG_PUSH_MSG = "push_message";

    private PushMessage mMessage;
    private NotificationCallback mCallback;

    public static void show(FragmentManager mgr, @IdRes int container, PushMessage msg) {
        // A null manager or message makes the call a no-op; the plain commit throws if the host
        // has already saved its state.
        if (mgr != null && msg != null) {
            InAppNotification notification = new InAppNotification();
            notification.setArguments(new Bundle());
            notification.getArguments().putParcelable(ARG_PUSH_MSG, msg);
            mgr.beginTransaction()
                    .setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
                    .add(container, notification)
                    .commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessage = getArguments().getParcelable(ARG_PUSH_MSG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that don't implement the callback still show the banner, but touching it only
        // dismisses it.
        if (activity instanceof NotificationCallback) {
            mCallback = (NotificationCallback) activity;
        }
    }


    public void dismissToastView() {
        // getFragmentManager returns null once the fragment is detached, so a second dismiss
        // (touch, then the timer) does nothing. commitAllowingStateLoss lets the timer remove the
        // banner even after the host has saved its state.
        if (getFragmentManager() != null) {
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_app_notification, container, false);
        TextView title = byId(view, R.id.skz_notification_title);
        title.setText(mMessage.title);
        TextView message = byId(view, R.id.skz_notification_message);
        if (mMessage.message != null) {
            message.setText(mMessage.message);
        } else {
            message.setVisibility(View.GONE);
        }
        ImageView icon = byId(view, R.id.skz_notification_icon);

        // The icon is a drawable resource id; zero or less hides the image.
        if (mMessage.icon > 0) {
            Timber.d("Icon: %s", getResources().getResourceEntryName((mMessage.icon)));
            icon.setImageDrawable(getResources().getDrawable(mMessage.icon));
        } else {
            icon.setVisibility(View.GONE);
        }

        final LinearLayout linearLayout = byId(view, R.id.skz_notification_root);
        linearLayout.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Clearing mCallback and the touch listener makes navigation fire at most once,
                // even if more touch events arrive before removal.
                if (mCallback != null && (mMessage.navigation != null)) {
                    mCallback.navigatePushMessage(mMessage);
                    mCallback = null;
                }
                linearLayout.setOnTouchListener(null);
                dismissToastView();
                // Returning true consumes the event, so the banner reacts on the first touch down
                // rather than waiting for a full tap.
                return true;
            }
        });


        // The Handler binds to the calling thread's looper, the UI thread here. The runnable fires
        // 6000 ms later even if the banner was already dismissed, and dismissToastView then finds
        // no manager and returns.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                dismissToastView();
            }
        }, 6000);

        return view;
    }

    public interface NotificationCallback {
        public void navigatePushMessage(PushMessage message);
    }
}
