/*
 * Holds one Retrofit, built on the first getInstance call with the base URI from
 * KeycloakAuthService.config and Gson conversion of bodies, and hands it out through getRetrofit.
 */
package com.cytevia.oocllite.view.login.e;

import com.cytevia.oocllite.view.login.c.KeycloakAuthService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the Keycloak base uri of the loaded config.
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private Retrofit retrofit;

    /**
     * The base URI is read only here, so KeycloakAuthService.config must be loaded before the
     * first getInstance call, and later changes to it never reach the held Retrofit.
     */
    private RetrofitClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl(KeycloakAuthService.config.getBase_uri())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static RetrofitClient getInstance() {
        if (instance == null)
            instance = new RetrofitClient();
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
