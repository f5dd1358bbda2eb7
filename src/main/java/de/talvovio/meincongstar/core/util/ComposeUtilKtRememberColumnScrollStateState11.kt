/*
 * Supplier that builds a new ScrollState starting at the stored initial position on every call.
 */
package de.talvovio.meincongstar.core.util

import androidx.compose.foundation.ScrollState

internal class ComposeUtilKtRememberColumnScrollStateState11(
    private val initial: Int,
) : () -> ScrollState {
    override fun invoke(): ScrollState =
        ScrollState(initial)
}
