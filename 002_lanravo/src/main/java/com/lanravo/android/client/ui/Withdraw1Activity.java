/*
 * Collects a withdrawal amount, checks it against the user's funds and fee rules, and hands it to
 * the next withdrawal step. startLoading sends an info request whose successful reply sets fee,
 * feeThreshold and availableFunds, saves the refreshed user, may ask for a PIN, and then calls
 * clearLoadingFlag to fill the views and enable Next. Next parses and validates the amount and
 * packs it into a FeeParams. It then starts Withdraw1bActivity when part of the balance is locked,
 * or Withdraw2Activity otherwise, both under request code 1901. onActivityResult passes any
 * non-cancelled result of that step back to this activity's caller and closes the screen.
 */
package com.lanravo.android.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.CurrencyFormatter;
import com.lanravo.CurrencyTextWatcher;
import com.lanravo.FeeParams;
import com.lanravo.ServerResponse;
import com.lanravo.NetworkTasks;
import com.lanravo.LanravoPreferences;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Withdraw1Activity extends LanravoBaseActivity {
    private static String TAG = Withdraw1Activity.class.getName();

    /**
     * Container for the form, shown only once the withdrawal info has loaded.
     */
    private View loadedView;

    private Button cancelButton;
    private Button nextButton;
    private TextView balanceView;
    private TextView availableFundsView;
    private TextView feeDisclaimerView;

    private EditText amountField;
    /**
     * Separate field used only to carry the validation error popup; any edit to amountField clears
     * it.
     */
    private EditText amountErrorField;

    /**
     * Set once a successful info reply with a JSON result arrives. It decides which view state is
     * restored after a configuration change and what isDataLoaded reports.
     */
    private boolean infoLoaded;
    /**
     * Balance minus locked balance from the last info reply: a balance of 100.00 with 30.00 locked
     * gives 70.00. Amounts above it are rejected.
     */
    private double availableFunds;
    /**
     * Amounts below this carry the fee in FeeParams; amounts at or above it get no fee set.
     */
    private double feeThreshold;
    /**
     * Fee from the info reply. Zero hides the disclaimer and picks the plain help text.
     */
    private double fee;
    /**
     * Id of the pending info request, kept so that onDestroy2 can cancel it.
     */
    private int infoRequestId;

    /**
     * Texts captured before a configuration change and written back by setupListeners after the
     * layout is inflated again; they are unset on first creation.
     */
    private String savedBalance;
    private String savedAvailableFunds;
    private String savedAmount;

    private View progressView;
    private View progressBar;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_withdraw_1"));

        findViews();

        setupListeners();
    }

    /**
     * Inflates the layout again for the new configuration. The shown texts are copied out first,
     * then views and listeners are rebound, and one of three states is restored: still loading,
     * the loaded form, or the progress area without its spinner that an error leaves.
     */
    @Override
    public void onConfigurationUpdated(Configuration newConfig) {
        super.onConfigurationUpdated(newConfig);

        savedBalance = balanceView.getText().toString();
        savedAvailableFunds = availableFundsView.getText().toString();
        savedAmount = amountField.getText().toString();

        setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_withdraw_1"));

        findViews();

        setupListeners();

        if (loading) {
            setLoadingFlag();
        } else if (infoLoaded) {
            clearLoadingFlag();
        } else {
            showProgressOnly();
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();

        // Drops any pending info request, so a reply cannot land after the activity is destroyed.
        taskManager.cancelRequest(infoRequestId);
    }

    /**
     * Must run after every setContentView, since every view field points into the current layout.
     */
    private void findViews() {
        progressView = findViewByName("lanravoProgressView");
        progressBar = findViewByName("lanravoProgressBar");
        loadedView = findViewByName("lanravoLoadedView");
        cancelButton = (Button) findViewByName("lanravoCancelButton");
        nextButton = (Button) findViewByName("lanravoNextButton");
        amountField = (EditText) findViewByName("lanravoWithdrawAmount");
        findViewByName("lanravoWithdrawAmountLabel");
        balanceView = (TextView) findViewByName("lanravoWithdrawBalance");
        availableFundsView = (TextView) findViewByName("lanravoWithdrawAvailableFunds");
        amountErrorField = (EditText) findViewByName("lanravoWithdrawAmountError");
        feeDisclaimerView = (TextView) findViewByName("lanravoFeeDisclaimer");
    }

    /**
     * Also restores the saved texts, so it must follow findViews. Cancel and Next are not bound
     * here; clearLoadingFlag binds them once data exists.
     */
    private void setupListeners() {
        balanceView.setText(savedBalance);
        availableFundsView.setText(savedAvailableFunds);
        amountField.setText(savedAmount);

        if (infoLoaded) {
            clearLoadingFlag();
        }

        findViewByName("lanravoWithdrawAvailableFundsHelp").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help text for available funds is filled with the formatted locked balance.
                String locked = CurrencyFormatter.formatCurrency(getCurrentUser().lockedBalance);

                LanravoDialogActivity.showDialog(Withdraw1Activity.this, "lanravo_withdraw_available_funds",
                        "lanravo_withdraw_available_funds_help", new String[] { locked });
            }
        });

        findViewByName("lanravoWithdrawAmountHelp").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String funds = CurrencyFormatter.formatCurrency(availableFunds);
                String threshold = CurrencyFormatter.formatCurrency(feeThreshold);
                String fee1 = CurrencyFormatter.formatCurrency(fee);

                String message;

                // Picks one of three help texts. With no fee it lists only the funds. When funds
                // exceed the fee (funds 70.00, fee 2.00) it lists funds, threshold and fee. When
                // funds are not above the fee it lists only the threshold and the fee.
                if (fee == 0) {
                    String messageName;
                    messageName = "lanravo_withdraw_amount_help";
                    message = messageName;

                    LanravoDialogActivity.showDialog(Withdraw1Activity.this, "lanravo_withdraw_amount", message,
                            new String[] { funds });
                } else if (availableFunds > fee) {
                    String messageName = "lanravo_withdraw_amount_help_fee";
                    message = messageName;

                    LanravoDialogActivity.showDialog(Withdraw1Activity.this, "lanravo_withdraw_amount", message,
                            new String[] { funds, threshold, fee1 });
                } else {
                    String messageName = "lanravo_withdraw_amount_no_funds";
                    message = messageName;

                    LanravoDialogActivity.showDialog(Withdraw1Activity.this, "lanravo_withdraw_amount", message,
                            new String[] { threshold, fee1 });
                }
            }
        });

        // Two watchers: the currency watcher works on the input, and the second clears any error
        // indicator and popup as soon as the text changes.
        amountField.addTextChangedListener(new CurrencyTextWatcher(this));
        amountField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                amountField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                amountErrorField.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Validation moves focus to this field to show its popup; hiding the keyboard then keeps
        // it from staying up while the error is shown.
        amountErrorField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard(Withdraw1Activity.this, amountErrorField);
                }
            }
        });
    }

    @Override
    protected boolean isDataLoaded() {
        return infoLoaded;
    }

    /**
     * Hides the form and the fee disclaimer, disables Next, and shows the progress area with its
     * spinner.
     */
    @Override
    protected void setLoadingFlag() {
        super.clearLoadingFlag();

        nextButton.setEnabled(false);
        loadedView.setVisibility(View.GONE);
        feeDisclaimerView.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * After the base class reports the error, the form stays hidden and the progress area stays up
     * without its spinner, so Next cannot be pressed without loaded data.
     */
    @Override
    public void handleError(int statusCode, String message, boolean isDialog) {
        super.handleError(statusCode, message, isDialog);

        showProgressOnly();
    }

    private void showProgressOnly() {
        nextButton.setEnabled(false);
        loadedView.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs after the info reply, and again after a configuration change once data has loaded, so
     * the click listeners are rebound on the new buttons each time. If no current user is
     * available, the activity finishes instead of filling the form.
     */
    @Override
    public void clearLoadingFlag() {
        super.clearLoadingFlag();

        loadedView.setVisibility(View.VISIBLE);
        feeDisclaimerView.setVisibility(View.VISIBLE);

        progressView.setVisibility(View.GONE);

        if (getCurrentUser() == null) {
            finish();
            return;
        }

        // Fetched again from the current layout before use.
        amountField = (EditText) findViewByName("lanravoWithdrawAmount");
        balanceView.setText(CurrencyFormatter.formatCurrency(getCurrentUser().balance));
        availableFundsView.setText(CurrencyFormatter.formatCurrency(availableFunds));
        amountField.setHint(CurrencyFormatter.formatCurrency(0));

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(34056);
                finish();
            }
        });

        // With a fee, the disclaimer string is formatted with the fee as the first argument and
        // the threshold as the second.
        if (fee == 0) {
            feeDisclaimerView.setText("");
            feeDisclaimerView.setVisibility(View.GONE);
        } else {
            String feeThresholdString = CurrencyFormatter.formatCurrency(feeThreshold);
            String feeString = CurrencyFormatter.formatCurrency(fee);

            Object[] args = new Object[] { feeString, feeThresholdString };
            String string = getResources().getString(
                    getResourceResolver().getStringId("lanravo_withdraw_fee_disclaimer"), args);

            feeDisclaimerView.setText(string);
        }

        nextButton.setEnabled(true);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String amountText = amountField.getText().toString();
                // An empty field is rejected before parsing, since extracting its digits would
                // leave nothing to parse.
                if (amountText == null || amountText.length() == 0) {
                    String message;

                    message = getString(getResourceResolver().getStringId("lanravo_withdraw_error_missing_amount"));

                    int resId = getResourceResolver().getDrawableId("lanravo_indicator_input_error");
                    amountField.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                    amountErrorField.setError(message, null);
                    amountErrorField.requestFocus();

                    return;
                }

                // keep only the digits of the formatted text; they give the amount in cents
                String nonDigits = "\\D";
                // Text 12.34 keeps the digits 1234, which parse to 1234.0 and divide by 100 to
                // give 12.34.
                double amount = Double.valueOf(amountField.getText().toString().replaceAll(nonDigits, ""));
                amount = amount / 100;

                // Rejects amounts above the available funds, such as 80.00 when 70.00 is
                // available.
                if (amount > availableFunds) {
                    String message = (getString(getResourceResolver().getStringId("lanravo_withdraw_amount_error")));
                    int resId = getResourceResolver().getDrawableId("lanravo_indicator_input_error");

                    amountField.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                    amountErrorField.setError(message, null);
                    amountErrorField.requestFocus();

                    return;
                }

                // Rejects amounts the fee would use up, such as 2.00 or less when the fee is 2.00.
                if (amount <= fee) {
                    String feeString = CurrencyFormatter.formatCurrency(fee);
                    String message = (getString(getResourceResolver().getStringId("lanravo_withdraw_amount_error_fee"),
                            new Object[] { feeString }));
                    int resId = getResourceResolver().getDrawableId("lanravo_indicator_input_error");

                    amountField.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                    amountErrorField.setError(message, null);
                    amountErrorField.requestFocus();

                    return;
                }

                FeeParams withdrawal = new FeeParams();

                // The fee is set only below the threshold. With a threshold of 50.00 and a fee of
                // 2.00, 12.34 carries the fee and 60.00 does not. The threshold is passed on in
                // both cases.
                if (amount < feeThreshold) {
                    withdrawal.setFee(fee);
                }
                withdrawal.setFeeThreshold(feeThreshold);
                withdrawal.params.put("amount", amount);

                Intent intent;
                // A locked balance sends the user through the forfeiture screen first; either way
                // the result comes back under 1901.
                if (getCurrentUser().lockedBalance > 0) {
                    intent = new Intent(Withdraw1Activity.this, Withdraw1bActivity.class);
                    intent.putExtra("com.lanravo.intent.withdrawal", withdrawal);
                    startActivityForResult(intent, 1901);
                } else {
                    intent = new Intent(Withdraw1Activity.this, Withdraw2Activity.class);
                    intent.putExtra("com.lanravo.intent.withdrawal", withdrawal);
                    startActivityForResult(intent, 1901);
                }
            }
        });
    }

    /**
     * A successful reply with a JSON result stores the user and fee data, may start the PIN
     * screen, and then shows the form. A successful reply without a JSON result changes nothing,
     * so the progress state stays.
     */
    @Override
    protected void startLoading() {
        super.startLoading();

        Map<String, Object> params = new HashMap<String, Object>();
        infoRequestId = taskManager.sendRequest(NetworkTaskManager.RequestType.PAYMENT_WITHDRAW_INFO,
                new NetworkTasks.NetworkCallback() {
            @Override
            public void onResponse(int statusCode, ServerResponse response) {
                if (response.success) {
                    JSONObject json = (JSONObject) response.result;

                    if (null != json) {
                        infoLoaded = true;

                        LanravoUser user = new LanravoUser(Analytics.getJSONObject(json, "user"));
                        user.save(Withdraw1Activity.this);

                        feeThreshold = Analytics.getDouble(json, "feeThreshold", 0);
                        // Derived from the saved user rather than read from the reply: balance
                        // minus lockedBalance.
                        availableFunds = user.balance - user.lockedBalance;
                        fee = Analytics.getDouble(json, "fee", 0);

                        // Starts the PIN screen on request code 1, while the form is filled right
                        // after, behind it.
                        requirePin(Withdraw1Activity.this);

                        clearLoadingFlag();
                    }
                } else {
                    // Errors in the reply go to handleError with isDialog false and failures in
                    // onFailure with true; both end in showProgressOnly.
                    handleError(response.status, response.message, false);
                }
            }

            @Override
            public void onResult(ServerResponse response) {}

            @Override
            public void onFailure(int statusCode, String message) {
                handleError(statusCode, message, true);
            }
        }, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // by default return activity codes unless we encounter a user cancel
        super.onActivityResult(requestCode, resultCode, data);

        // A non-cancelled result from the next step is handed to this activity's caller and the
        // screen closes; RESULT_CANCELED leaves the form open.
        if (requestCode == 1901 && resultCode != Activity.RESULT_CANCELED) {
            setResult(resultCode);
            finish();
        }

        // Request 1 is the PIN screen: only result codes 1 and 2 keep the withdrawal open, and any
        // other code closes it.
        if (requestCode == 1) {
            if (resultCode != 1 && resultCode != 2) {
                finish();
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public static void hideKeyboard(Withdraw1Activity activity, EditText view) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        IBinder binder = view.getWindowToken();
        inputManager.hideSoftInputFromWindow(binder, 0);
    }

    /**
     * Asks for a PIN unless the per-user preference PIN_REQ_WITHDRAW is false; a missing
     * preference counts as true.
     */
    public static void requirePin(Withdraw1Activity activity) {
        if (LanravoPreferences.getInstance(activity).getScopedBoolean(activity.getCurrentUser(), "PIN_REQ_WITHDRAW",
                true)) {
            Intent intent = new Intent(activity, CashPinActivity.class);
            intent.putExtra("action", "requirePin");
            activity.startActivityForResult(intent, 1);
        }
    }
}
