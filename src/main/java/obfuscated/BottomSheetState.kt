package obfuscated

/**
 * What the More sheet shows: its entries and whether it is open.
 */
data class BottomSheetState(
    val items: List<BottomSheetItem>,
    val isVisible: Boolean,
)
