// Stand-in for a Firebase Remote Config value (com.google.firebase:firebase-config), which no
// registry serves: the text of a default, read as the type asked for.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue internal constructor(private val value: String, val source: Int) {

    fun asString(): String = value

    /** "true", "1", "yes", "y" and "on" are true, any other text false. */
    fun asBoolean(): Boolean = value.lowercase() in setOf("true", "1", "yes", "y", "on")

    fun asLong(): Long = value.toLongOrNull() ?: 0L
}
