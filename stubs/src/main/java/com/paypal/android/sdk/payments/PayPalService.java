/* Stand-in for the PayPal Android SDK (billing; not served in a usable form). Payments answer UNPAID: 
 * see PaymentActivity. This is the service the app keeps running while payments may be made; there is
 * no PayPal server here for it to talk to. */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
