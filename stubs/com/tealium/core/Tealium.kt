// Stand-in for the Tealium tracking SDK (com.tealium:kotlin-core), which no registry serves.
// There is no collect server: an instance keeps its data layer and consent in memory and writes
// each tracked dispatch to the Android log and keeps it in [dispatches].
package com.tealium.core

import android.util.Log
import com.tealium.core.consent.ConsentManager
import com.tealium.core.persistence.DataLayer
import com.tealium.dispatcher.Dispatch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Tealium private constructor(val key: String, val config: TealiumConfig) {

    val dataLayer = DataLayer()

    val consentManager = ConsentManager()

    private var traceId: String? = null

    /** The dispatches that left the app, as "type name". */
    val dispatches = CopyOnWriteArrayList<String>()

    /** Only consented dispatches leave the app; here they go to the log with the data layer. */
    fun track(dispatch: Dispatch) {
        if (!consentManager.userConsentStatus.consented) return
        val payload = dataLayer.all() + dispatch.payload() + listOfNotNull(traceId?.let { "cp.trace_id" to it })
        Log.i("Tealium", "${config.profileName}: ${dispatch.type} ${dispatch.name} $payload")
        dispatches += "${dispatch.type} ${dispatch.name}"
    }

    fun joinTrace(id: String) {
        traceId = id
    }

    fun leaveTrace() {
        traceId = null
    }

    companion object {
        private val instances = ConcurrentHashMap<String, Tealium>()

        @JvmStatic
        fun create(name: String, config: TealiumConfig): Tealium =
            Tealium(name, config).also { instances[name] = it }

        @JvmStatic
        operator fun get(name: String): Tealium? = instances[name]
    }
}
