package obfuscated

import androidx.compose.ui.text.TextStyle

/** The text styles of a data volume: its [amount], its [unit] and the [originalVolume] it replaces. */
data class DataVolumeStyles(
    val amount: TextStyle,
    val unit: TextStyle,
    val originalVolume: TextStyle,
)
