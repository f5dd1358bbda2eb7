package obfuscated

/**
 * How a dashboard card is listed: its [id], where it goes ([sortOrderPriority], lower first), how
 * many of the two grid columns it spans, the [category] it is offered under when added, the
 * [group] of cards it belongs to, and whether the user may move or remove it ([editConfig]).
 */
data class ComponentDescription(
    val id: String,
    val sortOrderPriority: Double,
    val span: Int,
    val category: ComponentCategory?,
    val group: ComponentCategory? = null,
    val editConfig: EditConfig? = EditConfig,
) {
    /** Marks a card the user may move and remove. */
    object EditConfig
}

/** A named category (or group) of dashboard cards. */
data class ComponentCategory(val name: String)
