/*
 * Exposes drawable ids for two logos; bottomLogo is resolved lazily.
 */
package de.talvovio.meincongstar.features.login

import de.talvovio.penny.R

class LoginResources {
    val pennyMobilLogo = R.drawable.penny_mobil
    val bottomLogo: Int by lazy { R.drawable.talvovio_product_logo }
}
