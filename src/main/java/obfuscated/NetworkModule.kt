/*
 * Builds the networking stack: one Gson setup, a 10,000,000-byte HTTP disk cache, a connectivity
 * monitor, error-body converters and two Retrofit services on the configured base URL. Both OkHttp
 * clients start from newClientBuilder, which fixes timeouts, TLS specs and certificate pins, and
 * then add CommonInterceptors in a fixed order, with the ClientMod hooks applied in the middle.
 * The MarsService client also carries the OAuth interceptor, TokenAuthenticator and the
 * AuthInterceptor call adapter, while the MarsAuthService client has none of these. The converters
 * and both Retrofit instances all use createGsonBuilder, so dates, Status and contact-data
 * requests serialise the same way everywhere.
 */
package obfuscated

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.byteunits.DecimalByteUnit
import de.talvovio.injection.Provides
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.models.oauth.TokenAuthenticator
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.core.network.mars.oauth.OauthErrorResponse
import de.talvovio.meincongstar.core.network.typeadapter.InstantTypeAdapter
import de.talvovio.meincongstar.core.network.typeadapter.LocalDateTimeTypeAdapter
import de.talvovio.meincongstar.core.network.typeadapter.LocalDateTypeAdapter
import de.talvovio.meincongstar.core.network.typeadapter.StatusTypeAdapter
import de.talvovio.meincongstar.core.network.typeadapter.ZonedDateTimeTypeAdapter
import de.talvovio.meincongstar.features.contactdata.data.ChangeContactDataRequest
import de.talvovio.meincongstar.features.contactdata.data.ChangeContactDataRequestTypeAdapter
import java.io.File
import java.io.IOException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds no state itself; shared values live in the companion, and each provider only builds
 * objects from its arguments and those companion members.
 */
class NetworkModule {

    /**
     * With this empty set, the ClientMod loops in provideRetrofit and provideNetworkApi change
     * nothing.
     */
    @Singleton
    @Provides
    fun provideClientMods(): Set<@JvmSuppressWildcards ClientMod> = setOf()

    /**
     * A null result from getSystemService would make the non-null cast throw.
     */
    @Singleton
    @Provides
    fun provideConnectivityManager(application: Application): ConnectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Singleton
    @Provides
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    fun provideTrustManager(): PinningTrustManager = PinningTrustManager()

    /**
     * Returns the companion's errorConverter, which is built once with its own Gson instance
     * rather than the one from provideGson.
     */
    @Singleton
    @Provides
    fun provideErrorConverter(): Converter<ResponseBody, StandardErrorResponse> = errorConverter

    /**
     * Each call builds a fresh Gson, but every instance carries the same adapters, null handling
     * and escaping settings.
     */
    @Singleton
    @Provides
    fun provideGson(): Gson = createGsonBuilder().create()

    @Provides
    @Singleton
    fun provideHttpCache(app: Application): Cache {
        // Entries go into an "http" subdirectory of the app cache directory, and the cache is
        // capped at CACHE_SIZE_BYTES.
        val cacheDirectory = File(app.cacheDir, "http")
        return Cache(cacheDirectory, CACHE_SIZE_BYTES.toLong())
    }

    @Provides
    @Singleton
    fun provideNetworkMonitor(
        connectivityManager: ConnectivityManager,
    ): MobileConnectionRepository =
        MobileConnectionRepository(connectivityManager).apply {
            // The callback is stored on the repository before registration, so the instance kept
            // there is the one the system calls.
            networkCallback = ConnectivityCallback(this)
            try {
                // The request requires internet capability; removing NOT_VPN, which a
                // NetworkRequest.Builder includes by default, lets VPN networks match as well.
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        .build(),
                    networkCallback,
                )
            } catch (e: SecurityException) {
                // With registration refused, no callback will update isOnline, so it is set to
                // true once as the fallback.
                AppLogger.warn("Seen unexpected SecurityException when requesting networks, assuming the device is online")
                isOnline.value = true
            }
        }

    /**
     * Uses the injected Gson, unlike provideErrorConverter; the cast is needed because
     * responseBodyConverter returns a converter with a wildcard result type.
     */
    @Singleton
    @Provides
    @Suppress("UNCHECKED_CAST")
    fun provideOauthErrorConverter(gson: Gson): Converter<ResponseBody, OauthErrorResponse> =
        GsonConverterFactory.create(gson)
            .responseBodyConverter(OauthErrorResponse::class.java, arrayOf(), null) as Converter<ResponseBody, OauthErrorResponse>

    /**
     * Creates MarsService on the Retrofit from provideRetrofit, so its calls pass through the
     * OAuth interceptor, the authenticator and the AuthInterceptor adapter.
     */
    @Provides
    @Singleton
    fun provideOauthApi(retrofit: Retrofit): MarsService = retrofit.create(MarsService::class.java)

    @Provides
    @Singleton
    fun provideRetrofit(
        cache: Cache,
        gson: Gson,
        authenticator: TokenAuthenticator,
        authRepository: AuthRepository,
        commonInterceptors: CommonInterceptors,
        clientMods: @JvmSuppressWildcards Set<ClientMod>,
        application: Application,
    ): Retrofit {
        // Starts from the shared base of cache, 5-second timeouts, TLS specs and pins.
        val clientBuilder = newClientBuilder(cache)
        val okHttpClient = clientBuilder.apply {
            // Application interceptors see requests in the order added (headers, forced update,
            // OAuth, tenant, then decrypting after the mods), and they see responses in reverse
            // order.
            addInterceptor(commonInterceptors.defaultRequestHeadersInterceptor)
            addInterceptor(commonInterceptors.forcedUpdateInterceptor)
            addInterceptor(commonInterceptors.oauthInterceptor)
            addInterceptor(commonInterceptors.tenantInterceptor)
            // Turns off OkHttp's automatic retry after connection failures; the MarsAuthService
            // client keeps the default.
            retryOnConnectionFailure(false)
            // Network interceptors run after every application interceptor, so encryption applies
            // to the request as finally shaped, headers and token included.
            addNetworkInterceptor(commonInterceptors.encryptingInterceptor)
            // Mods run here, so interceptors they add fall after encryptingInterceptor among
            // network interceptors, or before decryptingInterceptor among application
            // interceptors.
            for (mod in clientMods) {
                mod.updateClientBuilder(this)
            }
            // Added last among application interceptors, it is innermost: a response reaches it
            // before tenant, OAuth, forced-update and header handling.
            addInterceptor(commonInterceptors.decryptingInterceptor)
            // OkHttp calls the authenticator on 401 responses; when it returns a request, that
            // request is sent again.
            authenticator(authenticator)
            // Added after encryptingInterceptor, so it runs after encryption on requests and first
            // on responses; as a network interceptor its header changes are seen by the cache.
            addNetworkInterceptor(commonInterceptors.cacheControlInterceptor)
        }.build()
        // AuthInterceptor is registered as a call adapter factory, not as an OkHttp interceptor,
        // and gets the same built client.
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(AuthInterceptor(authRepository, okHttpClient, application))
            .build()
    }

    /**
     * Same interceptor order as provideRetrofit, minus the OAuth interceptor, the authenticator,
     * the call adapter and the retryOnConnectionFailure(false) call.
     */
    @Provides
    @Singleton
    fun provideNetworkApi(
        cache: Cache,
        gson: Gson,
        networkInterceptors: CommonInterceptors,
        clientMods: @JvmSuppressWildcards Set<ClientMod>,
    ): MarsAuthService {
        // A separate builder keeps the main client's additions out, while both clients share the
        // one Cache instance.
        val clientBuilder = newClientBuilder(cache)
        return Retrofit.Builder()
            .client(
                clientBuilder.apply {
                    addInterceptor(networkInterceptors.defaultRequestHeadersInterceptor)
                    addInterceptor(networkInterceptors.forcedUpdateInterceptor)
                    addInterceptor(networkInterceptors.tenantInterceptor)
                    addNetworkInterceptor(networkInterceptors.encryptingInterceptor)
                    for (mod in clientMods) {
                        mod.updateClientBuilder(this)
                    }
                    // Same placement as in provideRetrofit: this is the innermost application
                    // interceptor.
                    addInterceptor(networkInterceptors.decryptingInterceptor)
                    addNetworkInterceptor(networkInterceptors.cacheControlInterceptor)
                }.build(),
            )
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(MarsAuthService::class.java)
    }

    companion object {
        /**
         * 10 decimal megabytes, so 10 × 1,000,000 = 10,000,000 bytes, stored as an Int for the
         * Cache constructor.
         */
        private val CACHE_SIZE_BYTES = DecimalByteUnit.MEGABYTES.toBytes(10).toInt()

        /**
         * Read from the config each time a client is built, so the start and tests can point the
         * app at their backend. toHttpUrl throws IllegalArgumentException on a malformed URL.
         */
        private val baseUrl: HttpUrl get() = ConfigProvider.getConfig().apiBaseUrl.toHttpUrl()

        /**
         * Built once when the companion is initialised, from its own Gson with the same adapters
         * as provideGson but as a separate instance.
         */
        @Suppress("UNCHECKED_CAST")
        private val errorConverter: Converter<ResponseBody, StandardErrorResponse> =
            GsonConverterFactory.create(createGsonBuilder().create())
                .responseBodyConverter(StandardErrorResponse::class.java, arrayOf(), null) as Converter<ResponseBody, StandardErrorResponse>

        /**
         * disableHtmlEscaping keeps characters such as < and = literal, and serializeNulls writes
         * null fields instead of dropping them. Every adapter except the contact-data one is
         * wrapped in nullSafe, so nulls are read and written as JSON null without reaching those
         * adapters.
         */
        private fun createGsonBuilder(): GsonBuilder {
            return GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .registerTypeAdapter(Status::class.java, StatusTypeAdapter().nullSafe())
                .registerTypeAdapter(Instant::class.java, InstantTypeAdapter().nullSafe())
                .registerTypeAdapter(LocalDate::class.java, LocalDateTypeAdapter().nullSafe())
                .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeTypeAdapter().nullSafe())
                .registerTypeAdapter(ZonedDateTime::class.java, ZonedDateTimeTypeAdapter().nullSafe())
                // A contact data change leaves unchanged parts out instead of sending them as null.
                .registerTypeAdapter(ChangeContactDataRequest::class.java, ChangeContactDataRequestTypeAdapter())
        }

        /**
         * callTimeout bounds the whole call, redirects and retries included, at 5 seconds.
         * listOfNotNull drops CLEARTEXT for an https base URL, leaving only the restricted TLS
         * spec, and both host patterns get the same pin, which is computed once per add call.
         */
        fun newClientBuilder(cache: Cache): OkHttpClient.Builder {
            return OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .callTimeout(5, TimeUnit.SECONDS)
                .connectionSpecs(
                    listOfNotNull(
                        ConnectionSpec
                            .Builder(ConnectionSpec.MODERN_TLS)
                            .cipherSuites(*CipherSuites.supported)
                            .build(),
                        // A backend configured without TLS (the local stand-in) is reached in
                        // plain text.
                        ConnectionSpec.CLEARTEXT.takeIf { !baseUrl.isHttps },
                    ),
                )
                .certificatePinner(
                    CertificatePinner.Builder()
                        .add("**.carrier.example", certificatePin())
                        .add("**.gateway.example", certificatePin())
                        .build(),
                )
        }

        // Base64-decodes the stored pin and reverses the resulting characters.
        private fun certificatePin(): String {
            // Holds the decoded bytes until they are turned into a UTF-8 string.
            val bytes = ArrayList<Byte>()
            // buffer holds bits not yet emitted and bitCount counts them; between iterations that
            // count cycles through 0, 6, 4 and 2.
            var buffer = 0
            var bitCount = 0
            for (char in "PTRRd3ZaUjNBaGdickhCcmNFVlBBbUZHTVA5MTdKUmRZTVltaUM2NEFiUVkvNjUyYWhz") {
                // The position in the standard Base64 alphabet is the 6-bit value; -1 means the
                // character is outside the alphabet.
                val value = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(char)
                if (value != -1) {
                    // Shifts the held bits up and puts the new 6 bits at the low end.
                    buffer = buffer shl 6 or value
                    val bits = bitCount + 6
                    // For example, with 6 bits held the next char gives 12, so bitCount becomes 4,
                    // the top 8 bits are emitted and the low 4 are kept; the following chars give
                    // 10, then 8, returning to 0.
                    if (bits >= 8) {
                        // Subtracting 2 gives bits - 8, the bits left after taking the top 8.
                        bitCount -= 2
                        bytes.add((buffer shr bitCount).toByte())
                        // The mask keeps only the low bitCount bits that were not emitted.
                        buffer = buffer and ((1 shl bitCount) - 1)
                    } else {
                        bitCount = bits
                    }
                } else if (char != '=') {
                    error("Invalid char")
                }
            }
            // Malformed UTF-8 in the decoded bytes becomes replacement characters instead of
            // failing.
            val chars = String(bytes.toByteArray(), Charsets.UTF_8).toCharArray()
            chars.reverse()
            return String(chars)
        }
    }
}
