/*
 * Looks up the FirebaseCrashlytics component on the default FirebaseApp, throwing
 * NullPointerException when the lookup returns null.
 */
package de.talvovio.meincongstar

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal object CrashlyticsProvider : Function0<Any> {
    override fun invoke(): Any {
        return FirebaseApp.getInstance().get(
            FirebaseCrashlytics::class.java
        )
        ?: throw NullPointerException("FirebaseCrashlytics component is not present.")
    }
}
