/*
 * Defines a sealed set of view events whose only case is a button click.
 */
package de.talvovio.meincongstar.features.productchange.orderstatus

sealed class ProductChangeOrderStatusViewEvent {
    data object OnButtonClick : ProductChangeOrderStatusViewEvent()

}
