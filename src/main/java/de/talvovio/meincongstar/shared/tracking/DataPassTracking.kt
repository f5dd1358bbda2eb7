package de.talvovio.meincongstar.shared.tracking

import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.database.DataPass
import javax.inject.Inject

/**
 * The analytics events of booking a data pass in the older app: the list shown, a pass chosen,
 * the checkout viewed, the booking started, succeeded or failed, and the answer to the
 * insufficient-balance hint. Each event carries the pass's type, id, description and price under
 * the [FirebaseAnalyticsDataPassParameterName] keys.
 */
class DataPassTracking @Inject constructor(private val tracking: Tracking) {

    fun trackDataPassListShown(type: FirebaseAnalyticsDataPassType) =
        track("datapass_list_shown", mapOf(FirebaseAnalyticsDataPassParameterName.DATAPASS_TYPE.firebaseName to type.firebaseName))

    fun trackDataPassSelected(dataPass: DataPass) = track("datapass_selected", parametersOf(dataPass))

    fun trackCheckoutViewed(dataPass: DataPass) = track("datapass_checkout_viewed", parametersOf(dataPass))

    fun trackBookingStarted(dataPass: DataPass) = track("datapass_booking_started", parametersOf(dataPass))

    fun trackBookingSucceeded(dataPass: DataPass) =
        track("datapass_booking_succeeded", parametersOf(dataPass), TrackingEventType.Transaction)

    fun trackBookingFailed(dataPass: DataPass, reason: FirebaseAnalyticsDataPassBookingErrorReason) = track(
        "datapass_booking_failed",
        parametersOf(dataPass) + (FirebaseAnalyticsDataPassParameterName.ERROR_REASON.firebaseName to reason.firebaseName),
        if (reason == FirebaseAnalyticsDataPassBookingErrorReason.TECHNICAL) TrackingEventType.TechnicalFailure else TrackingEventType.ProcessFailure
    )

    fun trackInsufficientBalanceDismissed(dataPass: DataPass) =
        track("datapass_insufficient_balance_dismissed", parametersOf(dataPass))

    fun trackInsufficientBalanceTopUp(dataPass: DataPass) =
        track("datapass_insufficient_balance_topup", parametersOf(dataPass))

    private fun track(name: String, params: Map<String, Any?>, type: TrackingEventType = TrackingEventType.Action) =
        tracking.trackEvent(name, type, name, params)

    private fun parametersOf(dataPass: DataPass): Map<String, Any?> = mapOf(
        FirebaseAnalyticsDataPassParameterName.DATAPASS_TYPE.firebaseName to
            (if (dataPass.isSpeedOn) FirebaseAnalyticsDataPassType.SPEED_ON else FirebaseAnalyticsDataPassType.DATAPASS).firebaseName,
        FirebaseAnalyticsDataPassParameterName.DATAPASS_ID.firebaseName to dataPass.id,
        FirebaseAnalyticsDataPassParameterName.DATAPASS_DESCRIPTION.firebaseName to dataPass.title,
        FirebaseAnalyticsDataPassParameterName.DATAPASS_PRICE.firebaseName to dataPass.price.amount
    )
}
