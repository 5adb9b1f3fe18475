/*
 * Lets the user type a cash amount to withdraw and passes it, with an optional withdrawal code, on
 * to the personal info step. The inner DecimalInputTextWatcher checks each edit. When the text is
 * not a decimal with at most two digits after the dot, it restores the previous text. Otherwise it
 * parses the amount into the whole-dollar mWithdrawalAmount, caps it at the available funds, and
 * enables or disables Next. The Next listener checks that amount against the minimum and the fee
 * threshold, and then continueWithdrawal navigates.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Allows the user to enter an amount to withdraw
 */
public class WithdrawalCashOutFragment extends BaseHomeFragment {

    private DecimalInputTextWatcher textWatcher;

    /**
     * Cash balance minus bonus balance; the watcher caps typed amounts at this value.
     */
    private double mAvailableFunds;
    private Button mNextButton;
    private User mUser;
    /**
     * Holds whole dollars only, because the watcher truncates the parsed text; for example "9.75"
     * is stored as 9.
     */
    private Integer mWithdrawalAmount;
    private EditText mAmountInput;
    private EditText mWithdrawCode;

    @Override
    public String getTitle() {
        return getString(R.string.skz_withdrawal_funds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // The handler posted below hides this modal after 500 ms, whether or not anything has
        // loaded.
        showProgressModal();

        final View view = inflater.inflate(R.layout.skz_fragment_withdrawal_cash_out, container, false);

        final TextView balance = byId(view, R.id.skz_withdrawal_account_balance);
        balance.setText(getString(R.string.skz_withdrawal_format, mUser.getCashBalance()));


        final TextView availableWithdrawal = byId(view, R.id.skz_withdrawal_available_withdrawal);
        // Example: a cash balance of 25.00 with a 5.00 bonus gives 20.00 available.
        mAvailableFunds = mUser.getCashBalance() - mUser.getBonusBalance();
        mWithdrawalAmount = 0;
        availableWithdrawal.setText(getString(R.string.skz_withdrawal_format, mAvailableFunds));

        mAmountInput = byId(view, R.id.skz_withdrawal_withdrawal_amount);
        mAmountInput.setText(getString(R.string.skz_withdrawal_format2, (float) mWithdrawalAmount));

        // Allows two digits after the dot. The same watcher instance is removed and re-added while
        // capping, so it is kept in a field.
        textWatcher = new DecimalInputTextWatcher(mAmountInput, 2);
        mAmountInput.addTextChangedListener(textWatcher);

        mAmountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Timber.d("DONE");
                }

                // Returning false lets the editor also run its default handling for the action.
                return false;
            }
        });


        byIdWithClick(view, R.id.skz_withdrawal_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(mAmountInput);
                getActivity().onBackPressed();
            }
        });

        mNextButton = byIdWithClick(view, R.id.skz_withdrawal_next, mNextListener);
        // Next starts disabled and half transparent; the watcher enables it once a nonzero amount
        // is typed.
        mNextButton.setClickable(false);
        mNextButton.setAlpha(.5f);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hideProgressModal();
            }
        }, 500);

        mWithdrawCode = byId(view, R.id.withdrawal_code);

        return view;
    }

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewUtils.hideKeyboard(mAmountInput);

            // Check the Withdrawal Amount
            if (mWithdrawalAmount <= 1.5f) {
                // mWithdrawalAmount is an integer, so this dialog appears for 0 and 1, and amounts
                // of 2 and above pass.
                final GeneralAlertDialog dialog = GeneralAlertDialog.
                        newInstance("Invalid Amount",
                                "You cannot withdraw that amount", "Okay");

                // The cancel flag and the listener are set on the class, not on the instance, and
                // before the dialog is shown.
                GeneralAlertDialog.setShowCancelButton(false);
                GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        // Do nothing
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                    }
                });

                dialog.show(getFragmentManager());

            } else if (mWithdrawalAmount < 10.0f) {

                // Amounts 2 to 9 reach this branch. The user must confirm the fee dialog before
                // continuing, and cancelling leaves the screen as it is.
                final GeneralAlertDialog dialog = GeneralAlertDialog.
                        newInstance("Withdrawal Fee",
                                "A $1.50 processing fee will be charged for withdrawals below $10.00", "Okay");

                GeneralAlertDialog.setShowCancelButton(true);
                GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        continueWithdrawal();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                        // Do nothing
                    }
                });

                dialog.show(getFragmentManager());
            } else {

                // Withdraw Amount is $10.00 or more
                continueWithdrawal();
            }
        }
    };

    private void continueWithdrawal() {

        // The input is rewritten from the truncated whole amount, so typed cents are dropped
        // before the text is passed on; for example "12.50" is written back from 12.
        Timber.d("Withdrawal Amount: $%.2f", (float) mWithdrawalAmount);
        mAmountInput.setText(getString(R.string.skz_withdrawal_format2, (float) mWithdrawalAmount));
        // An empty code field uses the one-argument newInstance; otherwise the code text is passed
        // along with the amount.
        if (mWithdrawCode.getText().toString().equals("")) {
            navigateTo(WithdrawalPersonalInfoFragment.newInstance(mAmountInput.getText().toString()));
        } else {
            navigateTo(WithdrawalPersonalInfoFragment.newInstance(mAmountInput.getText().toString(), mWithdrawCode.getText().toString()));
        }
    }


    /**
     * Saves the last accepted text and cursor position in beforeTextChanged, so that
     * afterTextChanged can put them back when an edit fails isValid.
     */
    public class DecimalInputTextWatcher implements TextWatcher {

        private int mCursorPosition;

        private int mDigitsAfterDot;

        private String mPreviousValue;

        private boolean mRestoringPreviousValueFlag;

        private EditText mEditText;

        public DecimalInputTextWatcher(EditText editText, int digitsAfterDot) {
            this.mDigitsAfterDot = digitsAfterDot;
            this.mEditText = editText;
            this.mPreviousValue = "";
            this.mRestoringPreviousValueFlag = false;
        }

        @Override
        public void afterTextChanged(Editable s) {

            // While the flag is set, the change is the restore itself; it is skipped and the flag
            // is cleared, so the restore does not start another validation.
            if (!mRestoringPreviousValueFlag) {
                if (!isValid(s.toString())) {
                    mRestoringPreviousValueFlag = true;
                    restorePreviousValue();
                } else {
                    // Empty text disables Next without parsing, since parseDouble would throw on
                    // an empty string.
                    if (mAmountInput.getText().toString().length() != 0)
                    {
                        // Text with a leading dot, such as ".5", passes isValid but disables Next
                        // without being parsed.
                        if (mAmountInput.getText().charAt(0) == '.' && !mAmountInput.getText().toString().equals("")) {

                            mNextButton.setClickable(false);
                            mNextButton.setAlpha(.5f);
                        } else {
                            String val = mAmountInput.getText().toString();
                            // The cast drops the fraction, so "0.75" gives 0 and disables Next
                            // even though the text is not zero.
                            mWithdrawalAmount = (int) Double.parseDouble(val.toString());

                            if (mWithdrawalAmount != 0) {

                                // Compares whole dollars with the limit, which can have a
                                // fraction. With 20.50 available, typing 21 is capped, while 20.99
                                // truncates to 20 and is left unchanged.
                                if (mWithdrawalAmount > mAvailableFunds) {

                                    // Cap the amount at the available funds
                                    mAmountInput.removeTextChangedListener(textWatcher);
                                    // The listener is removed around setText so that writing the
                                    // capped text does not run this method again;
                                    // mWithdrawalAmount takes the truncated funds, so 20.50
                                    // becomes 20.
                                    mAmountInput.setText(getString(R.string.skz_withdrawal_format2, mAvailableFunds));
                                    mWithdrawalAmount = (int) mAvailableFunds;
                                    val = mAmountInput.getText().toString();
                                    // Puts the cursor three characters before the end of the
                                    // capped text.
                                    mAmountInput.setSelection(val.length() - 3);
                                    mAmountInput.addTextChangedListener(textWatcher);

                                    mNextButton.setClickable(true);
                                    mNextButton.setAlpha(1f);

                                } else {

                                    mNextButton.setClickable(true);
                                    mNextButton.setAlpha(1f);
                                }
                            } else {
                                mNextButton.setClickable(false);
                                mNextButton.setAlpha(.5f);
                            }


                        }
                    } else {
                        mNextButton.setClickable(false);
                        mNextButton.setAlpha(.5f);
                    }
                }
            } else {
                mRestoringPreviousValueFlag = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records only user edits; during a restore the saved text and cursor must stay as
            // they were.
            if (!mRestoringPreviousValueFlag) {
                mPreviousValue = s.toString();
                mCursorPosition = mEditText.getSelectionStart();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        private void restorePreviousValue() {
            // setText fires the watcher again, and the flag set just before it makes
            // afterTextChanged skip that call.
            mEditText.setText(mPreviousValue);
            mEditText.setSelection(mCursorPosition);
        }

        /**
         * Accepts digits with an optional dot followed by up to mDigitsAfterDot digits, an empty
         * string, or a lone dot. With 2, "12", "12.3", "12.34", "." and "" pass, while "12.345"
         * and "1a" fail.
         */
        private boolean isValid(String s) {
            Pattern patternWithDot = Pattern.compile(
                    "[0-9]*((\\.[0-9]{0," + mDigitsAfterDot + "})?)||(\\.)?");

            Matcher matcherDot = patternWithDot.matcher(s);

            return matcherDot.matches();
        }
    }


}
