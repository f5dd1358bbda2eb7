package de.talvovio.meincongstar.features.options

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Maps the Compose lambda to OptionsView through the fixed key passed below.
 */
object ComposableSingletons {
    object OptionsViewKt {
        @JvmField
        val OptionsViewLambda: ComposableLambda =
            composableLambdaInstance(687385515, false) { composer: Composer, changed: Int ->
                if ((changed and 0b1011) == 0b0010 && composer.skipping) {
                    // Skips the group only when the changed flags allow it and the composer is
                    // skipping.
                    composer.skipToGroupEnd()
                }
            }
    }
}
