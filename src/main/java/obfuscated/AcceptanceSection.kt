package obfuscated

/**
 * One statement the user accepts with a switch: its HTML text, whether it is accepted, the error
 * shown below it (null: none), and what a switch change or a link in the text does.
 */
data class AcceptanceSection(
    val tag: String,
    val text: String,
    val checked: Boolean,
    val errorText: String?,
    val onCheckedChange: (Boolean) -> Unit,
    val onLinkClick: (Int) -> Unit,
)
