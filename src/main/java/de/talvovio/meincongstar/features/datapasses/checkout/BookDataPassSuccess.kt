package de.talvovio.meincongstar.features.datapasses.checkout

import de.talvovio.meincongstar.core.tracking.AnalyticsTracker
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.penny.R
import obfuscated.NavRequest
import obfuscated.NavigateToPath
import obfuscated.NavigationOptions
import obfuscated.Route
import obfuscated.plus

/**
 * If the booking call throws, none of the later steps run: no cache wipe, no tracking, no
 * navigation.
 */
internal suspend fun DataPassCheckoutViewModel.bookDataPassSuccess() {
    bookDataPassRepository.bookDataPass(orderId = orderId, dataPass = dataPassState.value)
    // Removes the cached "/dataconsumption" entry after the pass is booked.
    wipeDataModel.removeCacheEntry("/dataconsumption")
    val contract = selectedContractRepository.getSelectedContractFlow().value
    val bookedDataPass = dataPassState.value

    // Uses the same orderId as the booking call. Only productType "SPEED_ON" is tracked as
    // "speedon"; every other type is tracked as "datapass".
    tracking.trackEvent(
        "datapass_booking_success",
        TrackingEventType.Transaction,
        "Datenpass gebucht ${bookedDataPass.name}",
        mapOf(
            "product_name" to listOf(bookedDataPass.name),
            "product_id" to listOf(bookedDataPass.id),
            "product_status" to "conf",
            "product_class" to listOf(
                when (bookedDataPass.productType) {
                    "SPEED_ON" -> "speedon"
                    else -> "datapass"
                }
            ),
            "product_category" to listOf(tracking.contextData["contract_category"]),
            "order_value" to (bookedDataPass.price.value),
            "product_offer_price" to listOf(bookedDataPass.price.value),
            "order_id" to orderId,
            "product_parent_name" to listOf(contract?.product?.name ?: ""),
            "product_cluster" to listOf("mobilfunk")
        )
    )

    AnalyticsTracker.trackEvent("datapass_success")

    // The message is tied to the "dashboard" route, which is the destination of the navigation
    // below.
    notificationHandler.showSuccessMessage(
        resources.getString(
            R.string.datapass_checkout_datapass_booked_success_message,
            dataPassState.value.name
        ),
        navDestinationRoute = "dashboard"
    )

    val request: NavRequest =
        Route("dashboard") + NavigationOptions(true) + NavigateToPath("/dashboard", null)
    navController.navigateWithDefaultTransition(request)
}
