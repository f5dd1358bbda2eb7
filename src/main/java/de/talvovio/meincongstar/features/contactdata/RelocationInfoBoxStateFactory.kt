/*
 * Shows the relocation info box with the hotline number only when some contract's product type
 * maps to fixed line.
 */
package de.talvovio.meincongstar.features.contactdata

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.helpandservice.ServiceHotlineInfo
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto
import obfuscated.RelocationInfoBoxState

internal fun relocationInfoBoxState(hotlineInfo: ServiceHotlineInfo, contracts: List<ContractSummaryDto>?): RelocationInfoBoxState =
    RelocationInfoBoxState(
        isVisible = contracts?.any { ProductType.fromApiValue(it.product.type) == ProductType.FIXED } ?: false,
        phoneNumber = hotlineInfo.hotlineNumber
    )
