package com.lanravo.api;

import com.lanravo.model.PurchaseEntries;
import com.lanravo.model.PurchaseEntriesResponse;
import com.lanravo.model.Transaction;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit interface on the payment host (LanravoPreferences.getLanravoPaymentUrl()), for
 * deposits, withdrawals and live event entries.
 */
public interface PaymentApi {

    /**
     * Deposits or withdraws, as the transaction says. The request's transaction id goes in the
     * query string, like the match calls, so the server can tell a repeated request from a new
     * one. The answer lists the transactions the request made.
     */
    @POST("/v1/users/{user_id}/transactions")
    void createNewTransaction(@Path("user_id") String aUserId, @Query("transactionId") String aRequestTransactionId,
                              @Body Transaction aTransaction, Callback<Transaction[]> aCallback);

    /**
     * Buys entries of a live event with the ticket offer and payment details given.
     */
    @POST("/v1/users/{user_id}/live_event_tickets")
    void purchaseTickets(@Path("user_id") String aUserId, @Body PurchaseEntries aPurchaseEntries,
                         Callback<PurchaseEntriesResponse> aCallback);
}
