/*
 * Declares the authentication HTTP endpoints as suspend Retrofit calls, covering one-time
 * authorization, SIM validation, several login routes, token refresh, revalidation, logout,
 * password setting and a streaming URL fetch. Calls returning Response let callers read status
 * codes and error bodies; validateSim and fetchUrl return bodies directly, so a non-2xx status
 * surfaces as an HttpException.
 */
package obfuscated

import de.talvovio.meincongstar.core.network.mars.login.LoginResponse
import de.talvovio.meincongstar.core.network.mars.otp.OtpRequest
import de.talvovio.meincongstar.core.network.mars.otp.OtpVerificationResponse
import de.talvovio.meincongstar.core.network.mars.resetpassword.SetPasswordRequest
import de.talvovio.meincongstar.core.network.mars.resetpassword.SetPasswordResponse
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimRequest
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MarsAuthService {

    /**
     * The token fills the path segment, while type and msisdn are sent as query parameters.
     */
    @GET("one-time-authorizations/{token}")
    suspend fun verifyOneTimeAuthorization(
        @Path("token") token: String,
        @Query("type") type: String,
        @Query("msisdn") msisdn: String
    ): Response<OtpVerificationResponse>

    @POST("sim/validate")
    suspend fun validateSim(@Body validateSimRequest: ValidateSimRequest): ValidateSimResponse

    /**
     * A null accessToken makes Retrofit leave the access_token field out of the form body rather
     * than sending an empty value.
     */
    @FormUrlEncoded
    @POST("revalidate")
    suspend fun revalidate(
        @Field("access_token") accessToken: String?,
        @Field("password") password: String
    ): Response<Void>

    @FormUrlEncoded
    @POST("logout")
    suspend fun logout(
        @Field("access_token") accessToken: String?,
        @Field("refresh_token") refreshToken: String?
    ): Response<Void>

    /**
     * When permanent is null, Retrofit omits the X-MFA-ENABLED header entirely.
     */
    @FormUrlEncoded
    @POST("login")
    suspend fun login(
        @Field("grant_type") grantType: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("target") device: String?,
        @Field("scope") clientId: String,
        @Header("X-MFA-ENABLED") permanent: Boolean?
    ): Response<LoginResponse>

    /**
     * Sends the token together with the credentials as form fields; unlike login it sets no grant
     * type, scope or MFA header.
     */
    @FormUrlEncoded
    @POST("login-with-token")
    suspend fun loginWithToken(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("token") token: String
    ): Response<LoginResponse>

    /**
     * The mTanSource argument goes out under the mtan field name, next to mfa_token.
     */
    @FormUrlEncoded
    @POST("login-with-mfa")
    suspend fun loginWithTan(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("mfa_token") mfaToken: String,
        @Field("mtan") mTanSource: String
    ): Response<LoginResponse>

    @FormUrlEncoded
    @POST("refresh")
    suspend fun refreshToken(
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String,
        @Field("scope") scope: String,
        @Header("User-Agent") userAgent: String
    ): Response<LoginResponse>

    @PUT("passwords")
    suspend fun setPassword(@Body setPasswordBody: SetPasswordRequest): Response<SetPasswordResponse>

    /**
     * With Response<Unit> the body is discarded, so only the status matters to callers.
     */
    @POST("one-time-authorizations")
    suspend fun requestOneTimeAuthorization(@Body request: OtpRequest): Response<Unit>

    /**
     * Streaming keeps the body unbuffered, so the caller reads and must close it; the URL may be
     * absolute or resolved against the base URL.
     */
    @Streaming
    @GET
    suspend fun fetchUrl(@Url url: String, @Header("Accept") acceptHeader: String): ResponseBody
}
