/*
 * Events the product change starter screen reacts to: retrying or cancelling a load, finishing,
 * and opening a URL in an external browser.
 */
package de.talvovio.meincongstar.features.productchange.starter

sealed class ProductChangeEvent {

    data object OnLoadRetryClick : ProductChangeEvent()
    data object OnLoadCancelClick : ProductChangeEvent()
    data object OnFinishClick : ProductChangeEvent()
    data class OnOpenExternalBrowser(val url: String) : ProductChangeEvent()
}
