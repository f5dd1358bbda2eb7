package obfuscated

import de.talvovio.meincongstar.features.login.LoginType

/**
 * A user name and password kept for the user (biometrics or Credential Manager), the way it was
 * kept, and whether a login may start with it straight away.
 */
data class StoredCredential(
    val username: String?,
    val password: String,
    val loginType: LoginType,
    val autoLogin: Boolean,
)
