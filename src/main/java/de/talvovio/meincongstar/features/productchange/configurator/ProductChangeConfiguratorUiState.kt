package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import de.talvovio.meincongstar.features.productchange.data.TotalPrice

/**
 * productDataState may be null, so the screen must render without any product data.
 */
data class ProductChangeConfiguratorUiState(
    val state: DialogState,
    val scrollPosition: Int,
    val scrollToTop: Boolean,
    val productDataState: ProductDataState?,
) {
    /**
     * Each error field is null when its section has no error; selectedTerminationId may be unset,
     * while selectedTelephonyAndSmsId always holds an id.
     */
    data class ProductDataState(
        val productDetailData: OrderDetails,
        val selectedOptionIds: List<String>,
        val selectedAdditionalSims: List<OrderDetails.AdditionalSim>,
        val selectedTerminationId: String?,
        val selectedTelephonyAndSmsId: String,
        val totalPrice: TotalPrice,
        val isCurrentContractFlex: Boolean,
        val productOptionsError: String?,
        val dataOptionsError: String?,
        val aboOptionsError: String?,
        val isBankAccountDataRequired: Boolean,
    )
}
