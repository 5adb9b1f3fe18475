/* Stand-in for the React Native PayPal package (react-native-paypal; billing, not served). The module JS asks
 * for a payment through: it opens the PayPal payment screen (the PayPal SDK stand-in, which answers
 * UNPAID unless a test says otherwise) and answers the JS callbacks from the screen's result. */
package br.com.vizir.rn.paypal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

public class PayPal extends ReactContextBaseJavaModule {

    private final Activity mActivity;
    private final int mRequestCode;
    private Callback mSuccessCallback;
    private Callback mErrorCallback;

    public PayPal(ReactApplicationContext reactContext, Activity activity, int requestCode) {
        super(reactContext);
        mActivity = activity;
        mRequestCode = requestCode;
    }

    @Override
    public String getName() {
        return "PayPal";
    }

    /** params: clientId, environment, price, currency, description. */
    @ReactMethod
    public void paymentRequest(ReadableMap params, Callback successCallback, Callback errorCallback) {
        mSuccessCallback = successCallback;
        mErrorCallback = errorCallback;
        PayPalConfiguration config = new PayPalConfiguration()
                .clientId(params.getString("clientId"))
                .environment(params.getString("environment"));
        PayPalPayment payment = new PayPalPayment(new BigDecimal(params.getString("price")),
                params.getString("currency"), params.getString("description"), "sale");
        Intent intent = new Intent(mActivity, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        mActivity.startActivityForResult(intent, mRequestCode);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mErrorCallback == null) {
            return;
        }
        PaymentConfirmation confirmation = data == null ? null
                : (PaymentConfirmation) data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
        if (resultCode == Activity.RESULT_OK && confirmation != null) {
            mSuccessCallback.invoke(confirmation.getProofOfPayment().getPaymentId());
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            mErrorCallback.invoke("INVALID_CONFIG");
        } else {
            mErrorCallback.invoke("USER_CANCELLED");
        }
        mSuccessCallback = null;
        mErrorCallback = null;
    }

    public void destroy() {
        mActivity.stopService(new Intent(mActivity, PayPalService.class));
        mSuccessCallback = null;
        mErrorCallback = null;
    }
}
