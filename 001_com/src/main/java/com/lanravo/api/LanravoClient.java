/*
 * Configures Retrofit 1 RestAdapter builders for the game and payment backends and turns built
 * adapters into typed API proxies. A caller sets an endpoint with setup or setupTransactions,
 * attaches the OkHttp client with setClientRetry, builds the adapter, then passes it to a
 * get...Instance method; builder settings apply only when build is called.
 */
package com.lanravo.api;

import android.content.Context;

import com.jakewharton.retrofit.Ok3Client;
import com.lanravo.util.LanravoPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

public class LanravoClient {

    /**
     * Throws even when reached through reflection, so no instance can exist.
     */
    private LanravoClient() {
        throw new RuntimeException("LanravoClient should only be used statically");
    }

    public static void setup(RestAdapter.Builder builder, final LanravoPreferences aPrefs, final Context aContext) {
        // The URL is read once here, so a later preference change does not reach an adapter
        // already built.
        builder.setEndpoint(aPrefs.getLanravoGameUrl());
    }

    public static void setupTransactions(RestAdapter.Builder builder, final LanravoPreferences aPrefs, final Context aContext) {
        builder.setEndpoint(aPrefs.getLanravoPaymentUrl());
    }

    public static LanravoApi getApiInstance(RestAdapter aRestAdapter) {
        return aRestAdapter.create(LanravoApi.class);
    }

    public static PaymentApi getPaymentApiInstance(RestAdapter aRestAdapter) {
        return aRestAdapter.create(PaymentApi.class);
    }

    public static UserApi getUserApiInstance(RestAdapter aRestAdapter) {
        return aRestAdapter.create(UserApi.class);
    }

    /**
     * Every adapter set up here shares the one interceptor from LanravoInterceptor.Creator, so auth
     * and device values set on it reach all of them.
     */
    public static void setClientRetry(RestAdapter.Builder restBuilder, ApiCommon apiClient, LanravoPreferences preferences) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added as an application interceptor, so its own retry loop wraps chain.proceed calls
        // that OkHttp may already retry on connection failure because of the next line.
        builder.interceptors().add(new LanravoInterceptor.Creator().create());
        builder.retryOnConnectionFailure(true);

        /*
        Certificates are not pinned when a custom environment is used,
        system defaults apply there.
         */
        if (!preferences.isCustomEnvironment()) {
            // In OkHttp a "*." pattern matches exactly one leading label, so the ts and staging
            // subdomains need their own entries; a connection to a matching host fails unless its
            // certificate chain holds the listed pin.
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add("*.platform.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                    .add("*.ts.platform.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                    .add("*.ts.staging.platform.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                    .add("*.staging.platform.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                    .build();
            builder.certificatePinner(certificatePinner);
        }

        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);


        OkHttpClient client = builder.build();
        restBuilder.setClient(new Ok3Client(client));
    }
}
