package obfuscated

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier

/**
 * The container of a bottom sheet and its scrim covers the whole space it is given.
 */
fun Modifier.bottomSheetContainer(): Modifier = fillMaxSize()
