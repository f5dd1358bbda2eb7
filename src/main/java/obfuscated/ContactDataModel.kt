package obfuscated

import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope means one instance holds the API and the auth repository for the whole graph.
 */
@Repository
@Singleton
class ContactDataModel @Inject constructor(
    private val contactDataApi: ContactDataApi,
    private val authRepository: AuthRepository,
)
