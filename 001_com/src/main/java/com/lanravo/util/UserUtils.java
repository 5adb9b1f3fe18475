/*
 * Refreshes the cached user from the server. updateUser reports through a LanravoCallback tied to
 * a FragmentActivity, and silentUpdateUser uses a plain Retrofit callback. Both save the user
 * through LanravoUserPreferences on success and post a UserUpdateEvent, and both log failures.
 */
package com.lanravo.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.model.events.UserUpdateEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class UserUtils {

    /**
     * The context is cast to FragmentActivity, so an application or service context throws
     * ClassCastException here.
     */
    public static void updateUser(final Context context) {
        UserApi mUserApi = ApiClient.getInstance(context).user();

        mUserApi.getUser(new LanravoCallback<User>((FragmentActivity) context) {

            @Override
            public void success(User aUser) {
                LanravoUserPreferences.instance(context.getApplicationContext()).updateUser(aUser);
                BusProvider.getInstance().post(new UserUpdateEvent());
            }

            @Override
            public void failure(LanravoError error) {
                Timber.e("User update error", error);
            }

        });
    }

    public static void silentUpdateUser (final Context context) {
        UserApi mUserApi = ApiClient.getInstance(context).user();

        mUserApi.getUser(new Callback<User>() {
            @Override
            public void success(User aUser, Response aResponse) {
                // Passing the application context means an instance first built here is never
                // marked as made by a LanravoActivity.
                LanravoUserPreferences.instance(context.getApplicationContext()).updateUser(aUser);
                BusProvider.getInstance().post(new UserUpdateEvent());
            }
            @Override
            public void failure(RetrofitError error) {
                Timber.e("Silence Update User error", error);
            }
        });
    }

}
