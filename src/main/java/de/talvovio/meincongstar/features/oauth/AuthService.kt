/*
 * Exposes login, token refresh, logout and revalidate as an injectable singleton. Each call is
 * forwarded with unchanged arguments to the injected AuthAPI delegate, and the delegate's result
 * is returned. The class is open, so it can be subclassed.
 */
package de.talvovio.meincongstar.features.oauth

import de.talvovio.injection.ApplicationScope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
@ApplicationScope
open class AuthService @Inject constructor(private val delegate : AuthAPI) : AuthAPI {

    /**
     * Login and refreshToken post to the same path; the grant_type value and the fields sent tell
     * the two apart.
     */
    @FormUrlEncoded
    @POST("v12/login")
    override fun login(
        @Field("grant_type") grantType: String?,
        @Field("username") userName: String?,
        @Field("password") password: String?,
        @Field("scope") scope: String?
    ) = delegate.login(grantType, userName, password, scope)


    @FormUrlEncoded
    @POST("v12/login")
    override fun refreshToken(
        @Field("grant_type") grantType: String?,
        @Field("refresh_token") refreshToken: String?,
        @Field("scope") scope: String?
    ) = delegate.refreshToken(grantType, refreshToken, scope)


    @FormUrlEncoded
    @POST("v12/logout")
    override fun logout(
        @Field("access_token") accessToken: String?,
        @Field("refresh_token") refreshToken: String?
    ) = delegate.logout(accessToken, refreshToken)


    @FormUrlEncoded
    @POST("v12/revalidate")
    override fun revalidate(@Field("access_token") accessToken: String?,
                            @Field("password") password: String?) =
        delegate.revalidate(accessToken, password)
}
