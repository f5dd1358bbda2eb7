package obfuscated

/**
 * Test tags of the parts of the notification bar.
 */
data class NotificationBarTestTags(
    val container: String = "notification bar",
    val icon: String = "notification bar icon",
    val message: String = "notification bar message",
)
