/*
 * Shows an overlay dialog saying the app is blocked, which a touch outside cannot close. Tapping
 * the description text opens a web page for the current game id. Dismissing the dialog ends the
 * app's own process.
 */
package com.lanravo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.LanravoPreferences;

/**
 * Fragment displayed when the current app has been disabled; dismissing it ends the process.
 *
 */
public class AppDisabledFragment extends OverlayDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // An outside touch would otherwise dismiss the dialog, and onDismiss kills the process.
        this.getDialog().setCanceledOnTouchOutside(false);
        View result = inflater.inflate(R.layout.app_disabled_fragment, container, false);
        TextView dialogMessage = (TextView) result.findViewById(R.id.dialog_blocked_app_description);
        dialogMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game id is read from preferences at tap time and appended to a fixed base
                // address. ACTION_VIEW hands the page to whichever app handles web links.
                AppDisabledFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://games.example/game/"
                                + LanravoPreferences.instance(AppDisabledFragment.this.getActivity())
                                .getGameId())));

            }
        });
        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Killing the app's own pid ends the whole app instead of returning to it. super.onDismiss
        // is not called.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
