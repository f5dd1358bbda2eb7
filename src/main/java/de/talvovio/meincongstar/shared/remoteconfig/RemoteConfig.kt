package de.talvovio.meincongstar.shared.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.util.RxGmsTask
import de.talvovio.penny.R
import rx.Single
import rx.functions.Func1
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One injected instance per application scope, so the settings and the initial fetch in init run
 * once.
 */
@ApplicationScope
@Singleton
class RemoteConfig @Inject constructor() {

    private val firebaseConfig: FirebaseRemoteConfig

    init {
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val builder: FirebaseRemoteConfigSettings.Builder = FirebaseRemoteConfigSettings.Builder()
        builder.d(900)
        val configSettings: FirebaseRemoteConfigSettings = builder.build()
        remoteConfig.o(configSettings)
        remoteConfig.p(R.xml.remote_config_defaults)
        this.firebaseConfig = remoteConfig
        // The result is not awaited; reads made before this fetch finishes see only the values
        // active at that moment.
        firebaseConfig.fetchAndActivate()
    }

    /**
     * Emits the currently active value at once unless forceFetch is true. A forced fetch that
     * fails emits defaultValue instead.
     */
    fun getBoolean(key: String, defaultValue: Boolean, forceFetch: Boolean = false): Single<Boolean> =
        fetchOrReadValue(key, FirebaseRemoteConfigValue::asBoolean, defaultValue, forceFetch)

    fun getLong(key: String, defaultValue: Long, forceFetch: Boolean): Single<Long> =
        fetchOrReadValue(key, FirebaseRemoteConfigValue::asLong, defaultValue, forceFetch)

    /**
     * defaultValue is used only on the fetch path. A direct read never falls back to it.
     */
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
            val task: Task<Boolean> = remoteConfig.fetchAndActivate()
            val toResult = RxGmsTask.asSingle(task)
            // onErrorReturn sits after flatMap, so a failed fetch and an exception thrown by
            // accessor in the mapper both end as defaultValue. The Single does not emit an error.
            toResult.flatMap(FetchAndActivateMapper(remoteConfig, key, accessor)).onErrorReturn(DefaultValueOnError(defaultValue))
        } else {
            Single.just(accessor(value))
        }
    }

    /**
     * Reads the key again once the fetch completes. The Boolean from fetchAndActivate is ignored,
     * so the read happens whether or not new values were activated.
     */
    private class FetchAndActivateMapper<T> internal constructor(
        private val remoteConfig: FirebaseRemoteConfig,
        private val key: String,
        private val accessor: (FirebaseRemoteConfigValue) -> T
    ) : Func1<Boolean, Single<out T>> {
        override fun call(aBoolean: Boolean): Single<out T> {
            val value: FirebaseRemoteConfigValue = remoteConfig.getValue(key)
            return Single.just(accessor(value))
        }
    }

    /**
     * Maps any Throwable to the same caller-supplied default, whatever its cause.
     */
    private class DefaultValueOnError<T> internal constructor(private val defaultValue: T) :
        Func1<Throwable, T> {
        override fun call(throwable: Throwable): T {
            return defaultValue
        }
    }
}
