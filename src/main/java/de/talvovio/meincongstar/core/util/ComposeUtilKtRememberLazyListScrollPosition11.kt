/*
 * Takes a DisposableEffectScope, which it ignores, and returns a new LazyListScrollDisposeResult
 * built from the stored LazyListState and the onDispose callback, which takes a ScrollPosition.
 */
package de.talvovio.meincongstar.core.util

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectScope
import obfuscated.LazyListScrollDisposeResult
import obfuscated.ScrollPosition

internal class ComposeUtilKtRememberLazyListScrollPosition11(
    private val onDispose: (ScrollPosition) -> Unit,
    private val state: LazyListState,
) : (DisposableEffectScope) -> Any {
    override fun invoke(disposableEffectScope: DisposableEffectScope): Any =
        LazyListScrollDisposeResult(onDispose, state)
}
