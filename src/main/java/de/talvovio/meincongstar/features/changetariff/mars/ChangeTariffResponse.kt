package de.talvovio.meincongstar.features.changetariff.mars

/**
 * Answer of POST v12/productchange; the older app reads nothing from the body.
 */
class ChangeTariffResponse
