/*
 * Prepares and launches a PayPal checkout for one amount, which execute must receive as its first
 * BigDecimal argument. onPreExecute shows a connecting dialog on the UI thread, doInBackground
 * initializes the PayPal library if needed and builds a USD payment from PaymentDetails, and
 * onPostExecute closes the dialog and starts the checkout activity, whose result comes back to the
 * activity's onActivityResult.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;
import com.lanravo.android.client.ui.LanravoBaseActivity;

import java.math.BigDecimal;

final class PayPalPaymentTask extends AsyncTask<BigDecimal, Void, PayPalPayment>
{
    private LanravoBaseActivity activity;
    private ProgressDialog progressDialog;
    private PaymentDetails paymentInfo;
    
    public PayPalPaymentTask(LanravoBaseActivity activity, PaymentDetails paymentInfo)
    {
        super();
        this.activity = activity;
        this.paymentInfo = paymentInfo;
    }

    @Override
    protected final void onPreExecute()
    {
        String msg = activity.getStringByName("lanravo_deposit_paypal_connect");
        progressDialog = ProgressDialog.show(activity, null, msg);
    }

    @Override
    protected final void onProgressUpdate(Void... arg)
    {

    }

    @Override
    protected final PayPalPayment doInBackground(BigDecimal[] arg)
    {
        // The library settings below are applied only when no instance exists yet, so an already
        // initialized library keeps whatever settings it has.
        PayPal paypal = PayPal.getInstance();
        if (paypal == null)
        {
            paypal = PayPal.initWithAppID(activity, paymentInfo.appId, paymentInfo.environment);
            paypal.setLanguage("en_US");
            paypal.setFeesPayer(0);
            paypal.setShippingEnabled(false);
            paypal.setDynamicAmountCalculationEnabled(false);
        }

        PayPalPayment payment = new PayPalPayment();
        payment.setCurrencyType("USD");
        payment.setRecipient(paymentInfo.recipient);
        // arg[0] is the amount passed to execute; calling execute with no argument throws
        // ArrayIndexOutOfBoundsException here.
        payment.setSubtotal(arg[0]);
        
        payment.setPaymentType(0);
        payment.setMerchantName(paymentInfo.merchantName);
        payment.setCustomID(paymentInfo.customId);
        payment.setIpnUrl(paymentInfo.ipnUrl);
        payment.setMemo(paymentInfo.memo);
        
        return payment;
    }

    @Override
    protected final void onPostExecute(PayPalPayment payment)
    {
        // progressDialog was set in onPreExecute, which AsyncTask runs before this method.
        progressDialog.dismiss();

        PayPal pp = PayPal.getInstance();
        // Without an initialized library or a payment the user only sees the failure toast and no
        // checkout starts.
        if (pp.isLibraryInitialized() && payment != null)
        {
            Intent intent = pp.checkout(payment, activity);

            PayPal.getInstance().setIsRememberMe(false);

            // request code for the PayPal checkout result
            activity.startActivityForResult(intent, 1945);
        }
        else
        {
            Toast.makeText(activity, "FAILURE:Could not initialize the PayPal library.", Toast.LENGTH_SHORT).show();
        }
    }
}
