package obfuscated

/** What a detail dialog of the product change's configurator shows. */
typealias DetailData = de.talvovio.meincongstar.features.productchange.configurator.ProductDetailData
