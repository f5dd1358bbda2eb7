package de.talvovio.meincongstar.features.changetariff.mars

import de.talvovio.meincongstar.features.changetariff.ChangeTariffData

/**
 * Answer of GET v12/productchangelist: whether the contract may change its tariff (else a result
 * code and message saying why), the current contract, the prepaid and postpaid products it can
 * change to, their partner products by product id, and a change already under way.
 */
class ChangeTariffListResponse(
    val tariffChangeAllowed: Boolean? = null,
    val resultCode: Int? = null,
    val resultMessage: String? = null,
    val currentContract: ChangeTariffData.CurrentContract? = null,
    val prepaidProducts: List<ChangeTariffData.Product>? = null,
    val postpaidProducts: List<ChangeTariffData.Product>? = null,
    val partnerProducts: Map<String, ChangeTariffData.Product>? = null,
    val successorContract: ChangeTariffData.SuccessorContract? = null
)
