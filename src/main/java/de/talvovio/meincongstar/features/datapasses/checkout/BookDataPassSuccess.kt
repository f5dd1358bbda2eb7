/*
 * Runs after a booking request in checkout: books the pass in dataPassState under the view model's
 * orderId, drops the cached data consumption entry, reports the booking to both trackers, shows a
 * success message and opens the dashboard. If bookDataPass throws, none of the later steps run and
 * the catch in book handles the error.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.penny.R
import obfuscated.AnalyticsTracker

internal suspend fun DataPassCheckoutViewModel.bookDataPassSuccess() {
    bookDataPassRepository.bookDataPass(conversationId = orderId, dataPass = dataPassState.value)
    wipeDataModel.removeCacheEntry("/dataconsumption")
    val contract = selectedContractRepository.getSelectedContractFlow().value
    val bookedDataPass = dataPassState.value

    // product_class is "speedon" only for type SPEED_ON and "datapass" for any other type; a
    // missing contract or product leaves the parent name empty.
    tracking.trackEvent(
        "datapass_booking_success",
        TrackingEventType.Transaction,
        "Datenpass gebucht ${bookedDataPass.title}",
        mapOf(
            "product_name" to listOf(bookedDataPass.title),
            "product_id" to listOf(bookedDataPass.id),
            "product_status" to "conf",
            "product_class" to listOf(
                when (bookedDataPass.type) {
                    "SPEED_ON" -> "speedon"
                    else -> "datapass"
                }
            ),
            "product_category" to listOf(tracking.extraProperties["contract_category"]),
            "order_value" to (bookedDataPass.price.amount),
            "product_offer_price" to listOf(bookedDataPass.price.amount),
            "order_id" to orderId,
            "product_parent_name" to listOf(contract?.product?.name ?: ""),
            "product_cluster" to listOf("mobilfunk")
        )
    )

    AnalyticsTracker.trackEvent("datapass_success")

    notificationHandler.showSuccessMessage(
        resources.getString(
            R.string.datapass_checkout_datapass_booked_success_message,
            dataPassState.value.title
        ),
        boundToScreen = "dashboard"
    )

    // The success message is bound to "dashboard", the same path opened here.
    navController.navigateToPath("/dashboard")
}
