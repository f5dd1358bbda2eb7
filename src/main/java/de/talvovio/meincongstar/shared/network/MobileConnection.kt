package de.talvovio.meincongstar.shared.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import de.talvovio.injection.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Whether the device is online, so that a failed call can be told apart from a missing
 * connection.
 */
@ApplicationScope
@Singleton
class MobileConnection @Inject constructor(private val context: Context) {

    /** The device has a network that reaches the internet. */
    fun isConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        return connectivityManager.getNetworkCapabilities(network)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}
