/* Stand-in for the React Native PayPal package (react-native-paypal; billing, not served). Makes the PayPal module
 * for the host activity and hands it the activity results of its request code. */
package br.com.vizir.rn.paypal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class PayPalPackage implements ReactPackage {

    private final Activity mActivity;
    private final int mRequestCode;
    private PayPal mPayPal;

    public PayPalPackage(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        mPayPal = new PayPal(reactContext, mActivity, mRequestCode);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(mPayPal);
        return modules;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPayPal != null) {
            mPayPal.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroy() {
        if (mPayPal != null) {
            mPayPal.destroy();
            mPayPal = null;
        }
    }
}
