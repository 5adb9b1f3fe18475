/*
 * Declares the user-scoped REST endpoints as a Retrofit 1 interface, turned into a working proxy
 * by LanravoClient.getUserApiInstance. Methods taking a Callback run asynchronously and report
 * through it, while getUser without a callback, getUserIdentity and registerPushToken block the
 * calling thread and throw RetrofitError on failure. Path segments come from @Path arguments,
 * @Query arguments become query parameters, and @Body objects are serialized by the adapter's
 * converter. The nested classes are those request bodies, built from public fields.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.model.CognitoIdentity;
import com.lanravo.model.Device;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.Shoutout;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.model.Tournament;
import com.lanravo.model.Transaction;
import com.lanravo.model.TransactionCategory;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.model.UserProfile;
import com.lanravo.model.WithdrawalRequest;
import com.lanravo.push.PushToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface UserApi {

    /**
     * Runs on the calling thread, so it cannot be called from the Android main thread; the
     * overload below is the asynchronous form.
     */
    @GET("/v1/user")
    User getUser();

    @GET("/v1/user")
    void getUser(Callback<User> aCallback);

    /**
     * The id is URL-encoded into the path by Retrofit before the request is sent.
     */
    @GET("/v1/users/{id}")
    User getUser(@Path("id") String aUserId);

    @GET("/v1/users/{id}/cognito_identities")
    CognitoIdentity[] getUserIdentity(@Path("id") String aUserId);

    @GET("/v1/users/{id}")
    void getUser(@Path("id") String aUserId, Callback<User> aCallback);

    /**
     * Sends a fixed DummyRequest as its body, so only the user id varies between calls; the
     * callback gets the raw Response without conversion.
     */
    @POST("/v1/users/{id}/email/verification_tokens")
    void sendEmailVerification(@Path("id") String aUserId, @Body DummyRequest dr, Callback<Response> aCallback);

    @GET("/v1/users/{id}/matches")
    void getMatches(@Path("id") String aUserId, Callback<Match[]> aCallback);

    @GET("/v1/users/{id}/matches/{match_id}")
    void getMatch(@Path("id") String aUserId, @Path("match_id") String aMatchId, Callback<Match> aCallback);

    /**
     * Adds an explicit Content-Type and paging queries to the same endpoint; Retrofit 1 leaves out
     * any query parameter whose argument is null, so callers pass null for the ones they do not
     * use.
     */
    @GET("/v1/users/{id}/matches/{match_id}")
    void getMatch(@Header("Content-Type") String contentType,
                  @Path("id") String aUserId, @Path("match_id") String aMatchId,
                  @Query("limit") Integer aLimit,
                  @Query("starting_after") String aStartingAfter,
                  @Query("ending_before") String aEndingBefore,
                  @Query("centered") Boolean aCentered,
                  Callback<Match> aCallback);

    /**
     * transactionId goes in the query string, while the tournament, device and match code travel
     * in the JoinMatch body.
     */
    @POST("/v1/users/{id}/matches")
    void joinMatch(@Path("id") String aUserId, @Query("transactionId") String transactionId, @Body JoinMatch aJoinMatchRequest, Callback<Match> aCallback);

    /**
     * Same endpoint as joinMatch; the body tells them apart, since Rematch adds is_rematch and
     * previous_match_id.
     */
    @POST("/v1/users/{id}/matches")
    void createRematch(@Path("id") String aUserId, @Body Rematch aRematchRequest, Callback<Match> aCallback);

    @POST("/v1/users/{id}/matches/{match}/players")
    void acceptMatch(@Path("id") String aUserId, @Path("match") String aMatchId, @Body AcceptRematch aAcceptRematchRequest, Callback<Match> aCallback);

    /**
     * Declining is a DELETE of the user's match; the raw Response is returned without conversion.
     */
    @DELETE("/v1/users/{userId}/matches/{matchId}")
    void declineMatch(@Path("userId") String userId,
                      @Path("matchId") String matchId,
                      Callback<Response> cb);

    /**
     * The callback receives the decoded body as an untyped HashMap rather than a model class.
     */
    @PATCH("/v1/users/{id}/matches/{match}/players/{player}")
    void updateScore(@Path("id") String aUserId, @Path("match") String aMatchId, @Path("player") String aPlayerId,
                     @Query("transactionId") String transactionId, @Body MatchPatch aMatchPatch, Callback<HashMap> aCallback);

    @POST("/v1/users/{id}/matches/{match}/players/{player}/heartbeats")
    void createHeartbeatScore(@Path("id") String aUserId, @Path("match") String aMatchId, @Path("player") String aPlayerId,
                              @Body HeartbeatScore aHeartbeatScore, Callback<Heartbeat> aCallback);

    @GET("/v1/users/{id}/profile")
    void getUserProfile(@Path("id") String aUserId, Callback<UserProfile> aCallback);

    @PATCH("/v1/users/{id}")
    void updateUser(@Path("id") String aUserId, @Body UserPatch aUserPatch, Callback<User> aCallback);

    /**
     * Multipart upload: the file is sent as the avatar part, with the TypedFile's own MIME type.
     */
    @Multipart
    @POST("/v1/users/{id}/avatar")
    void setAvatar(@Path("id") String aUserId, @Part("avatar") TypedFile aPicture, Callback<User> aCallback);

    @GET("/v1/transaction_categories")
    void getTransactionCategories(Callback<ArrayList<TransactionCategory>> cb);

    /**
     * aCount is a primitive int, so limit is sent on every call; starting_after and category are
     * dropped when null.
     */
    @GET("/v1/users/{id}/transactions")
    void getTransactions(@Path("id") String aUserId, @Query("limit") int aCount, @Query("starting_after") String aPageId, @Query("category") String aCategory, Callback<Transaction[]> aCallback);

    @GET("/v1/users/{id}/personal")
    void getUserPersonalInfo(@Path("id") String aUserId, Callback<UserPersonalInfo> aCallback);

    @PATCH("/v1/users/{id}/personal")
    void updateUserPersonalInfo(@Path("id") String aUserId, @Body UserPersonalInfo aUserPersonalInfo, Callback<UserPersonalInfo> aCallback);

    @POST("/v1/users/{id}/support_tickets")
    void sendSupportTicket(@Path("id") String aUserId, @Body SupportTicket aTicket, Callback<SupportTicket> aCallback);

    @GET("/v1/users/{id}/support_tickets")
    void getSupportTickets(@Path("id") String aUserId, Callback<SupportTicket[]> aCallback);

    /**
     * Comments are decoded into SupportTicket objects, the same type addSupportTicketComment
     * returns.
     */
    @GET("/v1/users/{userId}/support_tickets/{ticketId}/comments")
    void getSupportTicketComments(@Path("userId") String aUserId, @Path("ticketId") String aTicketId, Callback<SupportTicket[]> aCallback);

    @POST("/v1/users/{userId}/support_tickets/{ticketId}/comments")
    void addSupportTicketComment(@Path("userId") String aUserId, @Path("ticketId") String aTicketId, @Body SupportTicketComment aTicket, Callback<SupportTicket> aCallback);

    @GET("/v1/users/{id}/shoutouts")
    void getShoutouts(@Path("id") String aUserId, Callback<Shoutout[]> aCallback);

    /**
     * purchaseShoutout and updateUserShoutout send an identical PATCH; only the Shoutout body the
     * caller fills differs.
     */
    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
    void purchaseShoutout(@Path("userId") String aUserId, @Path("shoutoutId") String shoutoutId, @Body Shoutout aInfo, Callback<Shoutout> aCallback);

    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
    void updateUserShoutout(@Path("userId") String aUserId, @Path("shoutoutId") String shoutoutId, @Body Shoutout aInfo, Callback<Shoutout> aCallback);


    @GET("/v1/users/{id}/trophies")
    void getTrophies(@Path("id") String aUserId, Callback<Trophy[]> aCallback);

    @PATCH("/v1/users/{userId}/trophies/{trophyId}")
    void claimTrophy(@Path("userId") String aUserId, @Path("trophyId") String trophyId, @Body Trophy aInfo, Callback<Trophy> aCallback);

    @POST("/v1/users/{id}/incentives/download_tokens")
    void createDownloadIncentiveToken(@Path("id") String aUserId, @Body Transaction aTransaction, Callback<Response> aCallback);

    /**
     * Synchronous, unlike its neighbours, so it blocks until the server returns the stored
     * PushToken.
     */
    @POST("/v1/users/{id}/notification_tokens")
    PushToken registerPushToken(@Path("id") String aUserId, @Body PushToken aToken);

    @DELETE("/v1/users/{user_id}/notification_tokens/{token_id}")
    void deletePushToken(@Path("user_id") String aUserId, @Path("token_id") String aTokenId, Callback<Response> aCallback);

    @GET("/v1/users/{id}/friend_invitation")
    void getFriendInvitation(@Path("id") String aUserId, Callback<FriendInvitation> aCallback);

    @POST("/v1/users/{user_id}/checkin")
    void userCheckin(@Path("user_id") String aUserId, @Body DummyRequest dr, Callback<Response> aCallback);

    @GET("/v1/users/{user_id}/withdrawal_requests")
    void getWithdrawalRequests(@Path("user_id") String aUserId, Callback<WithdrawalRequest[]> aCallback);

    @DELETE("/v1/users/{user_id}/withdrawal_requests/{id}")
    void cancelWithdrawalRequest(@Path("user_id") String aUserId, @Path("id") String aId, Callback<Response> aCallback);

    //
    // Helper Classes
    //
    class UserPatch {
        public String username;
        public String avatar_url;
        public String email;
        public String password;
        public String old_password;
        public Boolean email_opt_in;
    }

    class JoinMatch {
        public final Device device;
        public final String tournament;
        public final String match_code;

        /**
         * match_code is null unless the tournament has a live event, in which case it is the code
         * entered for that event.
         */
        public JoinMatch(Context aCtx, Tournament aTournament) {
            tournament = aTournament.getId();
            // Device details are gathered from the context once, when the body is built.
            device = Device.getDevice(aCtx);
            match_code = aTournament.getLiveEvent() == null ? null : aTournament.getLiveEvent().getMatch_code_entered();
        }
    }

    /**
     * Reuses the JoinMatch fields and adds a constant is_rematch of true plus the given match's
     * id.
     */
    class Rematch extends JoinMatch {
        public Rematch(Context aCtx, Tournament aTournament, Match aMatch) {
            super(aCtx, aTournament);
            previous_match_id = aMatch.getId();
        }

        public final boolean is_rematch = true;
        public final String previous_match_id;
    }

    class AcceptRematch {
        public AcceptRematch(Context aCtx) {
            // Only the device is sent when accepting a match.
            device = Device.getDevice(aCtx);
        }

        public final Device device;
    }

    class DummyRequest {
        /**
         * Fixed content, so every DummyRequest serializes identically.
         */
        public final String bar = "kat";
    }

    class MatchPatch {
        public String state;
        /**
         * BigDecimal keeps the reported score exact instead of passing it through a double.
         */
        public BigDecimal score;
    }

    class HeartbeatScore {
        public BigDecimal score;
        /**
         * Held as a string, so whatever format the caller produces is sent unchanged.
         */
        public String reportedAt;
    }

    class ResetData {
        public String email_or_username;
    }
}
