/*
 * Sends a contact data change to the API under the current session's token.
 */
package de.talvovio.meincongstar.features.contactdata

import de.talvovio.meincongstar.features.contactdata.data.ChangeContactDataRequest
import obfuscated.ContactDataApi

class ChangeContactDataRepository(
	private val contactDataApi: ContactDataApi,
	private val authRepository: AuthRepository
) {
	/**
	 * A null request throws NullPointerException after the token is read, before the API call.
	 */
	suspend fun updateContactData(request: ChangeContactDataRequest?) =
		contactDataApi.updateContactData(authRepository.session.token(), request!!)
}
