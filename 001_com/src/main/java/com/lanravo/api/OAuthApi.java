/*
 * Declares the OAuth and account endpoints that ApiSetup binds to the Basic-auth adapter. token
 * has an asynchronous form used by login and a blocking form that refreshToken runs on its own
 * thread.
 */
package com.lanravo.api;

import com.lanravo.model.User;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface OAuthApi {
    @POST("/v1/users")
    public void createUser(@Body UserApi.UserPatch data, Callback<User> cb);

    @FormUrlEncoded
    @POST("/oauth/token")
    public void token(@FieldMap Map map, Callback<Grant> cb);

    @FormUrlEncoded
    @POST("/oauth/token")
    public Grant token(@FieldMap Map map);

    @POST("/v1/users/password/reset_tokens")
    public void resetPassword(@Body UserApi.ResetData data, Callback<Response> cb);

    /**
     * Gson fills this from the token response. Because expiresIn is a boxed Long, it stays null
     * when the field is missing.
     */
    class Grant {
        public String accessToken;
        public String tokenType;
        public String refreshToken;
        public Long   expiresIn;
        public String scope;
    }
}
