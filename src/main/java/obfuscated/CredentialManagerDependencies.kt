package obfuscated

import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.features.credentialmanager.CredentialManagerFacade

/**
 * Bundles the foreground activity provider and the credential facade into one injectable holder.
 */
class CredentialManagerDependencies @Inject constructor(
    val foregroundActivityProvider: ForegroundActivityProvider,
    val credentialManagerFacade: CredentialManagerFacade
)
