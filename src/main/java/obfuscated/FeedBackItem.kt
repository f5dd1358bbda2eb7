package obfuscated

/**
 * Equality includes the click lambda, which compares by identity.
 */
internal data class FeedBackItem(
    val text: String,
    val showLeavingAppIconOnConfirmButton: Boolean,
    val onFeedBackItemClick: () -> Unit
)
