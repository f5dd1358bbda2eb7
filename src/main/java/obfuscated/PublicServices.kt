package obfuscated

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The services callable without a login: sign-in, token refresh and logout, password reset.
 */
@Singleton
class PublicServices @Inject constructor(
    val api: MarsAuthService,
)
