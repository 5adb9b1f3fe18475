/*
 * Shows a deposit receipt built from the user, transaction array and optional promo code passed as
 * arguments. onCreate totals the deposits and bonuses, picks the new balance and adds any promo
 * cash. onCreateView then writes those amounts, plus the promo row, into the layout. The Okay
 * button either asks for an email through a dialog whose callback, onAccountSaved, navigates home,
 * or navigates home directly when the user already has an email. The fragment must be built with
 * newInstance, because onCreate reads all three argument keys unconditionally.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.PromoCode;
import com.lanravo.model.Transaction;
import com.lanravo.model.User;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.Arrays;

public class DepositConfirmFragment extends BaseHomeFragment implements
		BackStackMonitor, CaptureEmailFragment.CaptureEmailListener {
	private static final String ARG_TRANSACTIONS = ".transactions";
	/**
	 * The user parcel is stored under this key, and mBalancePrevious is taken from that user's
	 * cash balance in onCreate.
	 */
	private static final String ARG_USER = ".prevBalance";
	private static final String ARG_PROMO = ".promo";
	/**
	 * Highest cash balance seen across the transactions, starting from 0, plus promoCash when a
	 * promo code is present.
	 */
	private double mBalanceNew;
	private double mBalancePrevious;
	private double mAmountDeposit;
	private double mAmountBonus;
	private PromoCode promoCode;
	private double promoCash;
	private User mUser;

	@Override
	public String getTitle() {
		return getString(R.string.skz_fragment_deposit);
	}

	/**
	 * The arguments are added after setArguments, which works because the fragment keeps a
	 * reference to this same Bundle and onCreate reads them from it.
	 */
	public static DepositConfirmFragment newInstance(User aUser,
			Transaction[] aTransactionsArray, PromoCode promoCode) {
		DepositConfirmFragment frag = new DepositConfirmFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		args.putParcelable(ARG_USER, aUser);
		args.putParcelableArray(ARG_TRANSACTIONS, aTransactionsArray);
		args.putParcelable(ARG_PROMO, promoCode);
		return frag;
	}

	@Override
	public boolean onBackPressed() {
		Timber.d("onBackPressed()");
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mUser = args.getParcelable(ARG_USER);
		mBalancePrevious = mUser.getCashBalance();
        promoCode = args.getParcelable(ARG_PROMO);
		// getParcelableArray returns a Parcelable[], which cannot be cast to Transaction[]; copyOf
		// with the target class builds a typed array and throws ArrayStoreException if an element
		// is not a Transaction.
		Parcelable[] savedTransactions = args.getParcelableArray(ARG_TRANSACTIONS);
		Transaction[] transactions = Arrays.copyOf(savedTransactions, savedTransactions.length, Transaction[].class);

		for (Transaction transaction : transactions) {
			if ("DEPOSIT".equalsIgnoreCase(transaction.getType())) {
				mAmountDeposit += transaction.getCashAmount();
				// The tracking event is sent only in production, once per deposit transaction,
				// each time with the running total: deposits of 20 and 30 send "20.0" and then
				// "50.0".
				if(LanravoPreferences.instance(getActivity()).isProductionEnvironment()){
					TrackManager.initTracker(getActivity().getApplicationContext());
					TrackManager.sendDepositAmountEvent(Double.toString(mAmountDeposit));
				}
			} else if ("BONUS".equalsIgnoreCase(transaction.getType())) {
				mAmountBonus += transaction.getBonusCashAmount();
			}
			// The new balance is the maximum reported balance, not a sum: balances of 100, 150 and
			// 120 give 150.
			if (transaction.getCashBalance() > mBalanceNew) {
				mBalanceNew = transaction.getCashBalance();
			}
		}
		if (promoCode != null) {
			// The promo amount is a percentage of the deposits only, not the bonuses: a deposit of
			// 50 with a promo amount of 10 adds 5.0 to the new balance.
			promoCash = mAmountDeposit * promoCode.getCashAmount() / 100.0;
			mBalanceNew += promoCash;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.skz_fragment_deposit_confirm,
				container, false);

		TextView balPrev = byId(view,
				R.id.skz_deposit_confirm_balance_previous);
		balPrev.setText(getString(R.string.skz_deposit_format,
				mBalancePrevious));

		TextView amtDeposit = byId(view,
				R.id.skz_deposit_confirm_deposit_amount);
		amtDeposit.setText(getString(R.string.skz_deposit_format, mAmountDeposit));

		TextView amtBonus = byId(view,
				R.id.skz_deposit_confirm_bonus_amount);
		amtBonus.setText(getString(R.string.skz_deposit_format, mAmountBonus));

		TextView balNew = byId(view,
				R.id.skz_deposit_confirm_balance_new);
		balNew.setText(getString(R.string.skz_deposit_format, mBalanceNew));

		byIdWithClick(view, R.id.skz_btn_deposit_confirm_okay, mOkayListener);

		// The promo row and divider are made visible only here, and the code is appended to
		// whatever label text the layout already holds.
		if (promoCode != null) {
			LinearLayout promoLayout = (LinearLayout) view
					.findViewById(R.id.skz_deposit_promo_layout);
			TextView promoAmount = (TextView) view
					.findViewById(R.id.skz_deposit_promo_amount);
			TextView promoCode_type = (TextView) view
					.findViewById(R.id.skz_deposit_promo_code);
			View promoDivideLine = view.findViewById(R.id.skz_deposit_promo_divider);
			promoDivideLine.setVisibility(View.VISIBLE);
			promoLayout.setVisibility(View.VISIBLE);
			promoCode_type.setText(promoCode_type.getText() + promoCode.getCode());
			promoAmount.setText(getString(R.string.skz_deposit_format,
					promoCash));
		}

		return view;
	}

	/**
	 * This view click listener, called when Okay button is clicked. It created a email capture fragment to capture
	 * the email address of user, if needed, then inform the fragment holder that holds this fragment to navigate home.
	 */
	private View.OnClickListener mOkayListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// A null email opens a non-cancelable capture dialog that targets this fragment, which
			// implements CaptureEmailListener, so navigation waits for onAccountSaved.
			if(mUser.getEmail() == null){
				CaptureEmailFragment email = CaptureEmailFragment.newInstance(CaptureEmailFragment.UserType.DEPOSITOR);
				email.setTargetFragment(DepositConfirmFragment.this, 0);
				email.setCancelable(false);
				showDialog(email);
			}
			else{
				// Navigation happens only when the host is a HomeActivity; otherwise the click
				// does nothing.
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).navigateHome();
				}
			}
		}
	};

	@Override
	public void onAccountSaved() {
		// Reloads the user from stored preferences before navigating home, the same end point as
		// the Okay path for a user who already has an email.
		mUser = LanravoUserPreferences.instance(getActivity()).getUser();
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).navigateHome();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Dismiss any progress modal still showing
		hideProgressModal();
	}
}
