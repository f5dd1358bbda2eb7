package obfuscated

/**
 * The page the full-screen web view shows: its address (none while unknown), whether it is opened
 * with a web token and whether the screen closes when the web process finishes.
 */
data class FullScreenWebViewUiState(
    val url: String?,
    val requiresWebToken: Boolean,
    val closeWhenFinished: Boolean,
)

/**
 * The arguments of a web view screen; a flag that was not passed is null.
 */
data class WebViewParams(
    val url: String,
    val requiresWebToken: Boolean?,
    val closeWhenFinished: Boolean?,
)
