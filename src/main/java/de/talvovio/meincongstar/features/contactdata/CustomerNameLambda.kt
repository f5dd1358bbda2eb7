package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda
import obfuscated.ChangedFlags
import obfuscated.CustomerUiState

/**
 * Restart block for CustomerName. Bit 0 of changed is set before the flags are recomputed, so 0
 * becomes 1.
 */
internal class CustomerNameLambda(private val uiState: CustomerUiState, private val changed: Int) :
    Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, int: Int) {
        CustomerName(uiState, composer, ChangedFlags.updateChangedFlags(changed or 0b00000001))
    }
}
