/*
 * Full-screen dialog that cancels each pending withdrawal request given to newInstance, one server
 * call at a time, and reports the outcome to a listener. The cancel button starts handleCancel at
 * index 0. Each successful call re-enters handleCancel with the next index, so the requests are
 * cancelled strictly in list order. The return button dismisses the dialog and reports an abort
 * instead. The request list and listener are kept in plain fields set by newInstance.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.WithdrawalRequest;
import com.lanravo.util.LanravoUserPreferences;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CancelWithdrawalFragment extends OverlayDialogFragment {

    private CancelWithdrawalListener listener;
    private LanravoUserPreferences preferences;
    private ApiClient apiClient;
    private List<WithdrawalRequest> withdrawalRequests;

    /**
     * Arrays.asList wraps the given array in a fixed-size list, which handleCancel then walks by
     * index.
     */
    public static CancelWithdrawalFragment newInstance(WithdrawalRequest[] withdrawalRequests,
            CancelWithdrawalListener listener) {
        CancelWithdrawalFragment fragment = new CancelWithdrawalFragment();
        fragment.withdrawalRequests = Arrays.asList(withdrawalRequests);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        preferences = LanravoUserPreferences.instance(getActivity());
        apiClient = ApiClient.getInstance(getActivity());
        View view = inflater.inflate(R.layout.skz_withdraw_pending, container, false);
        ImageView bg = byId(view, R.id.skz_withdrawal_pending_background);
        Picasso.with(getActivity()).load(R.drawable.bg_unlocked).fit().into(bg);
        byIdWithClick(
                view,
                R.id.skz_withdrawal_cancel_existing_withdrawal,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleCancel(0);
                    }
                }
        );
        byIdWithClick(
                view,
                R.id.skz_withdrawal_return_to_store,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                }
        );
        return view;
    }

    /**
     * The index names the request to cancel next. With three requests, the calls run with 0, 1 and
     * 2, and the call with 3 takes the finish branch. A null fragment manager ends the step
     * silently, with no listener callback.
     */
    private void handleCancel(final Integer index) {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // This is the finish branch, also taken at once for a null list. An empty list also lands
        // here on the first call, so the progress dialog is dismissed without ever having been
        // shown.
        if (withdrawalRequests == null || index >= withdrawalRequests.size()) {
            ProgressModalDialog.dismiss(fragmentManager);
            dismiss();
            if (listener != null) {
                listener.withdrawalsCanceled();
            }
            return;
        }
        // The progress dialog is shown only on the first step, so chained steps don't open one
        // each.
        if (index == 0) {
            ProgressModalDialog.show(fragmentManager);
        }
        apiClient.user().cancelWithdrawalRequest(
                preferences.getUser().getId(),
                withdrawalRequests.get(index).getId(),
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        handleCancel(index + 1);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure stops the chain. Requests before this index stay cancelled,
                        // later ones are never tried, and the listener receives the request that
                        // failed.
                        ProgressModalDialog.dismiss(fragmentManager);
                        dismiss();
                        if (listener != null) {
                            listener.withdrawalCancelFailed(withdrawalRequests.get(index));
                        }
                    }
                }
        );
    }
    /**
     * Closes the dialog without cancelling anything and tells the listener the user backed out.
     */
    private void handleBack() {
        dismiss();
        if (listener != null) {
            listener.withdrawalCancelAborted();
        }
    }

    public interface CancelWithdrawalListener {
        void withdrawalsCanceled();

        void withdrawalCancelFailed(WithdrawalRequest failedRequest);

        void withdrawalCancelAborted();
    }
}
