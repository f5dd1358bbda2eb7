package de.talvovio.meincongstar.core.network.mars.topup

/** Whether and how a prepaid contract can be topped up by direct debit now. */
enum class TopUpStatus {
    INITIAL_TOP_UP_REQUIRED,
    INITIAL_TOP_UP_SUCCESSFUL,
    INITIAL_TOP_UP_IN_PROGRESS,
    BANK_ACCOUNT_MISSING,
    BANK_ACCOUNT_UPDATE_REQUIRED,
    BANK_ACCOUNT_IS_BEING_CHANGED,
    MONTHLY_TOP_UP_EXISTS,
    NOT_ALLOWED,
    UNKNOWN;

    companion object {
        /** The status of that name; UNKNOWN for null or a name the app does not know. */
        fun fromString(status: String?): TopUpStatus = entries.firstOrNull { it.name == status } ?: UNKNOWN
    }
}

/** Answer of the top-up status call; [status] is a [TopUpStatus] name. */
data class TopUpStatusResponse(
    val status: String? = null,
    val oneTimeTopUpAllowed: Boolean = false,
)
