package de.talvovio.meincongstar.features.changetariff.mars

/**
 * Body of POST v12/productchange; no screen of the older app sends it.
 */
class ChangeTariffRequest
