/*
 * Immutable summary of one product: service id, name, type and cluster.
 */
package obfuscated

import de.talvovio.meincongstar.core.domain.ProductCluster
import de.talvovio.meincongstar.core.domain.ProductType

data class ProductSummary(
    val serviceId: String,
    val name: String,
    val type: ProductType,
    val cluster: ProductCluster
)
