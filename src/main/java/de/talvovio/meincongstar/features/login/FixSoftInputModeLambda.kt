package de.talvovio.meincongstar.features.login

import androidx.compose.runtime.b
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import obfuscated.ChangedFlags

internal class FixSoftInputModeLambda(
    private val sheetState: TalvovioBottomSheetState,
    private val changed: Int
) : Function2<b, Int, Unit> {

    /**
     * Re-runs FixSoftInputMode with the captured sheet state. Incoming flags are ignored and bit 0
     * of the stored mask is set.
     */
    override fun invoke(composer: b, flags: Int) {
        de.talvovio.meincongstar.features.login.FixSoftInputMode(
            sheetState,
            composer,
            ChangedFlags.update(changed or 1)
        )
    }
}
