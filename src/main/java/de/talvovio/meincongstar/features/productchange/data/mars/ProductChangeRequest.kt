/*
 * Carries the body of a product change request: the target product id plus optional option ids,
 * discount ids, bank account and additional SIM cards, each of which may be left null.
 */
package de.talvovio.meincongstar.features.productchange.data.mars

import androidx.annotation.Keep
import de.talvovio.meincongstar.features.productchange.data.mars.ProductDetailDto.MultiSim

@Keep
data class ProductChangeRequest(
    val productId: String,
    val optionIds: Set<String>? = null,
    val discountIds: List<String>? = null,
    val bankAccount: BankAccountProductChange? = null,
    val additionalSimCards: List<MultiSim.AdditionalSimCard>? = null,
)
