package obfuscated

/** What a SelectionBoxOption shows: its title, an optional description and whether it is chosen. */
data class SelectionBoxOptionData(
    val title: String,
    val description: String? = null,
    val isSelected: Boolean,
)

/** The test tags of a SelectionBoxOption's box, title and description. */
data class SelectionBoxOptionTestTags(
    val box: String,
    val title: String,
    val description: String,
)
