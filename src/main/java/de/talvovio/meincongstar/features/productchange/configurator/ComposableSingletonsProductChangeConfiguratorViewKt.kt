/*
 * Holds one shared composable lambda, exposed as a static field, that draws
 * ProductChangeConfiguratorSkeleton.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable

object ComposableSingletonsProductChangeConfiguratorViewKt {

    @JvmField
    val `productChangeConfiguratorViewLambda`: @Composable () -> Unit = {
        ProductChangeConfiguratorSkeleton()
    }
}
