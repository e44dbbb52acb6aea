/*
 * Retrofit declarations for two form-encoded POSTs to the same token path: one trades an
 * authorization code and its PKCE code verifier for a parsed token, the other asks for a grant
 * with a scope and returns the raw response body.
 */
package com.cytevia.oocllite.view.login.d;

import com.cytevia.oocllite.view.login.model.KeycloakTokenBean;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The realm's token endpoint, relative to the config's base_uri.
 */
public interface KeycloakApi {

    /**
     * A relative path, so Retrofit joins it to the base URL it was built with.
     */
    String TOKEN_PATH = "realms/ooclite/protocol/openid-connect/token";

    @FormUrlEncoded
    @POST(TOKEN_PATH)
    Call<KeycloakTokenBean> getToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                                     @Field("code") String code, @Field("grant_type") String grantType,
                                     @Field("redirect_uri") String redirectUri, @Field("code_verifier") String codeVerifier);

    @FormUrlEncoded
    @POST(TOKEN_PATH)
    Call<ResponseBody> requestGrant(@Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                                    @Field("grant_type") String grantType, @Field("scope") String scope);
}
