package de.talvovio.meincongstar.features.changetariff.mars

/**
 * Body of POST v12/productchange: the product to change to with its chosen options, and the flex
 * options of its partner product, for the contract with [sourceContractNumber].
 */
class ChangeTariffRequest(
    val productId: String?,
    val optionIds: Collection<String>,
    val flexOptionIds: Collection<String>,
    val sourceContractType: String?,
    val sourceContractNumber: String?
)
