package de.talvovio.meincongstar.features.productchange.orderstatus

/**
 * User actions sent from the order status screen.
 */
sealed class OrderStatusAction {
    data object OnButtonClick : OrderStatusAction()

}
