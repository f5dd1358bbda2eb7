/*
 * Injected holder giving one handle to both API services and the auth repository.
 */
package obfuscated

import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import javax.inject.Inject

class ApiServices @Inject constructor(
    val protectedServices: ProtectedApiService,
    val publicServices: PublicServices,
    val authRepository: AuthRepository
)
