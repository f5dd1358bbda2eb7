/*
 * Keeps the failure timestamps per contract in private shared preferences. They are stored as one
 * string of id=timestamp entries joined by semicolons.
 */
package obfuscated

import android.content.Context
import de.talvovio.meincongstar.features.widget.LastHttpErrorTimestamps
import javax.inject.Inject
import javax.inject.Singleton

/** What the widgets keep across starts of the app: when a contract's update last failed. */
@Singleton
class DataConsumptionWidgetDataStore @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("data_consumption_widget", Context.MODE_PRIVATE)

    /**
     * Reading splits each entry at its first "=" and skips empty entries, so an empty stored
     * string gives an empty list.
     */
    var lastHttpErrorTimestamps: LastHttpErrorTimestamps?
        get() = preferences.getString(KEY, null)?.let { stored ->
            LastHttpErrorTimestamps(stored.split(";").filter { it.isNotEmpty() }.map { it.substringBefore("=") to it.substringAfter("=").toLong() })
        }
        set(value) {
            // For example, the pair ("a", 5) is written as "a=5". A null value writes null, which
            // removes the key.
            preferences.edit().putString(KEY, value?.timestamps?.joinToString(";") { "${it.first}=${it.second}" }).apply()
        }

    private companion object {
        const val KEY = "lastHttpErrorTimestamps"
    }
}
