package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import obfuscated.DetailData

/**
 * Sealed, so a when over these events can be exhaustive without an else branch, and a new subclass
 * must then be handled there.
 */
sealed class ConfiguratorEvent {
    /**
     * Has the same payload type as OnTerminationOptionSelect, so only the event type tells the two
     * selections apart.
     */
    data class OnTelephonyAndSmsOptionSelect(val durationOption: OrderDetails.PriceRow) :
        ConfiguratorEvent()

    data class OnTerminationOptionSelect(val durationOption: OrderDetails.PriceRow) :
        ConfiguratorEvent()

    data object ClearScrollToTop : ConfiguratorEvent()
    data object OnOkClick : ConfiguratorEvent()
    /** Triggered when the user clicks to order a product */
    data object OnOrderButtonClick : ConfiguratorEvent()
    data object OnLoadRetryClick : ConfiguratorEvent()
    data object OnLoadCancelClick : ConfiguratorEvent()

    data class OnOptionSelect(val option: OrderDetails.ProductOption.OptionSelection) : ConfiguratorEvent()

    data class OnMultiSimSelect(val additionalSim: OrderDetails.AdditionalSim) : ConfiguratorEvent()

    /** The user clicked on a PIB within the view */
    data class OnPibClick(val pibLink: String?) : ConfiguratorEvent()

    /** The user clicked on a detail item */
    data class OnDetailClick(val detailData: DetailData) : ConfiguratorEvent()
    /**
     * Data classes compare by payload, so two scrolls to the same position are equal events.
     */
    data class OnScroll(val position: Int) : ConfiguratorEvent()
    data object OnDismiss : ConfiguratorEvent()
    data object OnContactTalvovioClick : ConfiguratorEvent()
    /** Triggered when the user clicks on the footnote related to the product */
    data object OnProductFootnoteClick : ConfiguratorEvent()
    /** Triggered when the user clicks on the footnote related to the total price */
    data object OnTotalPriceFootnoteClick : ConfiguratorEvent()
}
