// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves. There is no remote side: the values are the defaults the app sets from its
// res/xml/remote_config_defaults.xml; a fetch activates the values a run sets as the console does,
// one system property `remoteconfig.KEY` per key (e.g. -Dremoteconfig.showWhatsAppHotline=true).
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor() {

    private val defaults = ConcurrentHashMap<String, String>()

    /** The fetched values that are activated. */
    private val activated = ConcurrentHashMap<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    /**
     * Reads a defaults resource of `<entry><key>..</key><value>..</value></entry>` elements.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = ActivityThread.currentApplication().resources.getXml(resourceId)
        parser.use { readDefaults(it) }
        return Tasks.forResult(null)
    }

    private fun readDefaults(parser: XmlResourceParser) {
        var element: String? = null
        var key: String? = null
        var value: String? = null
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlResourceParser.START_TAG -> element = parser.name
                XmlResourceParser.TEXT -> when (element) {
                    "key" -> key = parser.text.trim()
                    "value" -> value = parser.text.trim()
                }
                XmlResourceParser.END_TAG -> {
                    if (parser.name == "entry" && key != null) {
                        defaults[key] = value ?: ""
                        key = null
                        value = null
                    }
                    element = null
                }
            }
        }
    }

    /**
     * Fetches the values set as `remoteconfig.KEY` properties and activates them (a key no longer
     * set falls back to its default); true when that changed the activated values.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val fetched = System.getProperties().stringPropertyNames().filter { it.startsWith(PROPERTY_PREFIX) }
            .associate { it.removePrefix(PROPERTY_PREFIX) to System.getProperty(it).orEmpty() }
        val changed = fetched != activated.toMap()
        activated.keys.retainAll(fetched.keys)
        activated.putAll(fetched)
        return Tasks.forResult(changed)
    }

    /** An activated value comes first, then the default; a key without either answers the static value, as the real library does. */
    fun getValue(key: String): FirebaseRemoteConfigValue =
        activated[key]?.let { FirebaseRemoteConfigValue(it, VALUE_SOURCE_REMOTE) }
            ?: defaults[key]?.let { FirebaseRemoteConfigValue(it, VALUE_SOURCE_DEFAULT) }
            ?: FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1
        const val VALUE_SOURCE_REMOTE = 2

        private const val PROPERTY_PREFIX = "remoteconfig."

        private val sharedInstance by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = sharedInstance
    }
}
