package de.talvovio.meincongstar.features.changetariff

import de.talvovio.meincongstar.features.contracts.mars.ContractType

/**
 * The last page of the products of one contract type, which points to the products of the other
 * type ([contractType] is the type of the products before it).
 */
data class PlaceholderItem(val contractType: ContractType)
