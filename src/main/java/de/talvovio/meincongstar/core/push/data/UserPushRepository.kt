package de.talvovio.meincongstar.core.push.data

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.core.SystemDataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.withLock
import obfuscated.PushState
import obfuscated.PushStateListener
import obfuscated.Repository

/**
 * The user's push state: whether the app may show notifications on this device, and the push
 * user id stored for the logged-in user. Loading it tells every [PushStateListener].
 */
@Repository
@Singleton
class UserPushRepository @Inject constructor(
    private val application: Application,
    private val systemDataStore: SystemDataStore,
) {
    fun loadState() {
        val state = PushState(
            enabled = NotificationManagerCompat.from(application).areNotificationsEnabled(),
            uuid = systemDataStore.uuid,
        )
        val listeners = Injector.lock.withLock { Injector.applicationScope.getAll<PushStateListener>() }
        listeners.forEach { it.onPushStateChanged(state) }
    }
}
