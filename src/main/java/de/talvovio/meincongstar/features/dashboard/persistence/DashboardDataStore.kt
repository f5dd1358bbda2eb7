package de.talvovio.meincongstar.features.dashboard.persistence

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.persistence.DataStore
import obfuscated.AppLogger
import obfuscated.DashboardComponentConfig
import obfuscated.DashboardConfig
import obfuscated.DashboardContractConfig
import obfuscated.DashboardContractDescription
import javax.inject.Inject as XU

class DashboardDataStore @XU constructor(
    internalDataStore: DataStore,
) {

    /**
     * The third argument is the default value given to the store, an instance with an empty
     * contract list.
     */
    private val configsStore = internalDataStore.persistedFlow(
        "dashboard_component_configs",
        PersistentDashboardConfigs::class,
        PersistentDashboardConfigs()
    )

    val dashboardConfigFlow: DerivedStateFlow<DashboardConfig> = configsStore.mapState {
        it.toDomainConfig()
    }

    /**
     * Replaces the whole stored value, so contracts or components missing from dashboardConfig are
     * not kept. Example: one contract with two components is stored as exactly one contract entry
     * holding two component entries, in input order.
     */
    fun persistConfig(dashboardConfig: DashboardConfig) {
        configsStore.value = PersistentDashboardConfigs(
            contractConfigs = dashboardConfig.contracts.map { dashboardContract ->
                PersistentDashboardContractConfig(
                    contract = PersistentDashboardContractDescription(
                        contractId = dashboardContract.contract.id,
                        msisdn = dashboardContract.contract.msisdn,
                        productType = dashboardContract.contract.productType.name
                    ),
                    components = dashboardContract.components.map { component ->
                        PersistentDashboardComponentConfig(
                            componentId = component.componentId,
                            displayed = component.displayed,
                            sortOrderPriority = component.sortOrderPriority
                        )
                    }
                )
            }
        )
    }

    companion object {
        /**
         * The try wraps the mapping of every contract, so one contract that cannot be converted
         * discards the whole list, not just that entry.
         */
        private fun PersistentDashboardConfigs.toDomainConfig(): DashboardConfig =
            try {
                DashboardConfig(
                    contracts = contractConfigs.map { it.toContractConfig() }
                )
            } catch (e: Exception) {
                AppLogger.e(e, "Could not deserialize the persisted dashboard configuration!")
                DashboardConfig() // Fall back to the default config
            }

        /**
         * Reverses the persistConfig mapping field by field. The only difference is that the
         * stored productType string is parsed through ProductType.fromApiValue.
         */
        private fun PersistentDashboardContractConfig.toContractConfig() =
            DashboardContractConfig(
                DashboardContractDescription(
                    id = contract.contractId,
                    msisdn = contract.msisdn,
                    productType = ProductType.fromApiValue(contract.productType)
                ),
                components = components.map { component ->
                    DashboardComponentConfig(
                        componentId = component.componentId,
                        displayed = component.displayed,
                        sortOrderPriority = component.sortOrderPriority
                    )
                }
            )

        const val placeholderId = 0
    }

    @Keep
    data class PersistentDashboardConfigs(
        val contractConfigs: List<PersistentDashboardContractConfig> = emptyList()
    )

    @Keep
    data class PersistentDashboardContractConfig(
        val contract: PersistentDashboardContractDescription,
        val components: List<PersistentDashboardComponentConfig>
    )

    @Keep
    data class PersistentDashboardContractDescription(
        val contractId: String,
        val msisdn: String?,
        val productType: String
    )

    /**
     * sortOrderPriority is nullable, so a component can be stored and restored without a priority.
     */
    @Keep
    data class PersistentDashboardComponentConfig(
        val componentId: String,
        val displayed: Boolean,
        val sortOrderPriority: Double?
    )
}
