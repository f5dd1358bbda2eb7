package obfuscated

import android.net.ConnectivityManager
import android.net.Network

/**
 * Reports to the repository whether any network with internet access is there: online with the
 * first, offline once the last one is lost.
 */
class ConnectivityCallback(
    private val repository: MobileConnectionRepository,
) : ConnectivityManager.NetworkCallback() {

    private val networks = mutableSetOf<Network>()

    override fun onAvailable(network: Network) {
        synchronized(networks) {
            networks += network
            repository.isOnline.value = true
        }
    }

    override fun onLost(network: Network) {
        synchronized(networks) {
            networks -= network
            repository.isOnline.value = networks.isNotEmpty()
        }
    }
}
