/*
 * A composable wrapper that calls FixSoftInputMode with the bottom sheet state it was built with,
 * so the call can be passed around as an object.
 */
package de.talvovio.meincongstar.features.login

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState

internal class FixSoftInputModeLambda(
    private val sheetState: TalvovioBottomSheetState
) {

    /**
     * Re-runs FixSoftInputMode with the captured sheet state.
     */
    @Composable
    operator fun invoke() {
        FixSoftInputMode(
            sheetState
        )
    }
}
