package de.talvovio.meincongstar

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.winback.WinBackRepository
import javax.inject.Inject

@Suppress("unused")
class CacheInitializer @Inject constructor(
    private val customerRepository: CustomerRepository,
    private val balanceRepository: BalanceRepository,
    private val contractSummariesRepository: ContractSummariesRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val winBackRepository: WinBackRepository
) {
    /**
     * Loads the customer, the contract summaries, the selected contract and the win-back offer
     * into their caches, then the balance unless the product is a fixed-line one.
     * Failures are ignored.
     */
    suspend fun initCaches() {
        // Steps run in order and the first failure skips every later one, the balance load
        // included; only Exception is caught, so an Error still propagates.
        try {
            customerRepository.loadCustomer()
            contractSummariesRepository.loadContractSummaries()
            selectedContractRepository.initInMemoryCacheFromHttpCache()
            winBackRepository.initInMemoryCacheFromHttpCache()
            val contract = selectedContractRepository.getContract(3600)

            // Fixed-line contracts get no balance load; every other product type does.
            if (contract.product.productType != ProductType.FIXED) {
                balanceRepository.loadBalance()
            }
        } catch (e: Exception) { /* ignored */ }
    }
}
