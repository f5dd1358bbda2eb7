// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves. There is no remote side: the values are the defaults the app sets from its
// res/xml/remote_config_defaults.xml, and a fetch activates nothing new.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor() {

    private val defaults = ConcurrentHashMap<String, String>()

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

    /** Nothing is fetched, so nothing new is activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    /** A key without a default answers the static value, as the real library does. */
    fun getValue(key: String): FirebaseRemoteConfigValue =
        defaults[key]?.let { FirebaseRemoteConfigValue(it, VALUE_SOURCE_DEFAULT) }
            ?: FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1

        private val sharedInstance by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = sharedInstance
    }
}
