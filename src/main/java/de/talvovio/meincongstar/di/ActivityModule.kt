/*
 * Provides the current activity and two Retrofit APIs built on OkHttp clients that differ in how
 * they authenticate. The backend API client chains the shared header and forced-update
 * interceptors, then the token interceptor, and adds an authenticator and a cache-control network
 * interceptor. The auth API client keeps only the first two. Both APIs get their base URL and JSON
 * rules from the private retrofit helper and the Gson held in the companion. The date formatter
 * gives the German day.month.year pattern.
 */
package de.talvovio.meincongstar.di

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import de.talvovio.injection.Provides
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.oauth.TokenAuthenticator
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.oauth.AuthAPI
import de.talvovio.meincongstar.features.oauth.TokenInterceptor
import de.talvovio.meincongstar.shared.network.MarsAPI
import java.util.Locale
import okhttp3.Cache
import okhttp3.OkHttpClient
import obfuscated.CommonInterceptors
import obfuscated.ConfigProvider
import obfuscated.NetworkModule
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.ResultCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * What the older app's Activities inject besides the app-wide providers: the activity itself and
 * the older app's backend calls (the v12 paths), which go through the app's HTTP cache, its
 * common headers, forced-update check and token refresh, with the user's access token added.
 * [BaseActivity] registers this module in each activity's scope.
 */
class ActivityModule(private val activity: BaseActivity) {

    /**
     * The same activity is offered under two types, so dependants asking for either one get this
     * instance.
     */
    @Provides
    fun provideActivity(): BaseActivity = activity

    @Provides
    fun provideAppCompatActivity(): AppCompatActivity = activity

    @Provides
    fun provideMarsApi(
        cache: Cache,
        interceptors: CommonInterceptors,
        authenticator: TokenAuthenticator,
        systemDataStore: SystemDataStore,
        application: Application
    ): MarsAPI {
        // A new client is built each time this provider runs, on top of the injected cache.
        val client = NetworkModule.newClientBuilder(cache).apply {
            // Application interceptors run in the order they are added, so headers and the
            // forced-update check come before the token is attached.
            addInterceptor(interceptors.defaultRequestHeadersInterceptor)
            addInterceptor(interceptors.forcedUpdateInterceptor)
            addInterceptor(TokenInterceptor(systemDataStore))
            // OkHttp calls the authenticator when an answer is 401, which lets a token refresh
            // retry the request.
            authenticator(authenticator)
            // As a network interceptor it sits between the cache and the network, so the response
            // headers it changes are the ones the cache stores.
            addNetworkInterceptor(interceptors.cacheControlInterceptor)
        }.build()
        return retrofit(client, application).create(MarsAPI::class.java)
    }

    @Provides
    fun provideAuthApi(cache: Cache, interceptors: CommonInterceptors, application: Application): AuthAPI {
        // No token interceptor and no authenticator here, so requests from this client carry no
        // user access token.
        val client = NetworkModule.newClientBuilder(cache).apply {
            addInterceptor(interceptors.defaultRequestHeadersInterceptor)
            addInterceptor(interceptors.forcedUpdateInterceptor)
        }.build()
        return retrofit(client, application).create(AuthAPI::class.java)
    }

    /** Dates as the older screens show them: 24.12.2024. */
    @Provides
    @Date
    fun provideDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)

    /**
     * The base URL is read from the config each time an API is built; both APIs share the
     * companion's Gson.
     */
    private fun retrofit(client: OkHttpClient, application: Application): Retrofit = Retrofit.Builder()
        .client(client)
        .baseUrl(ConfigProvider.getConfig().apiBaseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(ResultCallAdapterFactory(client, application))
        .build()

    /**
     * One Gson instance is shared by all APIs of this module. A state is only read, never written,
     * by code; JSON that is not an object, or lacks "code", makes the parse throw. Each date type
     * gets a serializer and a deserializer registered separately, and Gson uses both.
     */
    private companion object {
        /**
         * Dates and times travel as ISO text (2024-12-24, 2024-12-24T18:30:00,
         * 2024-12-24T18:30:00+01:00); a state as an object with its code ({"code": 1}); other
         * enums by their names.
         */
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Status::class.java, JsonDeserializer { json, _, _ -> Status.from(json.asJsonObject.get("code").asInt) })
            .registerTypeAdapter(LocalDate::class.java, JsonSerializer<LocalDate> { value, _, _ -> JsonPrimitive(value.toString()) })
            .registerTypeAdapter(LocalDate::class.java, JsonDeserializer { json, _, _ -> LocalDate.parse(json.asString) })
            .registerTypeAdapter(LocalDateTime::class.java, JsonSerializer<LocalDateTime> { value, _, _ -> JsonPrimitive(value.toString()) })
            .registerTypeAdapter(LocalDateTime::class.java, JsonDeserializer { json, _, _ -> LocalDateTime.parse(json.asString) })
            .registerTypeAdapter(ZonedDateTime::class.java, JsonSerializer<ZonedDateTime> { value, _, _ -> JsonPrimitive(value.toString()) })
            .registerTypeAdapter(ZonedDateTime::class.java, JsonDeserializer { json, _, _ -> ZonedDateTime.parse(json.asString) })
            .create()
    }
}
