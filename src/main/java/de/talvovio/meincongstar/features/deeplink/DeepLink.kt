package de.talvovio.meincongstar.features.deeplink

/**
 * All supported deep links.
 */
enum class DeepLink constructor(
    private val isAuthenticationRequired: Boolean = true
) {
    /**
     * Entries without an argument use the default and require a logged-in user.
     */
    OVERVIEW,
    OPTIONS,
    INVOICES,
    PRIVACY(false),
    RESET_PASSWORD(false),
    TOPUP,
    MYDATA,
    SERVICE,
    PREFERENCES,
    PAYPAL_CHANGED,
    RECOMMEND_TALVOVIO,
    WINBACK,
    PRODUCTCHANGE,
    PROLONG_CONTRACT,
    DEVICE_PURCHASE,
    ACTIVATE_SIM(false),
    ACTIVATE_SIM_WITHOUT_LOGIN(false),
    CONTRACTS,
    DATAPASS;

    /** Whether the user has to be logged in to open this deep link. */
    fun isAuthenticationRequired(): Boolean = isAuthenticationRequired

    /** Whether the link shows one contract's data, so the contract is chosen first. */
    fun requiresContractSelection(): Boolean = when (this) {
        OPTIONS, INVOICES, TOPUP, WINBACK, PRODUCTCHANGE, PROLONG_CONTRACT, DEVICE_PURCHASE, DATAPASS -> true
        else -> false
    }
}
