/*
 * Lets the user buy a tournament ticket offer with a new credit card, a stored card or PayPal,
 * then submits the purchase and opens a confirmation screen. newInstance packs the offer, the
 * optional stored card, the tournament and the PayPal settings into arguments that onCreate reads
 * back; onCreate also starts the PayPal service that onDestroy stops. Card entry is a staged form:
 * text listeners format and check the number, reveal the expiry, CVV and ZIP fields, and move
 * focus forward until finishInput builds a PurchaseEntries request. completeCreditCardInput, or a
 * confirmed PayPal result, stores the request in purchaseEntries and arms the submit listener,
 * which sends it to the server and, on success, swaps in PurchaseEntriesConfirmFragment.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.lanravo.R;
import com.lanravo.api.ApiTransactions;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.PurchaseEntries;
import com.lanravo.model.PurchaseEntriesResponse;
import com.lanravo.model.Store;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.FontManager;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.TextInputUtil;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.math.BigDecimal;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PurchaseEntriesFragment extends BaseHomeFragment implements BackStackMonitor {

    /**
     * Once the ZIP field holds exactly this many characters, the card input is completed without
     * waiting for the keyboard's done action.
     */
    private static final int MAX_ZIP_CDOE_LENGTH = 10;

    /**
     * Argument keys used by newInstance and read back in onCreate; the stored-card key is only
     * written when a card is supplied, so onCreate then reads null for it.
     */
    private static final String ARG_OFFER = ".offer";

    private static final String ARG_CARD = ".storedCard";

    private static final String ARG_PAYPAL = ".paypal";

    private static final String ARG_TOURNAMENT = ".currentEntries";

    /**
     * Used as the back stack name when the confirmation fragment replaces this screen.
     */
    private static final String TAG = ".confirmPurchasingTicket";

    /**
     * Caches the views of the card-entry group, which setupCreditCardInput builds once from
     * creditInputGroup.
     */
    private static class ViewHolder {

        /**
         * Made visible along with the expiry, CVV and ZIP fields; showCreditCardInput focuses it
         * just before the number field.
         */
        final View spacer;

        final EditText ccInput;

        final EditText zipInput;
        final EditText cvvInput;
        final EditText expInput;
        final CheckBox saveInfo;

        public ViewHolder(View aView) {
            this.spacer = ViewUtils.byId(aView, R.id.skz_credit_card_spacer);
            this.ccInput = ViewUtils.byId(aView, R.id.skz_credit_card_input);
            this.zipInput = ViewUtils.byId(aView, R.id.skz_credit_card_zip);
            this.cvvInput = ViewUtils.byId(aView, R.id.skz_credit_card_cvv);
            this.expInput = ViewUtils.byId(aView, R.id.skz_credit_card_expire);
            this.saveInfo = ViewUtils.byId(aView, R.id.skz_credit_card_save_info);
        }

        /**
         * Returns the form to its first stage: every field empty, only the number field visible
         * and editable, and the save box checked.
         */
        public void resetFields() {
            this.ccInput.setText(null);
            this.zipInput.setText(null);
            this.cvvInput.setText(null);
            this.expInput.setText(null);
            this.saveInfo.setChecked(true);
            this.zipInput.setVisibility(View.GONE);
            this.cvvInput.setVisibility(View.GONE);
            this.expInput.setVisibility(View.GONE);
            this.spacer.setVisibility(View.GONE);
            this.ccInput.setEnabled(true);
        }

        /**
         * Strips the grouping spaces the number listener inserts, so "4111 1111" gives "41111111".
         */
        public String getCreditCardNumber() {
            return ccInput.getText().toString().replace(" ", "");
        }

    }

    /**
     * The stored card may be null; the offer, tournament and PayPal object are later dereferenced
     * in onCreate and onCreateView, so they must be present.
     */
    public static PurchaseEntriesFragment newInstance(Tournament.LiveEvent.TicketOffer aTicketOffer,
                                                      Store.StoredCard aStoredCard, Tournament tournament, Store.PayPal aPayPal) {

        PurchaseEntriesFragment frag = new PurchaseEntriesFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);
        args.putParcelable(ARG_OFFER, aTicketOffer);
        if (aStoredCard != null)
            args.putParcelable(ARG_CARD, aStoredCard);
        args.putParcelable(ARG_TOURNAMENT, tournament);
        args.putParcelable(ARG_PAYPAL, aPayPal);
        return frag;
    }

    private User user;

    private Tournament.LiveEvent.TicketOffer offer;

    private Store.StoredCard storedCard;

    private Store.PayPal payPal;

    private ViewGroup depositTypeButtons;
    private ViewGroup creditInputGroup;
    private ViewGroup creditStoredGroup;

    /**
     * True while the card-entry group is visible; onBackPressed and showCreditCardInput branch on
     * it.
     */
    private boolean creditCardInputShown;

    private ViewHolder creditCardViewHolder;

    private Button submitButton;

    /**
     * The request the submit listener sends; set only by completeCreditCardInput and by a
     * confirmed PayPal result.
     */
    private PurchaseEntries purchaseEntries;

    /**
     * Full card digits, kept once the number passes the checks; null before that, and the number
     * listener uses it to tell a freshly typed number from the four digits shown afterwards.
     */
    private String creditCardNumber;

    private Tournament tournament;

    private Tournament.LiveEvent currentLiveEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        user = LanravoUserPreferences.instance(getActivity()).getUser();
        offer = getArguments().getParcelable(ARG_OFFER);
        storedCard = getArguments().getParcelable(ARG_CARD);
        payPal = getArguments().getParcelable(ARG_PAYPAL);
        tournament = getArguments().getParcelable(ARG_TOURNAMENT);
        // Requires the tournament argument to be present, since its live event supplies the
        // current entry count shown in onCreateView.
        currentLiveEvent = tournament.getLiveEvent();

        // Started here and stopped in onDestroy with the same intent, so the service runs for the
        // fragment's whole lifetime.
        getActivity().startService(payPal.getServiceIntent(getActivity()));

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        getActivity().stopService(payPal.getServiceIntent(getActivity()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_fragment_purchase_entries, container, false);

        TextView offer_name = byId(view, R.id.tier_name);
        TextView amount_cash = byId(view, R.id.amount);
        TextView entries = byId(view, R.id.entries);

        offer_name.setText(offer.getTitle());
        amount_cash.setText(String.valueOf(offer.getAmount()));
        entries.setText(String.valueOf(offer.getEntries()));


        TextView purchaseAmount = byId(view, R.id.skz_current_purchase_amount);
        TextView entriesToBuy = byId(view, R.id.entries_to_buy);
        TextView entriesTotalNumber = byId(view, R.id.skz_entries_total_num);

        // Shows the price with two decimals, so an amount of 4.5 appears as $4.50.
        purchaseAmount.setText(FontManager.cashSpan(getActivity(),
                String.format("$%.2f", offer.getAmount())));
        entriesToBuy.setText(String.valueOf(offer.getEntries()));
        // Displays the entry count after purchase: a live event with 3 entries and an offer of 5
        // shows 8.
        entriesTotalNumber.setText(
                String.valueOf(currentLiveEvent.getEntries() + offer.getEntries()));

        depositTypeButtons = byId(view, R.id.skz_deposit_type_buttons);
        creditStoredGroup = byId(view, R.id.skz_credit_card_stored_group);
        creditInputGroup = byId(view, R.id.skz_credit_card_input_group);
        // Must run before the click handlers and completeCreditCardInput below, because they read
        // creditCardViewHolder and creditInputGroup.
        setupCreditCardInput();

        byIdWithClick(view, R.id.skz_deposit_btn_credit_card, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showCreditCardInput();

            }
        });

        byIdWithClick(view, R.id.skz_deposit_btn_paypal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The offer amount becomes a USD sale labelled "deposit"; request code 0 is what
                // onActivityResult checks for.
                BigDecimal amount = new BigDecimal(offer.getAmount());

                PayPalPayment payment = new PayPalPayment(amount, "USD", "deposit", "sale");

                Intent intent = new Intent(getActivity(), PaymentActivity.class);

                intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPal.getConfiguration());

                intent.putExtra("com.paypal.android.sdk.payment", payment);

                startActivityForResult(intent, 0);

            }
        });

        submitButton = byId(view, R.id.skz_btn_deposit_submit);

        // With a valid stored card the form is skipped and the stored-card view is shown at once;
        // this has to follow the submitButton lookup because completeCreditCardInput enables that
        // button.
        if (storedCard != null && storedCard.isValid())
            completeCreditCardInput(PurchaseEntries.createCreditDepositUsingStoredInfo(offer.getId()));

        return view;

    }

    private void setupCreditCardInput() {

        creditCardViewHolder = new ViewHolder(creditInputGroup);

        final EditText ccInput = creditCardViewHolder.ccInput;
        final EditText zipInput = creditCardViewHolder.zipInput;
        final EditText cvvInput = creditCardViewHolder.cvvInput;
        final EditText expInput = creditCardViewHolder.expInput;
        CheckBox saveInfo = creditCardViewHolder.saveInfo;

        ccInput.addTextChangedListener(new ViewUtils.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The length and cursor position are read before the text is rewritten, so the
                // cursor can be placed again afterwards.
                int origLen = s.length();
                int selected = ccInput.getSelectionEnd();

                Timber.d("original length: %d, selection end: %d", origLen, selected);

                String number = s.toString().replace(" ", "");

                // checkCreditCardType also updates the brand logo; only a Visa or Mastercard
                // prefix with at least 16 digits and a passing checksum moves on to the next
                // stage, and every other case falls through to regrouping.
                if (checkCreditCardType(number))
                    if (number.length() >= 16 && checkValidCreditCard(number)) {

                        showAdditionalCreditCardInputs();
                        return;

                    }

                int l = number.length();

                // Regroups the digits in blocks of four, so "12345" becomes "1234 5"; four or
                // fewer digits are left as they are.
                if (l > 3) {

                    StringBuilder bldr = new StringBuilder();

                    for (int i = 0; i < l; i++) {

                        if (i > 0 && i % 4 == 0)
                            bldr.append(" ");

                        bldr.append(number.substring(i, i + 1));

                    }

                    // The listener is detached while the text is replaced, since setText would
                    // otherwise call it again, and it is reattached at the end.
                    ccInput.removeTextChangedListener(this);
                    ccInput.setText(bldr);

                    // A cursor that was at the end stays at the end; otherwise a position that is
                    // a multiple of 5 moves forward by one.
                    if (selected == origLen) {

                        ccInput.setSelection(bldr.length());

                    } else {
                        if (selected % 5 == 0)
                            selected++;

                        ccInput.setSelection(selected);

                    }

                    fixCursorPosition(ccInput, " ");

                    ccInput.addTextChangedListener(this);

                }

            }

            // Returns true for numbers starting with 4 (Visa logo) or with 51 to 55 (Mastercard
            // logo), and clears the logo in every other case.
            private boolean checkCreditCardType(String aNumber) {

                if (aNumber == null)
                    return false;

                // After showAdditionalCreditCardInputs replaces the field with the last four
                // digits, this returns before touching the logo, so the logo of the full number
                // stays visible.
                if (aNumber.length() == 4 && creditCardNumber != null)
                    return false;

                ImageView logo = byId(creditInputGroup, R.id.skz_credit_card_logo);

                if (aNumber.startsWith("4")) {
                    // visa cards begin with 4
                    logo.setImageResource(R.drawable.ic_visa_logo_card);
                    return true;

                } else if (aNumber.startsWith("5") && aNumber.length() > 1) {
                    // mastercard: 51 through 55
                    String digit2 = aNumber.substring(1, 2);
                    int num2 = Integer.parseInt(digit2);
                    if (num2 > 0 && num2 < 6) {
                        logo.setImageResource(R.drawable.ic_mastercard_logo_card);
                        return true;
                    }

                }

                logo.setImageDrawable(null);

                return false;
            }

            // Luhn checksum
            private boolean checkValidCreditCard(String aNumber) {

                // Walking from the rightmost digit, every second digit is doubled and reduced by 9
                // when over 9. For 4111111111111111 the eight undoubled ones give 8, and the
                // doubled digits give 7 × 2 + 8 = 22, so the sum is 30 and the check passes.
                int sum = 0;
                int digit = 0;
                int addend = 0;
                boolean doubled = false;
                for (int i = aNumber.length() - 1; i >= 0; i--) {
                    if (Character.isDigit(aNumber.charAt(i))) {
                        digit = Integer.parseInt(aNumber.substring(i, i + 1));
                        if (doubled) {
                            addend = digit * 2;
                            if (addend > 9) {
                                addend -= 9;
                            }
                        } else {
                            addend = digit;
                        }
                        sum += addend;
                        doubled = !doubled;
                    }
                }
                return sum % 10 == 0;

            }

        });

        // Tapping the number field runs fixCursorPosition, which keeps the cursor from sitting
        // just after a group space.
        ccInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                fixCursorPosition(ccInput, " ");

            }

        });

        // expiration
        expInput.addTextChangedListener(new ViewUtils.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                String chars = s.toString().replace("/", "");

                // Four digits without the slash mean the expiry is complete and focus moves to the
                // CVV; at two digits a slash is appended and the cursor is put after it.
                if (chars.length() == 4) {

                    cvvInput.requestFocus();

                } else if (chars.length() == 2) {
                    expInput.removeTextChangedListener(this);
                    expInput.setText(chars + "/");
                    expInput.setSelection(3);
                    expInput.addTextChangedListener(this);
                }

            }

        });

        expInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fixCursorPosition(expInput, "/");
            }
        });

        cvvInput.addTextChangedListener(new ViewUtils.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Three CVV characters move focus to the ZIP field.
                if (s.length() == 3)
                    zipInput.requestFocus();

            }

        });


        zipInput.addTextChangedListener(new ViewUtils.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == MAX_ZIP_CDOE_LENGTH) {
                    finishInput();
                }
            }
        });

        zipInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (TextInputUtil.isTextInputFinished(actionId, keyEvent)) {
                    finishInput();
                }
                // Returning false reports the editor action as not consumed, so the keyboard's
                // default handling still runs.
                return false;
            }
        });

    }

    /**
     * Builds the new-card request from the full number in creditCardNumber, not from the number
     * field, which by now shows only the last four digits. The expiry is sent as its digits with
     * the slash removed.
     */
    private void finishInput() {

        EditText zipInput = creditCardViewHolder.zipInput;
        final EditText cvvInput = creditCardViewHolder.cvvInput;
        final EditText expInput = creditCardViewHolder.expInput;

        CheckBox saveInfo = creditCardViewHolder.saveInfo;
        String exp = expInput.getText().toString().replace("/", "");
        String cvv = cvvInput.getText().toString();
        String zip = zipInput.getText().toString();

        completeCreditCardInput(PurchaseEntries.createPurchaseEntries(offer.getId(), creditCardNumber, cvv, exp, zip, saveInfo.isChecked(), false));
    }

    /**
     * Only acts when nothing is selected: if the cursor is past index 3 and the character just
     * before it is the separator, it moves back one place. For "1234 " with the cursor at 5, the
     * cursor moves to 4.
     */
    private void
    fixCursorPosition(EditText aTextView, String aBadChar) {

        int start = aTextView.getSelectionStart();
        int end = aTextView.getSelectionEnd();

        if (end == start) {
            String val = aTextView.getText().toString();
            if (end > 3
                    && aBadChar.equals(val.substring(end - 1, end)))
                aTextView.setSelection(end - 1, end - 1);

        }

    }

    /**
     * The first call clears the saved number and shows a fresh form; a later call puts the saved
     * number back into the field, and that runs the number listener again.
     */
    private void showCreditCardInput() {

        if (!creditCardInputShown) {
            creditCardNumber = null;
            creditCardViewHolder.resetFields();
            creditInputGroup.setVisibility(View.VISIBLE);
            creditCardInputShown = true;

        } else
            creditCardViewHolder.ccInput.setText(creditCardNumber);

        creditCardViewHolder.spacer.requestFocus();
        creditCardViewHolder.ccInput.requestFocus();
        // performClick runs the field's click listener, so the cursor correction is applied as
        // soon as the field gets focus.
        creditCardViewHolder.ccInput.performClick();

        ViewUtils.showKeyboard(creditCardViewHolder.ccInput);

    }

    /**
     * Only called after a number with at least 16 digits has passed the checks, so taking the last
     * four characters is always in range.
     */
    private void
    showAdditionalCreditCardInputs() {

        // The full number must be saved before the field is overwritten with the last four digits
        // below.
        creditCardNumber = creditCardViewHolder.getCreditCardNumber();
        String last4 = creditCardNumber.substring(
                creditCardNumber.length() - 4,
                creditCardNumber.length());

        creditCardViewHolder.ccInput.setText(last4);
        // Disabled so the shortened number can't be edited; resetFields enables it again.
        creditCardViewHolder.ccInput.setEnabled(false);
        creditCardViewHolder.spacer.setVisibility(View.VISIBLE);
        creditCardViewHolder.expInput.setVisibility(View.VISIBLE);
        creditCardViewHolder.cvvInput.setVisibility(View.VISIBLE);
        creditCardViewHolder.zipInput.setVisibility(View.VISIBLE);

        creditCardViewHolder.expInput.requestFocus();
        creditCardViewHolder.expInput.performClick();

        ViewUtils.showKeyboard(creditCardViewHolder.expInput);

    }

    /**
     * Shared end point for stored-card, new-card and PayPal-free paths: it records the request,
     * swaps the entry form for the stored-card summary, and enables submit.
     */
    private void
    completeCreditCardInput(PurchaseEntries purchaseEntries) {

        this.purchaseEntries = purchaseEntries;

        // hide the inputs
        ViewUtils.hideKeyboard(creditInputGroup);
        creditInputGroup.setVisibility(View.GONE);
        creditCardInputShown = false;
        // show the stored card
        creditStoredGroup.setVisibility(View.VISIBLE);
        depositTypeButtons.setVisibility(View.GONE);
        TextView storedNumber = byId(creditStoredGroup, R.id.skz_credit_card_stored_last4);

        // A request carrying a card number takes its logo and last four digits from that number;
        // without one, the stored card's last four digits are shown instead.
        if (this.purchaseEntries.getCard_number() != null) {
            if (this.purchaseEntries.getCard_number().startsWith("4")) {
                ImageView logo = byId(creditStoredGroup, R.id.skz_credit_card_stored_logo);
                logo.setImageResource(R.drawable.ic_visa_logo_card);
            } else if (this.purchaseEntries.getCard_number().startsWith("5")) {
                ImageView logo = byId(creditStoredGroup, R.id.skz_credit_card_stored_logo);
                logo.setImageResource(R.drawable.ic_mastercard_logo_card);
            }
            String last4 = this.purchaseEntries.getCard_number().substring(this.purchaseEntries.getCard_number().length() - 4);
            storedNumber.setText(getString(R.string.skz_credit_card_stored_last4_fmt, last4));
        } else if (storedCard != null)
            storedNumber.setText(getString(R.string.skz_credit_card_stored_last4_fmt,
                    storedCard.getLastFour()));

        // Choosing a new card returns to the payment-type buttons and disables submit until
        // another request is completed.
        byIdWithClick(creditStoredGroup, R.id.skz_credit_card_enter_new,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        creditStoredGroup.setVisibility(View.GONE);
                        depositTypeButtons.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(false);
                        submitButton.setOnClickListener(null);

                    }
                });

        // Each call replaces the submit listener, so it is never registered twice.
        submitButton.setEnabled(true);
        submitButton.setOnClickListener(mSubmitClickListener);

        Timber.d("Ticket Offer: %s", this.purchaseEntries.getLive_event_ticket_offer());

        // Logs the ZIP from the request for a new card and from the stored card otherwise.
        if (storedCard == null)
            Timber.d("CC: %s %s",
                    storedNumber.getText(),
                    this.purchaseEntries.getZip());
        else

            Timber.d("CC: %s %s",
                    storedNumber.getText(),
                    storedCard.getZip());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A PayPal payment buys the entries straight away, with no need to press submit.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // The confirmation's payment id becomes a PayPal purchase request; with no
            // confirmation extra nothing is sent.
            PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            if (confirm != null) {
                purchaseEntries = PurchaseEntries.createPayPalPurchase(offer.getId(), confirm.getProofOfPayment().getPaymentId());
                // The submit listener ignores its view argument, so null is passed.
                mSubmitClickListener.onClick(null);
            }
        }
    }

    /**
     * The first back press only closes an open card form; otherwise the back stack is popped. The
     * press is reported as handled either way.
     */
    @Override
    public boolean onBackPressed() {
        if (creditCardInputShown) {

            ViewUtils.hideKeyboard(creditInputGroup);
            creditInputGroup.setVisibility(View.GONE);
            creditCardInputShown = false;
            return true;

        } else {

            getFragmentManager().popBackStack();
            return true;

        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_fragment_purchase_entries);
    }

    /**
     * Shows a progress modal and sends the user id with the current purchaseEntries; that field
     * has to be set before this runs.
     */
    private View.OnClickListener mSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgressModal();

            ApiTransactions
                    .getInstance(getActivity())
                    .payment()
                    .purchaseTickets(user.getId(), purchaseEntries,
                            getPurchaseEntriesCallback());

        }
    };

    private Callback<PurchaseEntriesResponse> getPurchaseEntriesCallback() {
        return new Callback<PurchaseEntriesResponse>() {

            // The activity is captured when the callback is created, so a response arriving after
            // the fragment has left its activity is checked below before any fragment work.
            final FragmentActivity activity = getActivity();

            @Override
            public void success(PurchaseEntriesResponse purchaseEntriesResponse, Response response) {

                hideProgressModal();

                // The modal is hidden in both outcomes; only a fragment still attached updates the
                // tournament and navigates.
                if (activity != null && isAdded()) {

                    // Stores the server's remaining entry count on the tournament's live event,
                    // which is then passed to the confirmation screen.
                    tournament.getLiveEvent().setEntries(purchaseEntriesResponse.getEntriesRemaining());

                    Fragment fragment = PurchaseEntriesConfirmFragment.newInstance(offer,
                            tournament, purchaseEntriesResponse);
                    // Replaces the contents container and adds the transaction to the back stack,
                    // so back returns to this screen.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.contents_container, fragment, "confirm")
                            .addToBackStack(TAG)
                            .commit();

                }

            }

            @Override
            public void failure(RetrofitError error) {

                hideProgressModal();
                placeholderToast("Failed joining game after purchasing tickets!");

            }
        };
    }

}
