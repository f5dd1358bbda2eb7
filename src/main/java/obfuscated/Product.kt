package obfuscated

import de.talvovio.meincongstar.core.domain.ProductCluster
import de.talvovio.meincongstar.core.domain.ProductType

/**
 * The tariff of a contract.
 */
data class Product(
    val serviceId: String,
    val name: String,
    val homespot: Boolean,
    val flex: Boolean,
    val informationSheetUrl: String?,
    val productType: ProductType,
    val cluster: ProductCluster,
)
