/*
 * Confirms a withdrawal whose amount arrives as a string argument. onCreate reads the stored user
 * and parses the amount into a withdrawal transaction. The view shows the user's bonus balance,
 * and confirm posts the transaction with a request key fixed for this instance. On success it
 * dismisses itself, asks LanravoModule to refresh the user, shows a success alert, then fetches
 * the user again. After that fetch, whether it succeeds or fails, it clears the back stack, goes
 * home when the host is a HomeActivity and hides the progress modal. On failure it dismisses
 * itself and shows an error alert.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiTransactions;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Transaction;
import com.lanravo.model.User;
import com.lanravo.react.LanravoModule;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;

import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class WithdrawConfirmationDialog extends OverlayDialogFragment {

    private static final String ARG_AMOUNT = ".amount";

    private Transaction transaction;

    /**
     * Generated once per instance, so repeated confirms from the same dialog send the same key; a
     * recreated instance gets a new key.
     */
    private final String requestKey = UUID.randomUUID().toString();

    private User user;

    /**
     * The amount must parse as a double, for example "25.50"; otherwise Double.parseDouble in
     * onCreate throws.
     */
    public static WithdrawConfirmationDialog newInstance(String amount) {
        WithdrawConfirmationDialog frag = new WithdrawConfirmationDialog();
        frag.setArguments(new Bundle());
        frag.getArguments().putString(ARG_AMOUNT, amount);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = LanravoUserPreferences.instance(getActivity()).getUser();

        Double amount = Double.parseDouble(getArguments().getString(ARG_AMOUNT));
        transaction = Transaction.createWithdrawalTransaction(amount, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_withdraw_confirm, container, false);

        TextView userBonus = byId(view, R.id.bonusValue);
        // The confirmation format is filled with the stored user's bonus balance, not with the
        // withdrawal amount.
        userBonus.setText(String.format(getString(R.string.skz_withdrawal_confirm_format), user.getBonusBalance()));

        Button confirm = byId(view, R.id.confirm);
        Button cancel = byId(view, R.id.cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithdrawal();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    private void submitWithdrawal() {
        // Captured before the request because, after dismiss, getActivity and getFragmentManager
        // can return null while the callbacks still run.
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        ApiTransactions.getInstance(getActivity()).payment().createNewTransaction(user.getId(),
                requestKey, transaction, new LanravoCallback<Transaction[]>(getActivity()) {
                    @Override
                    public void success(Transaction[] transactions) {
                        // The first refresh goes through LanravoModule; the getUser call below
                        // then stores the fresh user in preferences.
                        dismiss();
                        //update user balance UI
                        LanravoModule.updateUser();
                        GeneralAlertDialog dialog =
                                GeneralAlertDialog.newInstance(R.string.skz_user_balance_withdrawal_successful, false, true, false);
                        dialog.show(fragmentManager);

                        ApiClient.getInstance(activity).user().getUser(new Callback<User>() {
                            @Override
                            public void success(User user, Response response) {
                                LanravoUserPreferences.instance(activity).updateUser(user);

                                // Popping with a null name and the inclusive flag removes every
                                // entry on the back stack before navigating home.
                                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                if (activity instanceof HomeActivity) {
                                    ((HomeActivity) activity).navigateHome();
                                }
                                ProgressModalDialog.dismiss(fragmentManager);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The failure path also clears the back stack and goes home, after
                                // hiding the progress modal and showing a toast.
                                ProgressModalDialog.dismiss(fragmentManager);
                                ViewUtils.placeholderToast(activity, activity.getString(R.string.skz_update_user_info_failed));
                                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                if (activity instanceof HomeActivity) {
                                    ((HomeActivity) activity).navigateHome();
                                }
                            }
                        });
                    }

                    @Override
                    public void failure(LanravoError error) {
                        dismiss();
                        GeneralAlertDialog dialog =
                                GeneralAlertDialog.newInstance(R.string.skz_withdraw_failed, false, true);
                        dialog.show(getFragmentManager());
                    }
                });
    }
}
