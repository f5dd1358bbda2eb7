package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Empty space of [size] in both directions. */
@Composable
fun SizedSpacer(size: Dp) {
    Spacer(Modifier.size(size))
}
