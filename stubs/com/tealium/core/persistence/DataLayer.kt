// Stand-in for the Tealium SDK's data layer (com.tealium:kotlin-core), which no registry serves:
// values added to every dispatch, kept in memory with their lifetime.
package com.tealium.core.persistence

import java.util.concurrent.ConcurrentHashMap

class DataLayer {

    private val values = ConcurrentHashMap<String, Pair<String, Expiry>>()

    fun putString(key: String, value: String, expiry: Expiry) {
        values[key] = value to expiry
    }

    fun remove(key: String) {
        values.remove(key)
    }

    fun clear() {
        values.clear()
    }

    fun all(): Map<String, Any> = values.mapValues { it.value.first }
}
