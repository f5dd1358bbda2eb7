package de.talvovio.meincongstar.features.options

import androidx.compose.runtime.Composable

/**
 * Composable lambdas of OptionsView that capture nothing.
 */
object ComposableSingletons {
    object OptionsViewKt {
        /**
         * The options' tab row has no divider: this slot draws nothing.
         */
        val OptionsViewLambda: @Composable () -> Unit = {}
    }
}
