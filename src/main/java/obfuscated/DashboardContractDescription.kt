/*
 * Identifies a dashboard contract by id and product type; msisdn may be null.
 */
package obfuscated

import de.talvovio.meincongstar.core.domain.ProductType

data class DashboardContractDescription(
    val id: String,
    val msisdn: String?,
    val productType: ProductType
)
