/*
 * A Retrofit interface whose calls are all form-encoded POSTs. Both login and token refresh go to
 * v12/login and differ only by their grant_type field. Each call is wrapped in Result, so a
 * network failure arrives as a Result carrying an error, and a non-2xx status arrives as a
 * response, instead of ending the Observable with onError.
 */
package de.talvovio.meincongstar.features.oauth

import de.talvovio.meincongstar.features.login.mars.LoginResponse
import okhttp3.ResponseBody
import retrofit2.adapter.rxjava.Result
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

/**
 * The older app's sign-in calls: log in with user name and password, refresh the tokens, log out
 * and confirm the password again.
 */
interface AuthAPI {

    @FormUrlEncoded
    @POST("v12/login")
    fun login(
        @Field("grant_type") grantType: String?,
        @Field("username") userName: String?,
        @Field("password") password: String?,
        @Field("scope") scope: String?
    ): Observable<Result<LoginResponse>>

    /**
     * The grant_type the caller passes has to match the refresh_token field, because the endpoint
     * is the same one login uses.
     */
    @FormUrlEncoded
    @POST("v12/login")
    fun refreshToken(
        @Field("grant_type") grantType: String?,
        @Field("refresh_token") refreshToken: String?,
        @Field("scope") scope: String?
    ): Observable<Result<LoginResponse>>

    @FormUrlEncoded
    @POST("v12/logout")
    fun logout(
        @Field("access_token") accessToken: String?,
        @Field("refresh_token") refreshToken: String?
    ): Observable<Result<ResponseBody>>

    /**
     * This confirms the password for a session that already exists, so it sends the access token
     * and not the user name.
     */
    @FormUrlEncoded
    @POST("v12/revalidate")
    fun revalidate(
        @Field("access_token") accessToken: String?,
        @Field("password") password: String?
    ): Observable<Result<ResponseBody>>
}
