/*
 * One call joins the backend's product list with the current contract. Each product DTO becomes a
 * product entry, those entries are split into prepaid and postpaid lists, and the result is
 * stamped with the clock's current milliseconds.
 */
package obfuscated

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.network.mars.contracts.toPriceWithCharges
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import de.talvovio.meincongstar.features.productchange.data.mars.ProductListDto
import de.talvovio.meincongstar.features.productchange.data.mars.toIndicatorModel
import java.time.Clock
import javax.inject.Inject

/** The products a contract can change to, split by kind, with the contract itself. */
class ProductsMapper @Inject constructor(
    private val clock: Clock,
) {
    fun mapProduct(productListDto: ProductListDto, contract: Contract): ProductChangeData {
        // A missing product list gives two empty lists. Every product carries the same device
        // purchase link from the contract, which is null when the contract has no links.
        val products = productListDto.products.orEmpty().map { dto ->
            ProductChangeData.Product(
                id = dto.id,
                type = ProductType.fromApiValue(dto.type),
                headline = dto.name,
                subHeadline = dto.subtitle,
                dataVolume = dto.dataVolume?.toIndicatorModel(),
                price = dto.recurringPrice.toPriceWithCharges(),
                footnotes = dto.footnotes.orEmpty().map { it.toDiscountItem() },
                partnerProductId = dto.partnerProduct?.id,
                deeplink = dto.deeplink,
                isFlagged = dto.highlighted,
                devicePurchaseUrl = contract.links?.devicePurchase?.url,
            )
        }
        // A product of any other type lands in neither list. For example, three products typed
        // prepaid, postpaid and a third kind give one entry in each list, and the third is
        // dropped. The contract's price is the first payment of its recurring price, or null
        // without one.
        return ProductChangeData(
            currentContract = ProductChangeData.CurrentContract(
                contractId = contract.contractId,
                contractNumber = contract.contractNumber,
                name = contract.product.name,
                productType = contract.product.productType,
                isFlex = contract.product.flex,
                isPartnerCard = contract.partnerCard,
                contingents = contract.contingentInfos,
                price = contract.recurringPrice?.firstPayment,
            ),
            prepaidProducts = products.filter { it.type == ProductType.PRE_PAID },
            postpaidProducts = products.filter { it.type == ProductType.POST_PAID },
            createdAt = clock.millis(),
        )
    }
}
