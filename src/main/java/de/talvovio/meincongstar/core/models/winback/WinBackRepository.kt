package de.talvovio.meincongstar.core.models.winback

import de.talvovio.meincongstar.core.SystemDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import de.talvovio.meincongstar.features.changecontactdata.mars.PhoneNumber
import javax.inject.Inject
import obfuscated.ProtectedApiService
import obfuscated.Repository
import javax.inject.Singleton
import obfuscated.StringHasher
import obfuscated.WinBackOffer
import obfuscated.createCacheControl

@Repository
@Singleton
class WinBackRepository @Inject constructor(
	val protectedServices: ProtectedApiService,
	val systemDataStore: SystemDataStore,
	val stringHasher: StringHasher
) {

	val winBackState = MutableStateFlow<WinBackOffer?>(null)

	/** Numbers (hashed) whose win-back offer the user opened from a link. */
	val winbackMsisdns = MutableStateFlow<Set<String>>(emptySet())

	/** Reads the offer as the HTTP cache holds it, without going to the network. */
	suspend fun initInMemoryCacheFromHttpCache() = getWinBack(createCacheControl())

	/**
	 * Loads the win-back offer of the selected contract with [cacheControl]. Any failure,
	 * including the missing selected contract, is swallowed, so winBackState keeps its previous
	 * value.
	 */
	suspend fun getWinBack(cacheControl: String) {
		try {
			withContext(AppDispatchers.io) {
				val contracts =
					protectedServices.api.getContracts(systemDataStore.customerId, cacheControl)
				val selectedContract =
					contracts.firstOrNull { it.id == systemDataStore.contractId }
						?: throw IllegalStateException()

				val msisdn = selectedContract.msisdn
				val phoneNumber = msisdn?.let { PhoneNumber(it.areaCode, it.cli) }
				val formattedPhoneNumber = selectedContract.msisdn?.let {
					// The non-breaking space keeps the area code and number on one line.
					PhoneNumber(it.areaCode, it.cli).format("%1\$s\u00a0%2\$s")
				}
				winBackState.value = WinBackOffer(
					formattedPhoneNumber,
					selectedContract.offerNewContract ?: false,
					selectedContract.offerNewContractHotline,
					selectedContract.endDate,
					phoneNumber
				)
			}
		} catch (e: Exception) {
			// Failures leave the current state untouched
		}
	}

	/** Remembers that the win-back offer for [msisdn] (area code and number, unformatted) was opened. */
	fun addWinbackMsisdn(msisdn: String) {
		winbackMsisdns.value = winbackMsisdns.value + stringHasher.hash(msisdn)
	}
}
