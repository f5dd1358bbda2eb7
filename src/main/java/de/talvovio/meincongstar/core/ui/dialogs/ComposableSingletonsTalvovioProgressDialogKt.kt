package de.talvovio.meincongstar.core.ui.dialogs

import androidx.compose.runtime.Composable

/**
 * One shared lambda, so every dismissal sets the same content instance.
 */
internal object ComposableSingletonsTalvovioProgressDialogKt {
    // Empty content that replaces the progress dialog once it is dismissed
    @JvmField
    val progressDialogContent: @Composable () -> Unit = {}
}
