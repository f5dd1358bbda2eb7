/*
 * Turns one status response into the starter's data and stamps it with the clock's current
 * milliseconds, so its age can be judged later.
 */
package obfuscated

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import de.talvovio.meincongstar.features.productchange.data.ProductChangeStarterData
import de.talvovio.meincongstar.features.productchange.data.mars.ProductChangeStatusResponse
import java.time.Clock
import javax.inject.Inject

/** Whether the contract may change its product, and the change already ordered, as the starter reads it. */
class ProductChangeStatusMapper @Inject constructor(
    private val clock: Clock,
) {
    /**
     * The permission is computed from the response itself, and the backend's description becomes
     * the message shown.
     */
    fun map(response: ProductChangeStatusResponse): ProductChangeStarterData = ProductChangeStarterData(
        isProductChangeAllowed = response.isProductChangeAllowed(),
        resultMessage = response.description,
        additionalInformationURL = response.additionalInformationURL,
        successorContract = response.successorContract?.let {
            // Built only when the backend names a successor contract, otherwise left null. Its
            // dates become display strings here.
            ProductChangeData.SuccessorContract(
                name = it.name,
                startDate = it.startDate.format(),
                orderDate = it.orderDate.format(),
                homespot = it.homespot,
                type = ProductType.fromApiValue(it.type),
            )
        },
        timestamp = clock.millis(),
    )
}
