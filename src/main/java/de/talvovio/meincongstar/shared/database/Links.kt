package de.talvovio.meincongstar.shared.database

/**
 * Model class holding action links
 *
 * @param terminationUrl Link for the termination action, if any
 * @param prolongationUrl Link for the prolongation action, if any
 * @param devicePurchaseUrl Link for a device purchase action, if any
 */
data class Links(
        val terminationUrl: String? = null,
        val prolongationUrl: String? = null,
        val devicePurchaseUrl: String? = null
)
