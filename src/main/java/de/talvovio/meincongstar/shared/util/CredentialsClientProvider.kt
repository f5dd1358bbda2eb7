package de.talvovio.meincongstar.shared.util

import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import de.talvovio.meincongstar.features.main.BaseActivity
import javax.inject.Inject

/**
 * Hands out the device's store of sign-in data (SmartLock) for the current activity.
 */
class CredentialsClientProvider @Inject constructor(private val activity: BaseActivity) {

    fun get(): CredentialsClient = Credentials.getClient(activity)
}
