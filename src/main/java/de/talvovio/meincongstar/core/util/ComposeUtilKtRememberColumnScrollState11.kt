/*
 * Takes a DisposableEffectScope, which it ignores, and returns a new ColumnScrollDisposeResult
 * built from the stored onDispose callback, which takes an Int, and the ScrollState.
 */
package de.talvovio.meincongstar.core.util

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.DisposableEffectScope
import obfuscated.ColumnScrollDisposeResult

internal class ComposeUtilKtRememberColumnScrollState11(
    private val onDispose: (Int) -> Unit,
    private val state: ScrollState,
) : (DisposableEffectScope) -> Any {
    override fun invoke(disposableEffectScope: DisposableEffectScope): Any =
        ColumnScrollDisposeResult(onDispose, state)
}
