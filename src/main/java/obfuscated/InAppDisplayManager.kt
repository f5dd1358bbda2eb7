/*
 * Builds a display listener and a DefaultDisplayCoordinator, giving both the same permissions
 * provider, and reads the coordinator's display interval from the key-value store.
 */
package obfuscated

import com.urbanairship.iam.coordinator.DefaultDisplayCoordinator
import kotlin.time.Duration.Companion.seconds

class InAppDisplayManager internal constructor(
    dataStore: KeyValueStore,
    permissionsManager: PermissionsProvider
) {
    companion object

    val displayListener = DisplayListener(permissionsManager)

    val displayCoordinator = run {
        // The stored value counts whole seconds, so a stored 30 gives 30.seconds, and a missing
        // key gives the default 0, which is zero seconds.
        val displayInterval = dataStore.getLong(
            "UAInAppMessageManagerDisplayInterval",
            0L
        ).seconds

        DefaultDisplayCoordinator(
            displayInterval,
            permissionsManager,
        )
    }
}
