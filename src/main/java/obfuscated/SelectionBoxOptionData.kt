package obfuscated

import androidx.compose.ui.graphics.Color

/**
 * What a SelectionBoxOption shows: its title, an optional description and whether it is chosen;
 * optionally a price with its note, a radio mark instead of a check mark (single choice)
 * and an error frame.
 */
data class SelectionBoxOptionData(
    val title: String,
    val description: String? = null,
    val isSelected: Boolean,
    val price: String? = null,
    val priceInfo: String? = null,
    val isRadio: Boolean = false,
    val hasError: Boolean = false,
)

/** The test tags of a SelectionBoxOption's box, title and description. */
data class SelectionBoxOptionTestTags(
    val box: String,
    val title: String,
    val description: String,
)

/** The colours of a SelectionBoxOption's frame, mark and texts, selected and not. */
data class SelectionBoxOptionColors(
    val selectedBorderColor: Color,
    val unselectedBorderColor: Color,
    val checkmarkColor: Color,
    val selectedTextColor: Color,
    val unselectedTextColor: Color,
)

/** The test tags of the [index]th box of a list, e.g. "tariff option 2". */
fun createSelectionBoxOptionTestTags(index: Int, prefix: String) = SelectionBoxOptionTestTags(
    box = "$prefix option $index",
    title = "$prefix option title $index",
    description = "$prefix option description $index",
)
