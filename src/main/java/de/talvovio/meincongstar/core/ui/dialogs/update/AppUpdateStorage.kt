package de.talvovio.meincongstar.core.ui.dialogs.update

import de.talvovio.persistence.DataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.reflect.typeOf
import obfuscated.StoredValue

/**
 * Keeps, across the app's restart after an update, the deep link this version could not open.
 */
@Singleton
class AppUpdateStorage @Inject constructor(dataStore: DataStore) {

    /** A deep link and the time it was kept (epoch milliseconds). */
    data class PendingDeepLink(val uri: String, val timestamp: Long)

    val pendingDeepLink: StoredValue<PendingDeepLink?> =
        dataStore.storedValue("app_update_pending_deep_link", typeOf<PendingDeepLink?>(), null)
}
