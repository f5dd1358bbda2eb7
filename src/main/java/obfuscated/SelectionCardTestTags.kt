package obfuscated

/**
 * Test tags of the title, text and icon of a selection card.
 */
data class SelectionCardTestTags(
    val titleTag: String,
    val textTag: String,
    val iconTag: String,
)
