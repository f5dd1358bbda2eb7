/*
 * Holds the configurator screen's state as immutable values: a dialog, a scroll position, a
 * tooltip flag and optional product data. The nested product data groups the order details, the
 * chosen options, SIMs and tariff choices, the total price and three nullable error texts. Its
 * getters return the same fields under second names, so each pair always agrees.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import de.talvovio.meincongstar.features.productchange.data.TotalPrice

/**
 * A null productDataState means the screen holds no product data. Data classes compare by field,
 * so copy() with one changed field yields an unequal state.
 */
data class ProductChangeConfiguratorUiState(
    val dialogState: DialogState,
    val scrollPosition: Int,
    val showTooltip: Boolean,
    val productDataState: ProductDataState?,
) {
    /** The dialog the screen shows. */
    val state: DialogState get() = dialogState

    /** Set once the pre-selection is done: the content then scrolls to its top. */
    val scrollToTop: Boolean get() = showTooltip

    data class ProductDataState(
        val productDetails: OrderDetails,
        val selectedOptions: List<String>,
        val additionalSims: List<OrderDetails.AdditionalSim>,
        val selectedFlexOptionId: String?,
        val selectedTelephonyAndSmsOptionId: String,
        val totalPrice: TotalPrice,
        val isFlexContract: Boolean,
        val dataDownloadCapError: String?,
        val errorSectionTelephonyAndSms: String?,
        val blockedOptionGroupError: String?,
        val isPaymentInfoMissing: Boolean,
    ) {
        // The names the view reads them under.
        val productDetailData: OrderDetails get() = productDetails
        val selectedOptionIds: List<String> get() = selectedOptions
        val selectedAdditionalSims: List<OrderDetails.AdditionalSim> get() = additionalSims
        /**
         * Null whenever selectedFlexOptionId is null.
         */
        val selectedTermination: String? get() = selectedFlexOptionId
        val selectedTelephonyAndSms: String get() = selectedTelephonyAndSmsOptionId
        val dataErrorText: String? get() = dataDownloadCapError
        val tariffErrorText: String? get() = errorSectionTelephonyAndSms
        val subscriptionErrorText: String? get() = blockedOptionGroupError
        /**
         * True exactly when isPaymentInfoMissing is true.
         */
        val showBankAccountButton: Boolean get() = isPaymentInfoMissing
    }
}
