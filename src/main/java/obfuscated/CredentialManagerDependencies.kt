package obfuscated

import android.app.Activity
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.features.credentialmanager.CredentialManagerFacade
import javax.inject.Inject

/**
 * Bundles the foreground activity provider and the credential facade into one injectable holder.
 */
class CredentialManagerDependencies @Inject constructor(
    val foregroundActivityProvider: ForegroundActivityProvider,
    val credentialManagerFacade: CredentialManagerFacade
) {
    /**
     * Offers the password manager to save the credential, over the activity in the foreground;
     * null without one.
     */
    suspend fun storeCredential(username: String, password: String): StoredCredential? =
        foregroundActivityProvider.shownActivity?.let {
            credentialManagerFacade.storeCredential(it, username, password)
        }

    suspend fun getCredential(activity: Activity): StoredCredential? =
        credentialManagerFacade.getCredential(activity)
}
