package de.talvovio.meincongstar.features.contactdata

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.helpandservice.ServiceHotlineInfo
import obfuscated.ContractDetailsState
import obfuscated.RelocationInfoBoxState

/**
 * Shown only when some contract is a fixed-line product; null contracts hide the box.
 */
private fun relocationInfoBoxState(hotlineInfo: ServiceHotlineInfo, contracts: List<ContractDetailsState>?): RelocationInfoBoxState =
    RelocationInfoBoxState(
        isVisible = contracts?.any { it.contract.product == ProductType.FIXED } ?: false,
        phoneNumber = hotlineInfo.hotlineNumber
    )
