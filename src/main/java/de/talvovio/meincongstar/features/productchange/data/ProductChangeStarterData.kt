package de.talvovio.meincongstar.features.productchange.data

/**
 * Data class representing the result of checking if a product change is allowed.
 *
 * @property isProductChangeAllowed A flag indicating whether a product change is allowed.
 * @property resultMessage The result message, if any.
 * @property additionalInformationURL An optional URL for more information.
 * @property successorContract The successor contract, if any.
 * @property timestamp The timestamp of the data.
 */
data class ProductChangeStarterData(
    val isProductChangeAllowed: Boolean = false,
    val resultMessage: String? = null,
    val additionalInformationURL: String? = null,
    val successorContract: ProductChangeData.SuccessorContract? = null,
    val timestamp: Long = 0L,
)
