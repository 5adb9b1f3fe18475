package com.lanravo.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiTransactions;
import com.lanravo.model.Store;
import com.lanravo.model.Transaction;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.UUID;

/** What the money job tests share: the store, a deposit, the screen shown, a screen started for a result. */
final class MoneyJobs {

    private MoneyJobs() {
    }

    /** The store as the server hands it out (GET /v1/store). */
    static Store store(HomeActivity home) {
        final Store[] store = {null};
        ApiClient.getInstance(home).api().getStore(new Callback<Store>() {
            @Override
            public void success(Store answer, Response response) {
                store[0] = answer;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        TestSupport.await(() -> store[0] != null);
        return store[0];
    }

    /** A deposit of the store offer paid with PayPal (the proof is the test's own), then the player as the server has it. */
    static void depositPaidWithPayPal(final HomeActivity home, String offerId) {
        final User[] user = {null};
        ApiTransactions.getInstance(home).payment().createNewTransaction(LanravoUserPreferences.instance(home).getUser().getId(),
                UUID.randomUUID().toString(), Transaction.createPayPalDeposit(offerId, null, "PAY-" + offerId), new Callback<Transaction[]>() {
                    @Override
                    public void success(Transaction[] transactions, Response response) {
                        ApiClient.getInstance(home).user().getUser(new Callback<User>() {
                            @Override
                            public void success(User answer, Response response) {
                                LanravoUserPreferences.instance(home).updateUser(answer);
                                user[0] = answer;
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
        TestSupport.await(() -> user[0] != null);
    }

    /** JS opens the deposit of a store offer as it hands it over (HomeActivity.gotoDestination). */
    static void openDeposit(HomeActivity home, Store.Offer offer) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("id", offer.getId());
        map.putDouble("amount", offer.getAmount());
        map.putDouble("bonus", offer.getBonus());
        home.gotoDestination("Deposit", null, map);
    }

    static Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }

    /** Runs the screen the home screen started for a result (e.g. PayPal's) and hands its result back. */
    static void runStartedForResult(HomeActivity home) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(classOf(started.intent), started.intent).create().get();
        shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
