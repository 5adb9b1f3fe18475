/*
 * Runs the deposit screen for one offer: it shows the current balance, the deposit plus bonus and
 * the resulting balance, can animate in a promo line, and lets the user pay by card or through the
 * PayPal SDK's PaymentActivity. Card entry is staged: the number field formats and checks itself,
 * then reveals expiry, security code and zip fields. finishInput, or a valid stored card, turns
 * the entry into a Transaction kept in mDepositTransaction and enables submit. Both payment paths
 * end in the same createNewTransaction call, whose callback either opens the confirmation fragment
 * and refreshes the user or offers a retry.
 */
package com.lanravo.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiTransactions;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.model.PromoCode;
import com.lanravo.model.Store;
import com.lanravo.model.Transaction;
import com.lanravo.model.User;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.FontManager;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Works as a back-stack-aware home fragment; onBackPressed first collapses the card entry panel
 * and only pops the stack when that panel is already closed.
 */
public class DepositFragment extends BaseHomeFragment implements BackStackMonitor
{
	private User       mUser;
	private Store.Offer mOffer;
	private PromoCode   mPromo;
	private Store.StoredCard mStoredCard;
	private Store.PayPal mPayPal;

	private ViewGroup mDepositTypeButtons;

	private ViewHolder mCreditCardViewHolder;

	/**
	 * True while the card entry panel is visible; showCreditCardInput sets it, and
	 * completeCreditCardInput and onBackPressed clear it.
	 */
	private boolean mCreditCardInputShown;
	private ViewGroup mCreditInputGroup;
	private ViewGroup mCreditStoredGroup;

	/**
	 * Menu for switching the zip keyboard between letters and digits; the zip field's focus
	 * listener shows and hides it.
	 */
	private ViewGroup cardZipMenu;
	private EditText cardZipInput;

    private View      mGroupPromo;
    private View mGroupCurrent;
    private View mGroupDeposit;
    private View mGroupNewBalance;
    private TextView  mPromoLabel;
    private TextView  mPromoAmount;
	private LanravoUserPreferences prefs;
	/**
	 * Balance after deposit and bonus, before any promo; it is the start value of the promo
	 * count-up animation.
	 */
	private float mTotal;
	private TextView mNewBalance;
	private Button    mSubmit;
    private ViewTreeObserver mObserver;
	/**
	 * The transaction to send on submit, built from card entry, stored card info or a PayPal
	 * confirmation; a retry resends the same object.
	 */
	private Transaction mDepositTransaction;
	/**
	 * Made once per fragment creation, so every submission and retry from this instance sends the
	 * same id.
	 */
	private String requestTransactionId;
	private ProofOfPayment mPayPalProof;

	/**
	 * Full number without spaces, saved before the number field is cut down to the last four
	 * digits; finishInput sends this value.
	 */
	private String mCreditCardNumber;
    /**
     * Typing this many characters into the zip field finishes card entry on its own.
     */
    private static final int MAX_ZIP_CDOE_LENGTH = 10;

	/**
	 * Argument keys; offer and PayPal are always stored, while promo and stored card are only
	 * stored when non-null and read back as null otherwise.
	 */
	private static final String ARG_OFFER  = ".offer";
	private static final String ARG_PROMO  = ".promo";
	private static final String ARG_CARD = ".storedCard";
	private static final String ARG_PAYPAL = ".paypal";

	/**
	 * The PayPal argument must be non-null, because onCreate starts its service straight away.
	 */
	public static DepositFragment newInstance(Store.Offer aOffer,
											  PromoCode aPromoCode,
											  Store.StoredCard aStoredCard,
											  Store.PayPal aPayPal)
	{
		DepositFragment frag = new DepositFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);

		args.putParcelable(ARG_OFFER, aOffer);

		if ( aPromoCode != null )
		{
			args.putParcelable(ARG_PROMO, aPromoCode);
		}

		if ( aStoredCard != null )
		{
			args.putParcelable(ARG_CARD, aStoredCard);
		}

		args.putParcelable(ARG_PAYPAL, aPayPal);

		return frag;
	}

	@Override
	public String getTitle()
	{
		return getString(R.string.skz_fragment_deposit);
	}

	/**
	 * Returns true on both paths, so the host never handles the back press itself.
	 */
	@Override
	public boolean onBackPressed()
	{
        Timber.d("onBackPressed()");
        if (cardZipMenu != null) {
            cardZipMenu.setVisibility(View.GONE);
        }
		if ( mCreditCardInputShown )
		{
			ViewUtils.hideKeyboard(mCreditInputGroup);
			mCreditInputGroup.setVisibility(View.GONE);
			mCreditCardInputShown = false;
			return true;
		}

		this.getFragmentManager().popBackStackImmediate();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Loads the user from preferences and the arguments, starts the PayPal service paired with
		// the stopService call in onDestroy, and fixes the request id for this instance.
		super.onCreate(savedInstanceState);

		mUser     = LanravoUserPreferences.instance(getActivity()).getUser();
		prefs     = LanravoUserPreferences.instance(getActivity());
		mOffer    = getArguments().getParcelable(ARG_OFFER);
		mPromo    = getArguments().getParcelable(ARG_PROMO);
		mStoredCard = getArguments().getParcelable(ARG_CARD);
		mPayPal = getArguments().getParcelable(ARG_PAYPAL);
		getActivity().startService(mPayPal.getServiceIntent(getActivity()));
		requestTransactionId = UUID.randomUUID().toString();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		getActivity().stopService(mPayPal.getServiceIntent(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
        final View mRoot;
		final View view = inflater.inflate(R.layout.skz_fragment_deposit, container, false);

		TextView amount_cash = byId(view, R.id.skz_deposit_cash_amount);
		amount_cash.setText(getString(R.string.skz_cash_deposit_format, mOffer.getAmount()));

		TextView amount_bonus           = byId(view, R.id.skz_deposit_bonus_amount);
		TextView deposit_and_bonus_label = byId(view, R.id.skz_deposit_plus_bonus_label);
		// With a bonus, the label is restyled from its first "+" to the end with the condensed
		// font at 14 density-independent pixels. Without one, the bonus and plus sign are hidden
		// and the cash amount is centred.
		if ( mOffer.getBonus() > 0 )
		{
			amount_bonus.setText(getString(R.string.skz_cash_bonus_format, mOffer.getBonus()));

			String label_text = deposit_and_bonus_label.getText().toString();
			SpannableStringBuilder bldr = new SpannableStringBuilder(label_text);

			Typeface neue_black_cond = FontManager.instance(getActivity()).getFont(getString(R.string.skz_neue_black_cond));
			int start = label_text.indexOf("+");
			int stop  = label_text.length();
			bldr.setSpan(new FontManager.AssetTypefaceSpan(neue_black_cond), start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			bldr.setSpan(new AbsoluteSizeSpan(14, true), start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			deposit_and_bonus_label.setText(bldr);
		}
		else
		{
			amount_bonus.setVisibility(View.GONE);
			byId(view, R.id.skz_deposit_bonus_plus_sign).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)amount_cash.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			amount_cash.setLayoutParams(params);

			deposit_and_bonus_label.setText(R.string.skz_deposit_only);
		}

		TextView current_balance = byId(view, R.id.skz_deposit_current_balance);
		current_balance.setText(getString(R.string.skz_deposit_format, mUser.getCashBalance()));

		TextView deposit_and_bonus = byId(view, R.id.skz_deposit_deposit_amount);
		deposit_and_bonus.setText(getString(R.string.skz_deposit_format, mOffer.getAmount() + mOffer.getBonus()));

		// For example, balance 20, offer 50 and bonus 10 give 80.
		mTotal = (float) mUser.getCashBalance() + mOffer.getAmount() + mOffer.getBonus();
		mNewBalance = byId(view, R.id.skz_deposit_new_balance);
		mNewBalance.setText(getString(R.string.skz_deposit_format, mTotal));

		mDepositTypeButtons = byId(view, R.id.skz_deposit_type_buttons);

		mCreditStoredGroup  = byId(view, R.id.skz_credit_card_stored_group);
		mCreditInputGroup  = byId(view, R.id.skz_credit_card_input_group);
		cardZipMenu = byId(view, R.id.skz_credit_card_zip_llmenu);
		// These listeners are registered before setupCreditCardInput assigns cardZipInput, hence
		// the null checks; by the time a button is clicked the field is set.
		byIdWithClick(view, R.id.skz_credit_card_zip_keyboard_letters, new View.OnClickListener() {
			public void onClick(View v) {
				if (cardZipInput != null) {
					cardZipInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				}
			}
		});
		byIdWithClick(view, R.id.skz_credit_card_zip_keyboard_numbers, new View.OnClickListener() {
			public void onClick(View v) {
				if (cardZipInput != null) {
					cardZipInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			}
		});
		// Must run before the stored-card shortcut below, which relies on the view holder groups
		// being ready.
		setupCreditCardInput();

		byIdWithClick(view, R.id.skz_deposit_btn_credit_card, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showCreditCardInput();
			}
		});

		byIdWithClick(view, R.id.skz_deposit_btn_paypal, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only the offer amount is charged in dollars as a sale; the bonus is not part of
				// the payment. The result comes back in onActivityResult, which ignores the
				// request code.
				BigDecimal amount = new BigDecimal(mOffer.getAmount());
				PayPalPayment payment = new PayPalPayment(amount, "USD", "deposit", "sale");

				Intent intent = new Intent(getActivity(), PaymentActivity.class);
				intent.putExtra("com.paypal.android.sdk.paypalConfiguration", mPayPal.getConfiguration());
				intent.putExtra("com.paypal.android.sdk.payment", payment);
				startActivityForResult(intent, 0);
			}
		});

		// mSubmit has to be looked up before completeCreditCardInput, which enables it and
		// attaches the submit listener.
		mSubmit = byId(view, R.id.skz_btn_deposit_submit);
		if ( mStoredCard != null && mStoredCard.isValid() )
		{
			// A stored card produces a transaction that carries only offer and promo, so the
			// stored-group label later falls back to mStoredCard's last four.
			String promo = (mPromo == null ? null : mPromo.getCode());
			completeCreditCardInput(Transaction.createCreditDepositUsingStoredInfo(mOffer.getId(), promo));
		}

		mRoot = byId(view, R.id.skz_deposit_root);

		if ( mPromo != null )
		{
			mPromoLabel = byId(view, R.id.skz_deposit_promo_label);
			mPromoAmount = byId(view, R.id.skz_deposit_promo_amount);

			mGroupPromo      = byId(view, R.id.skz_deposit_promo_group);
			mGroupCurrent    = byId(view, R.id.skz_deposit_current_balance_group);
			mGroupDeposit    = byId(view, R.id.skz_deposit_deposit_amount_group);
			mGroupNewBalance = byId(view, R.id.skz_deposit_new_balance_group);

			mPromoLabel.setText(getString(R.string.skz_deposit_promo_fmt, mPromo.getCode()));
            // A percent promo is taken from the offer amount, while a flat promo is used as is: 10
            // percent of a 50 offer gives 5.0, and a flat 5 gives 5.0.
            final float amount = (float) (mPromo.getAmount() * (mPromo.isPercent() ? mOffer.getAmount() / 100.0f : 1.0f));
			mPromoAmount.setText(getString(R.string.skz_deposit_format, amount));

			mGroupPromo.setVisibility(View.VISIBLE);

            // The listener waits for the first frame in which the promo group has a size, because
            // positions and heights are zero before layout.
            mObserver = container.getViewTreeObserver();
            mObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				@Override
				public boolean onPreDraw()
				{
                    if ( mObserver.isAlive() )
                    {
                        if ( mGroupPromo.getWidth() != 0 && mGroupPromo.getHeight() != 0 )
                        {
                            // Removed at once so the slide-in runs only one time.
                            mObserver.removeOnPreDrawListener(this);

                            int[] pos = new int[2];
                            mGroupPromo.getLocationInWindow(pos);

                            // Moving the group up by its bottom edge in the window puts it fully
                            // above the window top, so it slides down from off screen.
                            int dYPromo = pos[1] + mGroupPromo.getHeight();
                            mGroupPromo.setTranslationY(-dYPromo);

                            List<Animator> anims = new ArrayList<Animator>();

                            ObjectAnimator anim = ObjectAnimator.ofFloat(mGroupPromo, View.TRANSLATION_Y, -dYPromo, 0);
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // Invalidating the root on each step redraws the area the
                                    // promo group moves through.
                                    mRoot.invalidate();
                                }
                            });
                            anims.add(anim);

                            // The other three groups start offset by the distance from the promo
                            // group's top to the current-balance group's top and settle back into
                            // place together with it.
                            int dYGroups = mGroupCurrent.getTop() - mGroupPromo.getTop();
                            anims.add(ObjectAnimator.ofFloat(mGroupCurrent, View.TRANSLATION_Y, -dYGroups, 0));
                            anims.add(ObjectAnimator.ofFloat(mGroupDeposit, View.TRANSLATION_Y, -dYGroups, 0));
                            anims.add(ObjectAnimator.ofFloat(mGroupNewBalance, View.TRANSLATION_Y, -dYGroups, 0));

                            AnimatorSet set = new AnimatorSet();
                            set.setInterpolator(new DecelerateInterpolator());
                            set.playTogether(anims);
                            set.setDuration(1500);
                            set.addListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    // After the 1.5 second slide, the new balance counts up from
                                    // mTotal to mTotal plus the promo amount, for example 80 to
                                    // 85, over another 1.5 seconds.
                                    ValueAnimator anim = ValueAnimator.ofFloat(mTotal, mTotal + amount);
                                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                    {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation)
                                        {
                                            mNewBalance.setText(getString(R.string.skz_deposit_format,
                                                                          animation.getAnimatedValue()));
                                        }
                                    });
                                    anim.setDuration(1500);
                                    anim.start();
                                }
                            });
                            set.start();
                        }
                    }

                    // Returning false cancels the current draw pass, so views are not shown at
                    // their final positions before the start translations take effect.
                    return false;
				}
			});
		}

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful result that carries a confirmation sends anything. It builds a PayPal
		// deposit from the payment id and submits it at once, the same way submitDeposit does.
		// Cancel and invalid-extras results are only logged.
		if (resultCode == Activity.RESULT_OK)
		{
			PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
			if (confirm != null)
			{
				String promo = (mPromo == null ? null : mPromo.getCode());
				mPayPalProof = confirm.getProofOfPayment();
				String paymentId = mPayPalProof.getPaymentId();
				mDepositTransaction = Transaction.createPayPalDeposit(mOffer.getId(), promo, paymentId);
				showProgressModal();
				ApiTransactions.getInstance(getActivity()).payment().createNewTransaction(mUser.getId(), requestTransactionId, mDepositTransaction, getTransactionCallback());
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			Timber.i("The user canceled PayPal");
		}
		else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID)
		{
			Timber.i("An invalid Payment or PayPalConfiguration was submitted.");
		}
	}

	/**
	 * Hooks up the card entry chain: a full valid number reveals expiry and the other fields, each
	 * completed field moves focus to the next, and the zip field finishes input. Invalid values
	 * are cleared and a warning dialog is shown.
	 */
	private void setupCreditCardInput()
	{
        final EditText zipInput, cvvInput, expInputMonth, expInputYear;
        final EditText ccInput;
        final CheckBox saveInfo;

		mCreditCardViewHolder = new ViewHolder(mCreditInputGroup);
		ccInput        = mCreditCardViewHolder.ccInput;
		zipInput       = mCreditCardViewHolder.zipInput;
		cardZipInput   = zipInput;
		cvvInput       = mCreditCardViewHolder.cvvInput;
		expInputMonth  = mCreditCardViewHolder.expInputMonth;
		expInputYear   = mCreditCardViewHolder.expInputYear;
		saveInfo       = mCreditCardViewHolder.saveInfo;

        // groups the card number in blocks of four and keeps the cursor in place
		ccInput.addTextChangedListener(new ViewUtils.TextChangedListener()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
                // The length and cursor position are taken before reformatting so the cursor can
                // be put back once spaces are added.
                int origLen = s.length();
                int selected = ccInput.getSelectionEnd();
                Timber.d("original length: %d, selection end: %d", origLen, selected);
				String number = s.toString().replace(" ", "");

				// A known prefix, at least 16 digits and a passing checksum end formatting and
				// move on to expiry entry.
				if ( checkCCType(number) && number.length() >= 16 && checkValidCC(number) )
				{
					showAdditionalCreditCardInputs();
					return;
				}

				int l = number.length();

				// Spaces are added before every fourth digit; "12345" becomes "1234 5".
				if ( l > 3 )
				{
					StringBuilder bldr = new StringBuilder();

					for ( int i = 0; i < l; i++ )
					{
						if ( i > 0 && i % 4 == 0 )
                        {
							bldr.append(" ");
                        }
						bldr.append(number.substring(i, i+1));
					}

					// The listener is detached while the text is replaced, otherwise setText would
					// call it again recursively.
					ccInput.removeTextChangedListener(this);
					ccInput.setText(bldr);
                    // A cursor that was at the end stays at the end. Otherwise a cursor at a
                    // multiple of five is moved one place right, for example 5 becomes 6.
                    if (selected == origLen) {
                        ccInput.setSelection(bldr.length()); // keep at end
                    } else {
                        if (selected % 5 == 0) {
                            selected++;
                        }
                        ccInput.setSelection(selected); // keep at same position
                    }
                    // keep the cursor from sitting right after a separator
                    fixCursorPosition(ccInput, " ");
					ccInput.addTextChangedListener(this);
				}
			}

			// Sets the logo in the entry row and returns true for numbers starting with 4, or with
			// 5 followed by 1 through 5. Any other prefix clears the logo and returns false.
			private boolean checkCCType(String aNumber)
			{
				if ( aNumber == null )
				{
					return false;
				}

				// only the last four digits are shown once the full number was entered
				if ( aNumber.length() == 4 && mCreditCardNumber != null )
				{
					return false;
				}

				ImageView logo = byId(mCreditInputGroup, R.id.skz_credit_card_logo);
				if ( aNumber.startsWith("4") )
				{
					logo.setImageResource(R.drawable.ic_visa_logo_card);
					return true;
				}
				else if ( aNumber.startsWith("5") && aNumber.length() > 1 )
				{
					String digit2 = aNumber.substring(1, 2);
					int num2 = Integer.parseInt(digit2);

					if ( num2 > 0 && num2 < 6 )
					{
						logo.setImageResource(R.drawable.ic_mastercard_logo_card);
						return true;
					}
				}

				logo.setImageDrawable(null);
				return false;
			}

			// Checksum over the digits from the right, where every second digit is doubled and 9
			// is taken off when the result passes 9. For "18", 8 is kept and 1 becomes 2, giving
			// 10, which passes because the sum is a multiple of ten.
			private boolean checkValidCC(String aNumber)
			{
				int sum        = 0;
				int digit      = 0;
				int addend     = 0;
				boolean doubled = false;

				for (int i = aNumber.length() - 1; i >= 0; i--)
				{
					if ( Character.isDigit(aNumber.charAt(i)) )
					{
						digit  = Integer.parseInt(aNumber.substring(i, i + 1));

						if ( doubled )
						{
							addend = digit * 2;

							if (addend > 9)
							{
								addend -= 9;
							}
						}
						else
						{
							addend = digit;
						}

						sum     += addend;
						doubled  = !doubled;
					}
				}

				return (sum % 10 == 0);
			}
		});

        // A tap can put the cursor right after a space, so it is moved back in front of it.
        ccInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fixCursorPosition(ccInput, " ");
            }
        });

        // exp. date: month
        final FragmentManager fragmentManager = getFragmentManager();
        // Runs after every change. One digit waits. Two digits from 01 to 12 move focus to the
        // year, while 00 or anything above 12 clears the field and warns, for example "13".
        expInputMonth.addTextChangedListener(new TextValidator(expInputMonth) {
			@Override
			public void validate(TextView textView, String text) {
                if (text.length() > 0) {
                    int monthNum = Integer.parseInt(text);
                    if (text.length() > 1 && monthNum > 0 && monthNum < 13) {
                        expInputYear.requestFocus();
                    } else if (text.length() > 1 && (monthNum > 12 || monthNum == 0)) {
                        expInputMonth.setText("");
                        // launch warning dialog
                        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_add_card_month_input_warning, false, true);
                        dialog.show(fragmentManager);
                    }
                }
			}
		});

        // exp. date: year
        expInputYear.addTextChangedListener(new ViewUtils.TextChangedListener() {
            // More than two characters, or "00", clears the field. With two digits, a year not
            // below the current two-digit year moves focus to the security code, and an earlier
            // year is cleared with a warning.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    if (s.length() > 2) {
                        expInputYear.setText("");
                        // launch warning dialog
                        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_add_card_year_input_warning, false, true);
                        dialog.show(getFragmentManager());
                    }
                    int inputYear = Integer.parseInt(s.toString());
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR) % 100;
                    if (Integer.parseInt(s.toString()) == 0) {
                        expInputYear.setText("");
                    }
                    if (s.length() == 2) {
                        if (inputYear >= currentYear) {
                            cvvInput.requestFocus();
                        } else {
                            expInputYear.setText("");
                            // launch warning dialog
                            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_add_card_year_input_warning, false, true);
                            dialog.show(fragmentManager);
                        }
                    }
                }
            }
        });

        // security code
        cvvInput.addTextChangedListener(new ViewUtils.TextChangedListener() {
            // At three characters, an all-zero code such as "000" is cleared with a warning; any
            // other code moves focus to the zip field.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 3) {
                    boolean invalidCVV = checkForZeroInput(cvvInput.getText().toString());
                    if (!invalidCVV) {
                        zipInput.requestFocus();
                    } else {
                        // launch warning dialog
                        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_add_card_cvv_input_warning, false, true);
                        dialog.show(fragmentManager);
                        cvvInput.setText("");
                    }
                }
            }
        });

        // zip code
        zipInput.addTextChangedListener(new ViewUtils.TextChangedListener() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ( s.length() == MAX_ZIP_CDOE_LENGTH ) {
                    finishInput();
                }
            }
        });

        // show keyboard switcher for zip code
        zipInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cardZipMenu.setVisibility(View.VISIBLE);
				} else {
					cardZipMenu.setVisibility(View.GONE);
				}
			}
		});

        // finish input if they press "done"
        zipInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Done, next or a hardware enter all finish input. Returning false leaves the default
			// editor action handling in place.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// also handles hardware keyboard enter
				if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    event != null &&
						 event.getAction() == KeyEvent.ACTION_DOWN &&
						 event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    finishInput();
				}
				return false;
			}
		});
	}

    // simple validation check
    private boolean checkForZeroInput(String input) {
        return Integer.parseInt(input) == 0;
    }

    /**
     * Builds the card deposit only when expiry month is present and non-zero and the year,
     * security code and zip are all filled in; otherwise it shows a warning. The number comes from
     * mCreditCardNumber, which showAdditionalCreditCardInputs saved.
     */
    private void finishInput() {
        // add credit info (zip)
        final EditText zipInput, cvvInput, expInputMonth, expInputYear;
        final CheckBox saveInfo;
        zipInput        = mCreditCardViewHolder.zipInput;
        cvvInput        = mCreditCardViewHolder.cvvInput;
        expInputMonth   = mCreditCardViewHolder.expInputMonth;
        expInputYear    = mCreditCardViewHolder.expInputYear;
        saveInfo        = mCreditCardViewHolder.saveInfo;

        String cvv = cvvInput.getText().toString();
        String zip = zipInput.getText().toString();
        String expMonth = expInputMonth.getText().toString();
        String expYear = expInputYear.getText().toString();
        if (!expMonth.isEmpty() && Integer.parseInt(expMonth) != 0 && !expYear.isEmpty() && !cvv.isEmpty() && !zip.isEmpty()) {
            // try to create transaction
            String promo = (mPromo == null ? null : mPromo.getCode());
            completeCreditCardInput(Transaction.createCreditDeposit(mOffer.getId(), promo, mCreditCardNumber, expMonth, expYear, cvv, zip, saveInfo.isChecked()));
        } else {
            // launch warning dialog
            final FragmentManager fragmentManager = getFragmentManager();
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_add_card_warning, false, true);
            dialog.show(fragmentManager);
        }
    }

    /**
     * Only acts on a collapsed cursor past position 3. If the character before it is the
     * separator, the cursor moves one step left, so in "1234 5" a cursor at 5 moves to 4.
     */
    private void fixCursorPosition(EditText aTextView, String aBadChar) {
        int start = aTextView.getSelectionStart();
        int end = aTextView.getSelectionEnd();
        // move the cursor in front of a trailing separator
        if (end == start) {
            String val =  aTextView.getText().toString();
            if (end > 3 && aBadChar.equals(val.substring(end - 1, end))) {
                aTextView.setSelection(end - 1, end - 1);
            }
        }
    }

	/**
	 * On first opening it clears the saved number and resets every field. If the panel is already
	 * open, it puts the saved full number back, which fires the number watcher again.
	 */
	private void showCreditCardInput()
	{
		if ( !mCreditCardInputShown )
		{
			mCreditCardNumber = null;
			mCreditCardViewHolder.resetFields();
			mCreditInputGroup.setVisibility(View.VISIBLE);
			mCreditCardInputShown = true;
		}
		else
		{
			mCreditCardViewHolder.ccInput.setText(mCreditCardNumber);
		}

		// Focus passes through the spacer before the number field, and performClick runs the
		// number field's click handler so the cursor is not left right after a space.
		mCreditCardViewHolder.spacer.requestFocus();
		mCreditCardViewHolder.ccInput.requestFocus();
        mCreditCardViewHolder.ccInput.performClick();
		ViewUtils.showKeyboard(mCreditCardViewHolder.ccInput);
	}

	private void showAdditionalCreditCardInputs()
	{
		// The full number must be read before the field is overwritten with the last four digits,
		// since afterwards only those four remain in the view.
		mCreditCardNumber = mCreditCardViewHolder.getCreditCardNumber();
		String last4 = mCreditCardNumber.substring(mCreditCardNumber.length()-4, mCreditCardNumber.length());
		mCreditCardViewHolder.ccInput.setText(last4);
		// The number field stays disabled until resetFields re-enables it on the next fresh
		// opening of the panel.
		mCreditCardViewHolder.ccInput.setEnabled(false);
		mCreditCardViewHolder.spacer.setVisibility(View.VISIBLE);
		mCreditCardViewHolder.expInputMonth.setVisibility(View.VISIBLE);
        mCreditCardViewHolder.expInputSeparator.setVisibility(View.VISIBLE);
		mCreditCardViewHolder.expInputYear.setVisibility(View.VISIBLE);
        mCreditCardViewHolder.cvvInput.setVisibility(View.VISIBLE);
		mCreditCardViewHolder.zipInput.setVisibility(View.VISIBLE);

		mCreditCardViewHolder.expInputMonth.requestFocus();
        mCreditCardViewHolder.expInputMonth.performClick();
		ViewUtils.showKeyboard(mCreditCardViewHolder.expInputMonth);
	}

	/**
	 * Stores the transaction, closes card entry and shows the stored-card row in place of the
	 * payment buttons. The last four and logo come from the transaction's card number, or from
	 * mStoredCard when the transaction has none.
	 */
	private void completeCreditCardInput(Transaction creditDeposit)
	{
		mDepositTransaction = creditDeposit;
		ViewUtils.hideKeyboard(mCreditInputGroup);
		mCreditInputGroup.setVisibility(View.GONE);
		mCreditCardInputShown = false;

		TextView storedNumber = null;
		mCreditStoredGroup.setVisibility(View.VISIBLE);
		mDepositTypeButtons.setVisibility(View.GONE);
		storedNumber = byId(mCreditStoredGroup, R.id.skz_credit_card_stored_last4);
		if ( creditDeposit.getCardNumber() != null )
		{
			if ( creditDeposit.getCardNumber().startsWith("4") )
			{
				ImageView logo = byId(mCreditStoredGroup, R.id.skz_credit_card_stored_logo);
				logo.setImageResource(R.drawable.ic_visa_logo_card);
			}
			else if ( creditDeposit.getCardNumber().startsWith("5") )
			{
				ImageView logo = byId(mCreditStoredGroup, R.id.skz_credit_card_stored_logo);
				logo.setImageResource(R.drawable.ic_mastercard_logo_card);
			}
			String last4 = creditDeposit.getCardNumber().substring(creditDeposit.getCardNumber().length()-4);
			storedNumber.setText(getString(R.string.skz_credit_card_stored_last4_fmt, last4));
		}
		else if ( mStoredCard != null )
		{
			storedNumber.setText(getString(R.string.skz_credit_card_stored_last4_fmt, mStoredCard.getLastFour()));
		}

		// "Enter new" brings the payment buttons back and disables submit. The previous
		// transaction remains in mDepositTransaction until a new one replaces it.
		byIdWithClick(mCreditStoredGroup, R.id.skz_credit_card_enter_new, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mCreditStoredGroup.setVisibility(View.GONE);
				mDepositTypeButtons.setVisibility(View.VISIBLE);
				mSubmit.setEnabled(false);
				mSubmit.setOnClickListener(null);
			}
		});

		mSubmit.setEnabled(true);
		mSubmit.setOnClickListener(mSubmitClickListener);

		Timber.d("Offer: %s, Promo: %s", creditDeposit.getOfferId(), creditDeposit.getPromoCode());
		if ( mStoredCard == null )
		{
			Timber.d("CC: %s %s", storedNumber.getText(),
								  creditDeposit.getZipCode());
		}
		else
		{
			Timber.d("CC: %s %s", storedNumber.getText(), mStoredCard.getZip());
		}
	}

	private View.OnClickListener mSubmitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			submitDeposit();
		}
	};

	/**
	 * Shows the progress modal, which the callback hides on both success and failure.
	 */
	private void submitDeposit()
	{
		showProgressModal();
		ApiTransactions.getInstance(getActivity()).payment().createNewTransaction(mUser.getId(), requestTransactionId, mDepositTransaction, getTransactionCallback());
	}

	/**
	 * The activity and fragment manager are captured when the callback is built, before the
	 * request goes out, and the callbacks use those references.
	 */
	private Callback<Transaction[]> getTransactionCallback()
	{
		final FragmentActivity activity = this.getActivity();
		final FragmentManager  fragmentManager = this.getFragmentManager();

		return new Callback<Transaction[]>()
		{
			@Override
			public void success(Transaction[] transactions, Response response)
			{
				hideProgressModal();
				// The user refresh runs alongside the switch to the confirmation screen, which is
				// added to the back stack under "confirm".
				Fragment frag = DepositConfirmFragment.newInstance(mUser, transactions, mPromo);
				ApiClient.getInstance(activity).user().getUser(getUserCallback());
				fragmentManager.beginTransaction()
					.replace(R.id.contents_container, frag, "confirm")
					.addToBackStack("confirm")
					.commit();
			}

			@Override
			public void failure(RetrofitError error)
			{
				hideProgressModal();
				// Network failures, and any failure of a PayPal client deposit, get a retry dialog
				// whose positive button resends the same transaction with the same request id.
				// Other failures get the card-not-valid dialog.
				if ( error.getKind() == RetrofitError.Kind.NETWORK || "DEPOSIT_PAYPAL_CLIENT".equals(mDepositTransaction.getType()) )
				{
					GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener()
					{
						@Override
						public void onDialogPositiveClick(DialogFragment dialog)
						{
							submitDeposit();
						}

						@Override
						public void onDialogNegativeClick(DialogFragment dialog)
						{

						}
					};

					boolean showCancel = true;
					if ( "DEPOSIT_PAYPAL_CLIENT".equals(mDepositTransaction.getType()) )
					{
						// PayPal deposits only offer a retry, no cancel
						showCancel = false;
					}

					GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.TIMEOUT_ON_DEPOSIT, listener);
					// The cancel-button setting is applied through a static call before the dialog
					// is shown.
					GeneralAlertDialog.setShowCancelButton(showCancel);
					dialog.show(fragmentManager);
				}
				else
				{
					GeneralAlertDialog.newInstance(R.string.skz_credit_card_not_valid).show(fragmentManager);
				}

			}
		};
	}

	/**
	 * On success it replaces the in-memory user and saves it to preferences; failures are ignored.
	 */
	private Callback<User> getUserCallback()
	{
		return new Callback<User>()
		{
			@Override
			public void success(User user, Response response)
			{
				mUser = user;
				prefs.updateUser(user);
			}

			@Override
			public void failure(RetrofitError error)
			{ }
		};
	}

	/**
	 * Holds the card entry views found inside the input group, so setup, reset and finishInput all
	 * use the same instances.
	 */
	private static class ViewHolder
	{
		final View 		spacer;
		final EditText  ccInput;
		final EditText  zipInput;
		final EditText  cvvInput;
		final EditText  expInputMonth;
        final TextView  expInputSeparator;
		final EditText  expInputYear;
		final CheckBox  saveInfo;

		public ViewHolder(View aView)
		{
			spacer  = ViewUtils.byId(aView, R.id.skz_credit_card_spacer);

			ccInput = ViewUtils.byId(aView, R.id.skz_credit_card_input);
			zipInput = ViewUtils.byId(aView, R.id.skz_credit_card_zip);
			cvvInput = ViewUtils.byId(aView, R.id.skz_credit_card_cvv);
			expInputMonth = ViewUtils.byId(aView, R.id.skz_credit_card_expire_month);
			expInputSeparator = ViewUtils.byId(aView, R.id.skz_credit_card_expire_separator);
			expInputYear  = ViewUtils.byId(aView, R.id.skz_credit_card_expire_year);
			saveInfo = ViewUtils.byId(aView, R.id.skz_credit_card_save_info);
		}

		/**
		 * Clears every field, ticks save-info by default, hides every field except the number
		 * field and re-enables that field for a new number.
		 */
		public void resetFields()
		{
			ccInput.setText(null);
			zipInput.setText(null);
			cvvInput.setText(null);
			expInputMonth.setText(null);
			expInputYear.setText(null);
			saveInfo.setChecked(true);

			zipInput.setVisibility(View.GONE);
			cvvInput.setVisibility(View.GONE);
			expInputMonth.setVisibility(View.GONE);
            expInputSeparator.setVisibility(View.GONE);
			expInputYear.setVisibility(View.GONE);
			spacer.setVisibility(View.GONE);

			ccInput.setEnabled(true);
		}

		/**
		 * Removes the grouping spaces added by the number watcher.
		 */
		public String getCreditCardNumber()
		{
			return ccInput.getText().toString().replace(" ", "");
		}
	}

    /**
     * Lets callers handle text edits in one validate method, called after each change with the
     * view's full current text; the other watcher callbacks do nothing and cannot be overridden.
     */
    public abstract class TextValidator implements TextWatcher {
        private final TextView textView;

        public TextValidator(TextView textView) {
            this.textView = textView;
        }

        public abstract void validate(TextView textView, String text);

        @Override
        public final void afterTextChanged(Editable s) {
            String text = textView.getText().toString();
            validate(textView, text);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) { }
    }
}
