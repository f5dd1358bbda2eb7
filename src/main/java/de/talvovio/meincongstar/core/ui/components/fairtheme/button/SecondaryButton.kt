package de.talvovio.meincongstar.core.ui.components.fairtheme.button

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import de.talvovio.meincongstar.core.ui.components.SpacerRow
import de.talvovio.meincongstar.core.ui.components.secondaryButtonModifier
import obfuscated.ButtonIconConfig
import obfuscated.FairTheme

/**
 * Secondary button with an optional icon
 * @param buttonStyle to distinguish the Type of Button
 * @param modifier The modifier to be applied to the layout
 * @param testTag the testTag of the button
 * @param text the buttons text
 * @param iconConfig a [ButtonIconConfig] with all the button icon data
 * @param onClick will be triggered when the user click the button
 * @param isEnabled can disable the button
 */
@Composable
fun SecondaryButton(
    modifier: Modifier = Modifier,
    testTag: String = "",
    text: String,
    isEnabled: Boolean = true,
    iconConfig: ButtonIconConfig? = null,
    buttonStyle: SecondaryButtonStyle = SecondaryButtonStyle.PRIMARY,
    onClick: () -> Unit,
) {
    // Only PRIMARY uses PrimaryOnPrimary for the text. Every other style falls through to Primary.
    val buttonColorRes = when (buttonStyle) {
        SecondaryButtonStyle.PRIMARY -> FairTheme.colors.PrimaryOnPrimary
        else -> FairTheme.colors.primary
    }

    // Icons are tinted with this colour, not the text colour, so icon and text can differ.
    val contentColorRes = when (buttonStyle) {
        SecondaryButtonStyle.PRIMARY -> FairTheme.colors.OnPrimary
        else -> FairTheme.colors.OnSoftPrimary
    }

    // mergeDescendants makes icon and text one accessibility node. Tests find the row as "$testTag
    // row", the text as "$testTag" and the icon as "$testTag icon".
    Row(
        modifier = modifier
            .height(FairTheme.dimensions.buttonHeight)
            .semantics(mergeDescendants = true) {}
            .testTag("$testTag row")
            .secondaryButtonModifier(isEnabled, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = when (iconConfig?.alignment) {
            // END pushes content to the row's edges. BEFORE_TEXT, AFTER_TEXT and no icon keep it
            // centred.
            ButtonIconAlignment.END -> Arrangement.SpaceBetween
            else -> Arrangement.Center
        },
    ) {
        // icon and spacing before the text
        if (iconConfig?.alignment == ButtonIconAlignment.BEFORE_TEXT) {
            // The gap after this icon is its own end padding, plus config.iconPaddingEnd, plus the
            // spacer below.
            ButtonIcon(
                config = iconConfig,
                modifier = Modifier
                    .padding(end = FairTheme.spacing.iconSpacerMiddle)
                    .testTag("$testTag before button icon"),
                size = FairTheme.spacing.iconSize,
                color = contentColorRes,
            )
            SpacerRow(FairTheme.spacing.iconSpacerMiddle)
        }

        // the text is marked as disabled for accessibility while the button is disabled
        val textModifier = Modifier
            .testTag("$testTag")
            .semantics {
                // Only the text node gets the disabled flag, and only while isEnabled is false.
                if (!isEnabled) {
                    disabled()
                }
            }

        // Kept to one ellipsized line so long labels cannot grow past the fixed buttonHeight.
        Text(
            text = text,
            style = FairTheme.typography.primaryButton,
            modifier = textModifier,
            color = buttonColorRes,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // spacing and icon after the text
        if (iconConfig?.alignment == ButtonIconAlignment.AFTER_TEXT ||
            iconConfig?.alignment == ButtonIconAlignment.END
        ) {
            // AFTER_TEXT and END draw the same icon. They differ only in the row arrangement.
            SpacerRow(FairTheme.spacing.iconSpacerMiddle)
            ButtonIcon(
                config = iconConfig,
                modifier = Modifier
                    .testTag("$testTag icon"),
                size = FairTheme.spacing.iconSize,
                color = contentColorRes,
            )
        }
    }
}
