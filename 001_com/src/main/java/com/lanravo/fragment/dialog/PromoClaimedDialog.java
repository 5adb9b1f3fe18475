/*
 * Shows a full-screen confirmation after a promo code is claimed, with either its cash or its Z
 * amount. newInstance passes the PromoCode parcel in the arguments and onCreate reads it back.
 * onCreateView formats the first positive amount, checking cash first. The done button emits an
 * "UpdateUserSummary" event to the home activity's React Native context and then dismisses.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.PromoCode;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;

public class PromoClaimedDialog extends OverlayDialogFragment {
  private static final String ARG_PROMO_CODE = ".promoCode";

  private PromoCode mPromoCode;

  public static PromoClaimedDialog newInstance(PromoCode aPromoCode) {
    PromoClaimedDialog dialog = new PromoClaimedDialog();

    dialog.setArguments(new Bundle());
    dialog.getArguments().putParcelable(ARG_PROMO_CODE, aPromoCode);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mPromoCode = getArguments().getParcelable(ARG_PROMO_CODE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    setFullscreen(true);

    View view = inflater.inflate(R.layout.dialog_promo_claimed, container, false);

    FontTextView amount = byId(view, R.id.skz_claimed_promo_amount);
    // Cash wins when both amounts are positive; when neither is positive the amount view keeps its
    // layout text.
    if (mPromoCode.getCashAmount() > 0) {
      String amountText = getString(R.string.skz_claimed_promo_cash_amount_fmt, mPromoCode.getCashAmount());

      SpannableStringBuilder bldr = new SpannableStringBuilder(amountText);

      // The first character is raised and the rest enlarged 1.47 times; for a three-character text
      // the superscript covers index 0 and the scaling indices 1 to 3.
      bldr.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      bldr.setSpan(new RelativeSizeSpan(1.47f), 1, amountText.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      // Texts longer than three characters drop from 100 to 60 so they fit; a four-character
      // amount gets 60.
      if (amountText.length() > 3) {
        amount.setTextSize(60);
      }
      else {
        amount.setTextSize(100);
      }

      amount.setText(bldr);
    }
    else if (mPromoCode.getZAmount() > 0) {
      // Change background
      view.setBackgroundResource(R.drawable.bg_bluez);

      // Hide unused "+" symbol
      byId(view, R.id.skz_claimed_promo_cash_plus).setVisibility(View.GONE);

      // Modify amount properties
      amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 96);
      amount.setTextColor(getResources().getColor(R.color.skz_z_promo_claimed_amount));
      amount.setGradient(R.array.z_gradient_colors);
      amount.setStrokeWidth(0);

      // The drawable resource id is passed as a format argument before the amount, and the
      // resulting text is parsed as HTML and centred below.
      String amountText = getString(R.string.skz_claimed_promo_z_amount_fmt,
          R.drawable.ic_z_xl, mPromoCode.getZAmount());
      Timber.d("Z promo amount: %s", amountText);

      ViewUtils.fromHtml(amount, amountText, Gravity.CENTER);
    }

    // Applies to both branches, keeping the amount on one line.
    amount.setMaxLines(1);

    byIdWithClick(view, R.id.skz_btn_claimed_promo_done, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // The event is sent before dismissing; this needs the home activity and a current React
          // context to exist.
          HomeActivity.getHomeActivity().getReactInstanceManager().getCurrentReactContext().
                  getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("UpdateUserSummary",null);

          dismiss();
      }
    });

    return view;
  }

}
