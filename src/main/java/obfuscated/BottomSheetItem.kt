package obfuscated

/**
 * An entry of the More sheet: the route it opens, its icons and text (resource ids) and an
 * optional trailing icon that replaces the selection icons (e.g. the external-link mark).
 */
data class BottomSheetItem(
    val route: String,
    val selectedIcon: Int,
    val unselectedIcon: Int,
    val text: Int,
    val isSelected: Boolean,
    val trailingIcon: Int?,
)
