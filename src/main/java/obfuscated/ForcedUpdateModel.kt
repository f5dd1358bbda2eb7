package obfuscated

import de.talvovio.meincongstar.features.forceupdate.ForcedUpdateInfo
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Set when the backend refuses this app version; the app then shows the forced-update dialog
 * until it is updated. Null while no update is required.
 */
@Singleton
class ForcedUpdateModel @Inject constructor() {
    val forceUpdateState = MutableStateFlow<ForcedUpdateInfo?>(null)
}
