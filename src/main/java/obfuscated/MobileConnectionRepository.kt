package obfuscated

import android.net.ConnectivityManager
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the device has a network with internet access, kept up to date by [networkCallback]
 * once it is registered with the [connectivityManager].
 */
class MobileConnectionRepository(
    val connectivityManager: ConnectivityManager,
) {
    val isOnline = MutableStateFlow(connectivityManager.activeNetwork != null)

    lateinit var networkCallback: ConnectivityManager.NetworkCallback
}
