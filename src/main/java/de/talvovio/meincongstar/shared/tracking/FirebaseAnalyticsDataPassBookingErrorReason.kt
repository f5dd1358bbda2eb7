/*
 * Data pass booking error reasons, each carrying its lowercase snake_case Firebase name.
 */
package de.talvovio.meincongstar.shared.tracking

enum class FirebaseAnalyticsDataPassBookingErrorReason(val firebaseName: String) {
    TECHNICAL("technical"),
    ALREADY_BOOKED("already_booked"),
    INSUFFICIENT_BALANCE("insufficient_balance")
}
