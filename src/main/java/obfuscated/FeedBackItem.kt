/*
 * Describes one feedback option: its label, whether the confirm button shows a leaving-app icon,
 * and its click handler.
 */
package obfuscated

data class FeedBackItem(
    val text: String,
    val showLeavingAppIconOnConfirmButton: Boolean,
    val onFeedBackItemClick: () -> Unit
)
