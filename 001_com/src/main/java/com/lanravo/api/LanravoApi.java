/*
 * Declares the main server's Retrofit endpoints for tournaments, leaderboards, the store, promo
 * codes, support, prizes, ads and settings. Every method returns nothing and delivers its result
 * or RetrofitError to the trailing Callback. The adapter ApiSetup builds uses the Bearer
 * interceptor, so these calls carry the stored access token and device headers.
 */
package com.lanravo.api;

import com.lanravo.model.EventSubscription;
import com.lanravo.model.Leaderboard;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.PromoCode;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Store;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.TicketzPrize;
import com.lanravo.model.TicketzTierStatus;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LanravoApi {
    @GET("/v1/tournament_categories")
    public void getTournamentCategories(Callback<TournamentCategory[]> cb);

    @GET("/v1/tournaments/{id}")
    public void getTournament(@Path("id") long tournament_id, Callback<Tournament> cb);

    /**
     * Sends Content-Type as an explicit header on a GET. The match code becomes a query parameter,
     * so ABC gives /v1/tournaments?match_code=ABC.
     */
    @GET("/v1/tournaments")
    public void getTournamentsByCode(
            @Header("Content-Type") String contentType,
            @Query(value="match_code") String matchCode, Callback<Tournament[]> cb);

    /**
     * The Gson converter serialises the registration id, so it goes out as a JSON string body.
     */
    @POST("/v1/tournaments/{id}/notification_subscriptions")
    public void subscribeToEvent(@Path("id") String event, @Body String registrationId,
                                 Callback<EventSubscription> cb);

    @DELETE("/v1/tournaments/{id}/notification_subscriptions")
    public void unsubscribeToEvent(@Path("id") String event, Callback<EventSubscription> cb);

    @GET("/v1/leaderboards")
    public void getLeaderboards(Callback<Leaderboard[]> cb);

    /**
     * Each paging or sort parameter left null is omitted from the URL, so limit 20 alone gives
     * /v1/leaderboards/{id}/players?limit=20.
     */
    @GET("/v1/leaderboards/{id}/players")
    public void getLeaderboard(@Path("id") String cat_id,
                               @Query(value="limit") Integer limit,
                               @Query(value="starting_after") String startingAfter,
                               @Query(value="ending_before") String endingBefore,
                               @Query(value="sort") String sort,
                               Callback<Leaderboard.Player[]> cb);

    @GET("/v1/store")
    public void getStore(Callback<Store> cb);

    /**
     * Accepts any CharSequence, which Retrofit turns into the path segment through its string
     * value.
     */
    @GET("/v1/promos/{code}")
    public void validatePromoCode(@Path("code") CharSequence code, Callback<PromoCode> cb);

    /**
     * Uses the same path as validation, but a PATCH with a body claims the code.
     */
    @PATCH("/v1/promos/{code}")
    public void claimPromoCode(@Path("code") String code, @Body PromoCode promoCode, Callback<PromoCode> cb);

    /**
     * Fetches the support info with the ticket subjects.
     */
    @GET("/v1/support")
    public void getSupportTicketSubjects(Callback<SupportInfo> callback);

    @GET("/v1/ticketz_prizes")
    public void getTicketzPrizes(Callback<TicketzPrize[]> cb);

    /**
     * Shares its path with getMoPubUnits and adds only a match query parameter.
     */
    @GET("/v1/ads/mopub")
    public void getMoPubUnitsMatch(@Query("match") String matchId, Callback<MoPubAdUnits[]> cb);

    @GET("/v1/ads/mopub")
    public void getMoPubUnits(Callback<MoPubAdUnits[]> cb);

    @GET("/v1/settings/replay")
    public void getReplaySettings(Callback<ReplaySettings> cb);

    @GET("/v1/ticketz")
    public void getTicketzTierStatus(Callback<TicketzTierStatus> cb);

    @GET("/v1/settings")
    public void getSettings(Callback<SettingCell[]> cb);
}
