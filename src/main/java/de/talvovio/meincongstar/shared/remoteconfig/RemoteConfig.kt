/*
 * Wraps the shared Firebase Remote Config instance and hands out values either as one-shot Rx
 * Singles or as StateFlows. The init block configures the instance and starts a fetch. Every
 * successful fetchAndActivate, from init or from a forced Single read, bumps the activations
 * counter, and each flow built by valueFlow re-reads its key when that counter changes. Single
 * reads go through fetchOrReadValue, which returns the active value at once or fetches first and
 * falls back to the caller's default on error.
 */
package de.talvovio.meincongstar.shared.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.shared.util.RxGmsTask
import de.talvovio.penny.R
import rx.Single
import rx.functions.Func1
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@ApplicationScope
@Singleton
class RemoteConfig @Inject constructor() {

    /**
     * Assigned once in init after settings and defaults are applied; every read goes through it.
     */
    private val firebaseConfig: FirebaseRemoteConfig

    /**
     * Counts the activations of fetched values, so the value flows below read their key again.
     */
    private val activations = MutableStateFlow(0)

    init {
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val builder: FirebaseRemoteConfigSettings.Builder = FirebaseRemoteConfigSettings.Builder()
        // Fetches within 900 seconds (15 minutes) of the last one may be served from the cache,
        // and this also holds for the forced fetches below.
        builder.setMinimumFetchIntervalInSeconds(900)
        val configSettings: FirebaseRemoteConfigSettings = builder.build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        // Keys present in these bundled defaults do not have the static source, so valueFlow
        // returns their values rather than the caller's defaultValue.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        this.firebaseConfig = remoteConfig
        // The success listener runs even when the task's Boolean reports that nothing new was
        // activated, so the counter rises on every successful fetch.
        firebaseConfig.fetchAndActivate().addOnSuccessListener { activations.value += 1 }
    }

    /**
     * A two-argument call resolves to the StateFlow overload below, because Kotlin prefers the
     * candidate that needs no default argument, so this Single version is picked only when
     * forceFetch is passed.
     */
    fun getBoolean(key: String, defaultValue: Boolean, forceFetch: Boolean = false): Single<Boolean> =
        fetchOrReadValue(key, FirebaseRemoteConfigValue::asBoolean, defaultValue, forceFetch)

    fun getLong(key: String, defaultValue: Long, forceFetch: Boolean): Single<Long> =
        fetchOrReadValue(key, FirebaseRemoteConfigValue::asLong, defaultValue, forceFetch)

    /**
     * The value of [key] as a state that follows the activated values; [defaultValue] while
     * neither the app's defaults nor a fetch know the key.
     */
    private fun <T> valueFlow(key: String, accessor: (FirebaseRemoteConfigValue) -> T, defaultValue: T): StateFlow<T> =
        activations.mapState {
            val value = firebaseConfig.getValue(key)
            // Example: for a key absent from both the XML defaults and the fetched values,
            // flagFlow(key, true) yields true instead of the accessor's conversion of the static
            // value.
            if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) defaultValue else accessor(value)
        }

    fun stringFlow(key: String, defaultValue: String?): StateFlow<String?> =
        valueFlow(key, FirebaseRemoteConfigValue::asString, defaultValue)

    fun flagFlow(key: String, defaultValue: Boolean): StateFlow<Boolean> =
        valueFlow(key, FirebaseRemoteConfigValue::asBoolean, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): StateFlow<Boolean> = flagFlow(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): StateFlow<Long> =
        valueFlow(key, FirebaseRemoteConfigValue::asLong, defaultValue)

    /**
     * The remote switch of tracking; tracking runs only while it and the user's choice are on.
     */
    val trackingEnabled: StateFlow<Boolean> = flagFlow("trackingEnabled", true)

    private fun <T> fetchOrReadValue(
        key: String,
        accessor: (FirebaseRemoteConfigValue) -> T,
        defaultValue: T,
        forceFetch: Boolean
    ): Single<T> {

        val remoteConfig: FirebaseRemoteConfig = firebaseConfig
        val value: FirebaseRemoteConfigValue? = remoteConfig.getValue(key)

        // Fetch fresh values when forced or nothing is available yet; fall back to the default on error
        return if (forceFetch || value == null) {
            // Incrementing here too lets the StateFlows pick up values activated by a forced read.
            val task: Task<Boolean> = remoteConfig.fetchAndActivate().addOnSuccessListener { activations.value += 1 }
            val toResult = RxGmsTask.asSingle(task)
            // onErrorReturn sits after flatMap, so it covers exceptions thrown by accessor inside
            // the mapper as well as failed fetches.
            toResult.flatMap(FetchAndActivateMapper(remoteConfig, key, accessor)).onErrorReturn(DefaultValueOnError(defaultValue))
        } else {
            // Here accessor runs synchronously on the caller's thread, so an exception from it is
            // thrown from this call rather than delivered through the Single.
            Single.just(accessor(value))
        }
    }

    private class FetchAndActivateMapper<T> internal constructor(
        private val remoteConfig: FirebaseRemoteConfig,
        private val key: String,
        private val accessor: (FirebaseRemoteConfigValue) -> T
    ) : Func1<Boolean, Single<out T>> {
        /**
         * The fetch result is ignored and the key is read after the task completes. Unlike
         * valueFlow, a key known to neither source yields accessor's conversion of the static
         * value, not defaultValue.
         */
        override fun call(aBoolean: Boolean): Single<out T> {
            val value: FirebaseRemoteConfigValue = remoteConfig.getValue(key)
            return Single.just(accessor(value))
        }
    }

    private class DefaultValueOnError<T> internal constructor(private val defaultValue: T) :
        Func1<Throwable, T> {
        /**
         * Every throwable maps to the same default, so subscribers on the fetching path never
         * receive an error.
         */
        override fun call(throwable: Throwable): T {
            return defaultValue
        }
    }
}
