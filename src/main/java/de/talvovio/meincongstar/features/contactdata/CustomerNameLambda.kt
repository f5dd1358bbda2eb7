/*
 * Keeps a possibly null customer name so that CustomerName can be called later as a composable
 * with that value.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composable
import obfuscated.CustomerName

internal class CustomerNameLambda(private val uiState: CustomerName?) {

    /**
     * Re-runs CustomerName with the captured name.
     */
    @Composable
    operator fun invoke() {
        CustomerName(uiState)
    }
}
