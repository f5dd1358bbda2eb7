/*
 * Takes a DisposableEffectScope, which it ignores, and returns a new LazyGridScrollDisposeResult
 * built from the stored LazyGridState and the onDispose callback, which takes a ScrollPosition.
 */
package de.talvovio.meincongstar.core.util

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.DisposableEffectScope
import obfuscated.LazyGridScrollDisposeResult
import obfuscated.ScrollPosition

internal class ComposeUtilKtRememberLazyGridScrollPosition11(
    private val onDispose: (ScrollPosition) -> Unit,
    private val state: LazyGridState,
) : (DisposableEffectScope) -> Any {
    override fun invoke(disposableEffectScope: DisposableEffectScope): Any =
        LazyGridScrollDisposeResult(onDispose, state)
}
