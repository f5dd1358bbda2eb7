package obfuscated

import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.features.contactdata.data.ChangeContactDataRequest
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
) {

    /** Sends the changed parts of the contact data; the access token goes along as bearer token. */
    suspend fun updateContactData(request: ChangeContactDataRequest) =
        contactDataApi.updateContactData(authRepository.dataStore.accessTokenState.value?.let { "Bearer $it" }, request)
}
