// Stand-in for the Credentials API of Google Play services auth (play-services-auth), which no
// registry serves: only the members the app calls.
package com.google.android.gms.auth.api.credentials

import android.content.Context

/**
 * Hands out the device's [CredentialsClient].
 */
object Credentials {

    private val client = CredentialsClient()

    @JvmStatic
    fun getClient(context: Context): CredentialsClient = client
}
