package de.talvovio.persistence

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.javaType
import obfuscated.StoredValue

/**
 * Values that outlive the app process: each is kept as JSON under its key.
 */
@Singleton
class DataStore @Inject constructor(application: Application) {

    private val preferences = application.getSharedPreferences("data_store", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * The value under [key], read as [type]; [default] while nothing is stored.
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun <T> storedValue(key: String, type: KType, default: T): StoredValue<T> {
        val javaType = type.javaType
        return StoredValue(
            read = {
                val json = preferences.getString(key, null)
                if (json == null) default else gson.fromJson<T>(json, javaType) ?: default
            },
            write = { value -> preferences.edit().putString(key, gson.toJson(value, javaType)).apply() },
        )
    }

    /**
     * The value under [key] (read as [type], [default] while nothing is stored) as a state flow:
     * every value set on it is kept.
     */
    fun <T : Any> persistedFlow(key: String, type: KClass<T>, default: T): MutableStateFlow<T> {
        val json = preferences.getString(key, null)
        val stored = if (json == null) default else gson.fromJson(json, type.java) ?: default
        return PersistedStateFlow(MutableStateFlow(stored)) { value ->
            preferences.edit().putString(key, gson.toJson(value)).apply()
        }
    }

    /** Forgets the value under [key]; it reads as its default again. */
    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    /**
     * A state flow whose every new value is also written.
     */
    @OptIn(ExperimentalForInheritanceCoroutinesApi::class)
    private class PersistedStateFlow<T>(
        private val delegate: MutableStateFlow<T>,
        private val write: (T) -> Unit,
    ) : MutableStateFlow<T> by delegate {
        override var value: T
            get() = delegate.value
            set(value) {
                delegate.value = value
                write(value)
            }

        override fun compareAndSet(expect: T, update: T): Boolean =
            delegate.compareAndSet(expect, update).also { if (it) write(update) }

        override suspend fun emit(value: T) {
            this.value = value
        }

        override fun tryEmit(value: T): Boolean {
            this.value = value
            return true
        }
    }
}
