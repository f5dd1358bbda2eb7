package obfuscated

/**
 * What the full screen dialog shows: its HTML text and the colour of its links (0: the theme's).
 */
data class FullScreenUiState(
    val text: String,
    val highlightColor: Int,
)
