/*
 * Reads and changes the customer's payment data. It covers the bank account and PayPal details,
 * the PayPal authorization status, changing the bank account and checking an IBAN. Every call
 * except the IBAN check first rejects the customerId "-1". The network calls run on the IO
 * dispatcher and their string codes are mapped to domain enums. A successful bank account change
 * also switches on the Play Store rating prompt through DialogProvider.
 */
package de.talvovio.meincongstar.core.models.paymentaccount

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.domain.BankAccountLockedReason
import de.talvovio.meincongstar.core.domain.PayPalAuthorizationStatus
import de.talvovio.meincongstar.core.network.mars.bankaccount.InvalidIbanError
import de.talvovio.meincongstar.core.network.mars.bankaccount.ValidateIbanRequest
import de.talvovio.meincongstar.core.network.mars.changebankaccount.SetPaymentInformationRequest
import kotlinx.coroutines.withContext
import obfuscated.AccountHolder
import obfuscated.AppDispatchers
import obfuscated.BankAccount
import obfuscated.BankAccountData
import obfuscated.ChangeRequest
import obfuscated.DialogProvider
import obfuscated.PayPalAuthorization
import obfuscated.ProtectedApiService
import obfuscated.StoreRatingPrompt
import obfuscated.toDomainModel
import javax.inject.Inject
import retrofit2.HttpException

class PaymentAccountRepository @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val systemDataStore: SystemDataStore,
    private val dialogProvider: DialogProvider
) {
    suspend fun getPaymentInformation(): ChangeRequest {
        // require throws IllegalArgumentException before any network call when the id is "-1".
        require(systemDataStore.customerId != "-1") {
            "customerId cannot be -1 when fetching payment information!"
        }
        val customerId = systemDataStore.customerId

        return withContext(AppDispatchers.io) {
            val response = protectedServices.api.getPaymentInformation(customerId)
            // Only an explicit locked == true counts; a missing status or a null locked flag both
            // give false.
            val locked = response.status?.locked == true
            val reason = response.status?.reason
            return@withContext ChangeRequest(
                bankAccount = BankAccount(
                    iban = response.bankAccount?.iban,
                    bic = response.bankAccount?.bic,
                    isFullyLocked = locked,
                    message = response.status?.message,
                    lockedReason = when {
                        // A null reason stays null, the two known strings map directly, and any
                        // other string, such as an unknown code, becomes OTHER.
                        reason == null -> null
                        reason == "PERMANENTLY_LOCKED" -> BankAccountLockedReason.PERMANENTLY_LOCKED
                        reason == "CURRENTLY_CHANGING" -> BankAccountLockedReason.CURRENTLY_CHANGING
                        else -> BankAccountLockedReason.OTHER
                    },
                    mandate = response.bankAccount?.mandate,
                ),
                payPalAccount = response.payPalAccount?.let {
                    // payPalAccount stays null when the response has no PayPal account.
                    AccountHolder(
                        payer = it.payer,
                        updatable = it.updatable,
                        reason = it.reason
                    )
                }
            )
        }
    }

    /**
     * Unlike getPaymentInformation, the id check here runs inside the IO context, but it still
     * fails before the request is made.
     */
    suspend fun getPayPalAuthorizationStatus() = withContext(AppDispatchers.io) {
        require(systemDataStore.customerId != "-1") {
            "customerId cannot be -1 when creating customer paypal authorization!"
        }
        val customerId = systemDataStore.customerId
        // Any status value other than the three listed becomes UNKNOWN, so callers always get a
        // value of the enum.
        return@withContext protectedServices.api.getPayPalAuthorizationStatus(
            customerId = customerId
        ).let { response ->
            PayPalAuthorization(
                checkoutSessionId = response.checkoutSessionId,
                redirectUri = response.redirectUrl,
                status = when (response.status) {
                    "FINALIZED" -> PayPalAuthorizationStatus.FINALIZED
                    "ABORTED" -> PayPalAuthorizationStatus.ABORTED
                    "PENDING" -> PayPalAuthorizationStatus.PENDING
                    else -> PayPalAuthorizationStatus.UNKNOWN
                }
            )
        }
    }

    suspend fun updateBankAccount(conversationId: String, iban: String, bic: String) {
        val customerId = systemDataStore.customerId
        // check throws IllegalStateException here, while the other methods use require and throw
        // IllegalArgumentException for the same "-1" id.
        check(customerId != "-1") {
            "customerId cannot be -1 when changing payment information!"
        }

        withContext(AppDispatchers.io) {
            protectedServices.api.setPaymentInformation(
                conversationId,
                customerId,
                SetPaymentInformationRequest(
                    iban = iban,
                    bic = bic
                )
            )

            // The rating prompt is activated only after setPaymentInformation returns without
            // throwing; if the call fails, no prompt is set.
            dialogProvider.activateDialog(StoreRatingPrompt.PlayStoreRating)
        }
    }

    /**
     * No customerId check is made; only the given request is sent.
     */
    suspend fun validateBankAccount(request: ValidateIbanRequest): BankAccountData {
        return withContext(AppDispatchers.io) {
            try {
                protectedServices.api.validateIban(
                    request
                ).toDomainModel()
            } catch (e: HttpException) {
                // HTTP 400 becomes InvalidIbanError so callers can tell a rejected IBAN apart from
                // other failures.
                if (e.code() == 400) {
                    throw InvalidIbanError()
                } else {
                    // Other HTTP codes are rethrown unchanged, and exceptions other than
                    // HttpException are not caught here.
                    throw e
                }
            }
        }
    }
}
