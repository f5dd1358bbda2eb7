package de.talvovio.meincongstar.core.ui

import androidx.compose.runtime.compositionLocalOf
import obfuscated.BaseScreenLocal

/**
 * There is no default, so reading this without a provider throws.
 */
val Screen = compositionLocalOf<BaseScreenLocal> { error("No Screen defined") }
