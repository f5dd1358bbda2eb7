package de.talvovio.meincongstar.core.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/**
 * Sets the window's soft input [mode] (e.g. adjust resize) while this is composed and restores the
 * previous mode when it leaves.
 */
@Composable
fun SoftInputMode(mode: Int) {
    val window = LocalContext.current.findActivity()?.window ?: return
    DisposableEffect(window, mode) {
        val previous = window.attributes.softInputMode
        window.setSoftInputMode(mode)
        onDispose { window.setSoftInputMode(previous) }
    }
}
