package obfuscated

import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonSize
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonStyle

/**
 * The call to action of an info box; it is shown when it has a text and an action.
 */
data class ButtonConfig(
    val text: String? = null,
    val iconConfig: ButtonIconConfig? = null,
    val style: PrimaryButtonStyle = PrimaryButtonStyle.FILLED,
    val size: PrimaryButtonSize = PrimaryButtonSize.LARGE,
    val onClick: (() -> Unit)? = null,
)
