package obfuscated

import de.talvovio.meincongstar.core.ui.bottomnavigation.BottomTabItem

/**
 * What the bottom bar shows: its tabs (the More button first) and whether it is shown.
 */
data class BottomBarUiState(
    val tabs: List<BottomTabItem>,
    val isVisible: Boolean,
)
