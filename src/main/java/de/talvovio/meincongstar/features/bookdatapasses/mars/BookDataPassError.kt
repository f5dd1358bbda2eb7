package de.talvovio.meincongstar.features.bookdatapasses.mars

/**
 * The backend's error codes for a data pass that can't be booked.
 */
enum class BookDataPassError(val code: String, val userMayRetry: Boolean = false) {
    INSUFFICIENT_BALANCE("1001"),
    ACTIVE_DATAPASS_ALREADY_PRESENT("1002"),
    AMIDST_PRODUCT_CHANGE("1003"),
    UNKNOWN("", userMayRetry = true)
}
