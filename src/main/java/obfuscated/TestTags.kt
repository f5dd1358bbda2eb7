package obfuscated

/**
 * Test tags of a hint: its icon and its text.
 */
data class TestTags(
    val icon: String,
    val text: String,
)
