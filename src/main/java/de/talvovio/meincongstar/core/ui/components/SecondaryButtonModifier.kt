package de.talvovio.meincongstar.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Makes a secondary button clickable while [isEnabled], with the shared click debouncer.
 */
@Composable
fun Modifier.secondaryButtonModifier(
    isEnabled: Boolean,
    onClick: () -> Unit,
): Modifier = debounceClickable(enabled = isEnabled, onClick = onClick)
