package obfuscated

/** What a SelectionBoxDuration shows: a term's title, description, price with its note, and whether it is chosen. */
data class SelectionBoxDurationData(
    val title: String,
    val description: String?,
    val price: String?,
    val priceInfo: String?,
    val isSelected: Boolean,
)
