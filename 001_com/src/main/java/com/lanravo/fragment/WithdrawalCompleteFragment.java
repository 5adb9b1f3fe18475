/*
 * Shows the last step of a cash withdrawal: the amount and withdrawal code passed as arguments
 * appear in disabled fields beside the user's cash balance and withdrawable funds. Cancel clears
 * the whole back stack. Confirm either opens a confirmation dialog when the user holds bonus
 * funds, or calls submitWithdrawal. That method posts a withdrawal transaction under a progress
 * modal; on success it refreshes the stored user, clears the back stack and returns home, and on
 * failure it shows an alert and re-enables the button.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiTransactions;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.WithdrawConfirmationDialog;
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

public class WithdrawalCompleteFragment extends BaseHomeFragment
{
    private static final String ARG_AMOUNT = ".amount";
    private static final String ARG_CODE = ".code";

    /**
     * Cash balance minus bonus balance, set in onCreateView; for cash 50.0 and bonus 20.0 it holds
     * 30.0.
     */
    private double availableFunds;

    private String amount;
    private String code;

    /**
     * Confirm only calls submitWithdrawal while this is false; the user-refresh failure path
     * resets it to false.
     */
    private boolean submitted = false;

    private EditText amountInput;
    private EditText codeInput;

    private User user;

    Button confirmButton;

    /**
     * @param amount amount to withdraw
     * @param code the withdrawal code
     * @return new instance of the fragment
     */
    public static WithdrawalCompleteFragment newInstance(String amount, String code)
    {
        WithdrawalCompleteFragment frag = new WithdrawalCompleteFragment();
        // The arguments bundle is attached before filling so onCreate can read both values back
        // after the fragment is recreated.
        frag.setArguments(new Bundle());
        frag.getArguments().putString(ARG_AMOUNT, amount);
        frag.getArguments().putString(ARG_CODE, code);

        return frag;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.skz_withdrawal_funds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        amount = getArguments().getString(ARG_AMOUNT);
        code = getArguments().getString(ARG_CODE);
        // The cached user must be present, because onCreateView reads its balances without a null
        // check.
        user = LanravoUserPreferences.instance(getActivity()).getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.skz_fragment_withdrawal_cash_out, container, false);

        TextView balance = byId(view, R.id.skz_withdrawal_account_balance);
        balance.setText(getString(R.string.skz_withdrawal_format, user.getCashBalance()));

        TextView available = byId(view, R.id.skz_withdrawal_available_withdrawal);
        availableFunds = user.getCashBalance() - user.getBonusBalance();
        available.setText(getString(R.string.skz_withdrawal_format, availableFunds));

        amountInput = byId(view, R.id.skz_withdrawal_withdrawal_amount);
        amountInput.setText(amount);
        // The amount and code fields are read-only here; their values come only from the
        // arguments.
        amountInput.setEnabled(false);

        codeInput = byId(view, R.id.withdrawal_code);
        codeInput.setText(code);
        codeInput.setEnabled(false);

        byIdWithClick(view,R.id.skz_withdrawal_cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.hideKeyboard(amountInput);
                // Popping with a null name and the inclusive flag removes every back stack entry,
                // leaving the whole withdrawal flow.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        confirmButton = byIdWithClick(view, R.id.skz_withdrawal_next, confirmationListener);
        confirmButton.setText(R.string.skz_confirmation);

        return view;
    }

    private View.OnClickListener confirmationListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The double is compared through its string form: a bonus of 0.0 gives "0.0" and
            // submits directly, while 5.0 gives "5.0" and opens the dialog.
            String userBonusBalance = String.valueOf(user.getBonusBalance());
            /*
             * A user that has bonus funds is prompted to confirm the withdrawal.
             * Otherwise the withdrawal is submitted unprompted.
             * */
            if(!userBonusBalance.equals("0.0"))
            {
                showDialog(WithdrawConfirmationDialog.newInstance(amount));
            }
            else if(!submitted)
            {
                submitWithdrawal();
            }
        }
    };

    private void submitWithdrawal()
    {
        confirmButton.setEnabled(false);
        // The amount is parsed again from the arguments, so a value that is not a decimal number
        // makes parseDouble throw here, after the button is already disabled.
        final Double amount = Double.parseDouble(getArguments().getString(ARG_AMOUNT));

        Transaction transaction = Transaction.createWithdrawalTransaction(amount, code);
        // Activity and fragment manager are captured now because the callbacks may run after the
        // fragment is detached, when getActivity would return null.
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        ProgressModalDialog.show(fragmentManager);

        // Each call sends a new random UUID string along with the user id and the transaction.
        ApiTransactions.getInstance(activity).payment().createNewTransaction(user.getId(),
                UUID.randomUUID().toString(), transaction,
                new LanravoCallback<Transaction[]>(activity)
        {
            @Override
            public void success(Transaction[] transactions)
            {
                // The success dialog and user refresh run only while the fragment is still
                // attached; otherwise the progress modal is just dismissed.
                if (activity != null && isAdded())
                {
                    GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_user_balance_withdrawal_successful, false, /*not an error*/ true, false /*dont track*/);
                    dialog.show(fragmentManager);
                    // The refreshed user is then fetched so the stored balance reflects the
                    // withdrawal.
                    LanravoModule.updateUser();

                    //withdrawal successful update user info to update balance
                    ApiClient.getInstance(activity).user().getUser(new Callback<User>()
                    {
                        @Override
                        public void success(User user, Response response)
                        {
                            // Preferences are updated and navigation done only if still attached,
                            // but the modal is dismissed in either case.
                            if(isAdded())
                            {
                                LanravoUserPreferences.instance(activity).updateUser(user);
                                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                if(activity instanceof HomeActivity)
                                {
                                    ((HomeActivity) activity).navigateHome();
                                }
                            }

                            ProgressModalDialog.dismiss(fragmentManager);
                        }

                        @Override
                        public void failure(RetrofitError error)
                        {
                            // The withdrawal already succeeded, so a failed refresh only shows a
                            // toast and still goes home.
                            ProgressModalDialog.dismiss(fragmentManager);
                            ViewUtils.placeholderToast(activity, activity.getString(R.string.skz_update_user_info_failed));
                            submitted = false;
                            if(activity instanceof HomeActivity)
                            {
                                ((HomeActivity) activity).navigateHome();
                            }
                        }

                    });
                }
                else
                {
                    ProgressModalDialog.dismiss(fragmentManager);
                }
            }

            @Override
            public void failure(LanravoError error)
            {
                ProgressModalDialog.dismiss(fragmentManager);
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_withdraw_failed, false, /*not an error*/ true);
                dialog.show(fragmentManager);
                // Re-enabling the button lets the user retry after the failure alert.
                confirmButton.setEnabled(true);
            }
        });
    }
}
