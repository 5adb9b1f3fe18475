package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.MatchJobTest;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.dialog.PromoClaimedDialog;
import com.lanravo.model.PromoCode;
import com.lanravo.react.LanravoModule;
import com.lanravo.util.LanravoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The store is JS: these are the native parts it reaches (promo codes, ticketz, the virtual-currency-only mode). */
@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {

    /** JS checks and claims a promo code on the server, then has native code show the congratulations. */
    @Test
    public void aClaimedPromoCodeIsCongratulatedAndCredited() throws Exception {
        final HomeActivity home = SignedInHome.open();
        final PromoCode[] claimed = {null};
        ApiClient.getInstance(home).api().validatePromoCode("WELCOME5", new Callback<PromoCode>() {
            @Override
            public void success(PromoCode promo, Response response) {
                ApiClient.getInstance(home).api().claimPromoCode(promo.getCode(), promo, new Callback<PromoCode>() {
                    @Override
                    public void success(PromoCode answer, Response response) {
                        claimed[0] = answer;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw new AssertionError(error);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        TestSupport.await(() -> claimed[0] != null);
        WritableMap promo = Arguments.createMap();
        promo.putString("type", claimed[0].getType());
        promo.putBoolean("deposit_required", claimed[0].isDepositRequired());
        promo.putString("code", claimed[0].getCode());
        promo.putDouble("cash_amount", claimed[0].getCashAmount());
        promo.putInt("z_amount", claimed[0].getZAmount());
        promo.putBoolean("valid", claimed[0].isValid());
        LanravoModule.getInstance().showPromoCodeGrantedCongrats(promo);
        shadowOf(Looper.getMainLooper()).idle();

        PromoClaimedDialog dialog = (PromoClaimedDialog) home.getSupportFragmentManager().findFragmentByTag("claimed");
        assertEquals("$5.00", ((TextView) dialog.getView().findViewById(R.id.skz_claimed_promo_amount)).getText().toString());
        dialog.getView().findViewById(R.id.skz_btn_claimed_promo_done).performClick();
        assertTrue(emitted(home, "UpdateUserSummary"));
        assertEquals(5.0, MatchJobTest.request("GET", "/v1/user", null).getAsJsonObject().get("cash_balance").getAsDouble(), 0);
    }

    /** The Ticketz destination hands the ticketz screen to JS. */
    @Test
    public void theTicketzDestinationOpensTheJsTicketzScreen() {
        HomeActivity home = SignedInHome.open();
        home.gotoDestination("Ticketz", null, null);
        assertTrue(emitted(home, "DisplayTicketz"));
    }

    /** A game the server serves virtual-currency only hides the withdrawal from the player's account. */
    @Test
    public void virtualCurrencyOnlyHidesTheWithdrawal() {
        HomeActivity home = SignedInHome.open();
        home.gotoDestination("com.lanravo.fragment.MyAccountFragment", null, null);
        assertEquals(View.VISIBLE, MoneyJobs.shown(home).getView().findViewById(R.id.my_account_withdraw).getVisibility());

        // the host game now runs as a game the server lists as virtual-currency only
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("lanravo_game_id", "98");
        HomeActivity only = SignedInHome.open();
        TestSupport.await(() -> LanravoPreferences.instance(only).isVirtualCurrencyOnly());
        only.gotoDestination("com.lanravo.fragment.MyAccountFragment", null, null);
        assertEquals(View.GONE, MoneyJobs.shown(only).getView().findViewById(R.id.my_account_withdraw).getVisibility());
    }

    private static boolean emitted(HomeActivity home, String event) {
        List<Object[]> events = home.getReactInstanceManager().getCurrentReactContext().getEmittedEvents();
        for (Object[] emitted : events) {
            if (emitted.length > 0 && event.equals(emitted[0])) {
                return true;
            }
        }
        return false;
    }
}
