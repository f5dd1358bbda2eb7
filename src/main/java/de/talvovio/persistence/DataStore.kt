package de.talvovio.persistence

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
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

    /** Forgets the value under [key]; it reads as its default again. */
    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
