/*
 * Builds the `OtpConfig` for the currently selected contract, stores it in `OtpStateHandler` and
 * returns it. Fixed-line products get an email-based config, and all other products get an SMS
 * config. If the needed email or msisdn is missing, it logs an `IllegalStateException` and throws
 * it.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.otp.OtpConfig
import obfuscated.AppLogger
import javax.inject.Inject
import javax.inject.Singleton as SingleInstance

/**
 * As a singleton, one instance and its injected handler are shared by every caller.
 */
@SingleInstance
class OtpConfigHandler @Inject constructor(
    private val selectedContractRepository: SelectedContractRepository,
    private val customerRepository: CustomerRepository,
    private val otpStateHandler: OtpStateHandler,
    private val systemDataStore: SystemDataStore,
) {
    fun requireOtpConfig(): OtpConfig {
        val selectedContractFlow = selectedContractRepository.getSelectedContractFlow()
        // Taking `.value` reads a single snapshot, so later contract changes are not observed
        // here.
        val msisdn = selectedContractFlow
            .mapState { it?.msisdn }.value?.format("%1\$s%2\$s")
        val email = customerRepository.customerState.mapState { it?.email }.value
        val customerId = systemDataStore.customerId
        // A null contract or product also falls into the SMS branch. For example, a FIXED contract
        // with a null email throws even if an msisdn exists.
        val config = when (selectedContractFlow.value?.product?.productType) {
            ProductType.FIXED -> {
                email?.let {
                    OtpConfig.ProtectedServiceWithEmail(
                        customerId = customerId,
                        email = it,
                    )
                }
            }

            else -> {
                msisdn?.let {
                    OtpConfig.ProtectedServiceWithSMS(
                        customerId = customerId,
                        msisdn = it,
                    )
                }
            }
        } ?: run {
            // The exception is logged before it is thrown. In that case `otpStateHandler.config`
            // keeps its previous value.
            IllegalStateException(
                "We cannot validate the confirmation code without a config for the api service",
            ).also(AppLogger.instance::logException)
                .run {
                    throw this
                }
        }
        // Other readers of the handler's config see this value once the call returns.
        otpStateHandler.config.value = config
        return config
    }

}
