package de.talvovio.meincongstar.features.changetariff.mars

/**
 * Answer of GET v12/productchangelist; the older app reads nothing from the body.
 */
class ChangeTariffListResponse
