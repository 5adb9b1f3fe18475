/*
 * Shows the signed-in user's support tickets in a vertical list and offers a link that asks before
 * opening a web page in the browser. When the view is created, the fragment reads the stored user
 * and wires a Yes/No dialog to the link. It then shows a modal progress dialog and requests the
 * tickets for that user's id. The list gets its adapter only when the asynchronous request
 * succeeds, and the progress dialog is dismissed on both success and failure.
 */
package com.lanravo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.support.SupportMessageAdapter;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SupportMessagesFragment extends BaseHomeFragment {

    RecyclerView mList;
    ProgressModalDialog progressModalDialog;
    User mUser;
    UserApi mUserApi;
    /**
     * Tag under which the progress dialog is added to the fragment manager.
     */
    private static final String TAG_CHECK_CODE = "CHECK_CODE";


    public static SupportMessagesFragment newInstance() {
        return new SupportMessagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View result = inflater.inflate(R.layout.skz_fragment_support_messages, container, false);

        // The user is read from stored preferences every time the view is created; its id is
        // needed for the ticket request below.
        LanravoUserPreferences prefs = new LanravoUserPreferences(getActivity().getApplicationContext());
        mUser = prefs.getUser();

        // Built once per view and reused by every tap on the link. "Yes" fires a generic VIEW
        // intent, so whatever app handles web addresses opens the page; "No" only closes the
        // dialog.
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example-games.example/"));
                        startActivity(viewIntent);
                        dialog.dismiss();
                    }
                })
                .setMessage("Would you like to view this page in your browser?")
                .create();
        byIdWithClick(result, R.id.skz_lanravo_link, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        // Setup the Recycler View
        mList = byId(result, R.id.skz_messages_holder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        mUserApi = ApiClient.getInstance(getActivity()).user();
        // The dialog goes up before the request starts, and each callback branch takes it down, so
        // it does not outlive the response.
        progressModalDialog = ProgressModalDialog.newInstance();
        progressModalDialog.show(getFragmentManager(), TAG_CHECK_CODE);
        // The call is asynchronous: the view is returned at once and the list stays empty until
        // success. On failure the error is only logged and no adapter is set.
        mUserApi.getSupportTickets(mUser.getId(), new Callback<SupportTicket[]>() {
            @Override
            public void success(SupportTicket[] supportTickets, Response response) {
                // Arrays.asList wraps the returned array as a fixed-size list backed by it, with
                // no copying.
                SupportMessageAdapter adapter = new SupportMessageAdapter(Arrays.asList(supportTickets));
                mList.setAdapter(adapter);
                progressModalDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e(error, "Could not get Support Messages");
                progressModalDialog.dismiss();
            }
        });

        return result;


    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_support_messages);
    }
}
