/*
 * Data class bundling display inputs; equality, hashing and copy cover all five properties.
 */
package obfuscated

import androidx.compose.ui.Modifier

data class DisplayOptions(
    val numCells: Int,
    val componentId: String,
    val displayMode: SelectionMode,
    val onClick: ClickAction?,
    val modifier: Modifier,
)
