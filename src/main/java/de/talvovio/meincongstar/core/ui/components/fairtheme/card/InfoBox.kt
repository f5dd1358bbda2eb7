package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

import de.talvovio.meincongstar.core.ui.components.Hint
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.penny.R

import obfuscated.ButtonConfig
import obfuscated.FairTheme
import obfuscated.TestTags
import obfuscated.InfoBoxTestTags

/**
 * Creates an information box with given description.
 *
 * Use this composable to create an information box. It displays a given description along with
 * an optional title and supports customization of its appearance.
 *
 * @param description The description text to be displayed within the information box.
 * @param testTags The set of test tags for UI testing purposes.
 * @param modifier The modifier to be applied to the information box.
 * @param imageResourceId The resource ID for the icon used in the information box.
 * @param foregroundColor The optional foreground color passed to the [Hint].
 * @param backgroundColor The background color of the information box.
 * @param borderColor The border color of the information box.
 * @param title The optional title text to be displayed within the information box.
 * @param isActive Whether the [Hint] is shown as active.
 * @param buttonConfig The call to action (button) shown below the text if it has a text and an action.
 *
 * @see BaseCard
 */
@Composable
fun InfoBox(
    description: String,
    testTags: InfoBoxTestTags,
    modifier: Modifier = Modifier,
    @DrawableRes imageResourceId: Int = R.drawable.fair_info_circle_outlined,
    foregroundColor: Color? = null,
    backgroundColor: Color = FairTheme.colors.backgroundEmphasis,
    borderColor: Color = FairTheme.colors.borderNeutral,
    title: String? = null,
    isActive: Boolean = true,
    buttonConfig: ButtonConfig = ButtonConfig(),
) {
    val dimensions = FairTheme.dimensions
    // The same shape clips the content and is handed to BaseCard, so children are cut to the same
    // rounded corners the card draws.
    val shape = RoundedCornerShape(dimensions.cornerRadius)
    // Elevation is zero, so the border alone separates the box from its surroundings.
    BaseCard(
        modifier = modifier
            .testTag(testTags.testTagBox)
            .clip(shape)
            .wrapContentHeight(),
        shape = shape,
        color = backgroundColor,
        borderWidth = dimensions.borderWidth,
        borderColor = borderColor,
        elevation = 0,
        padding = PaddingValues(
            horizontal = dimensions.spacingLarge,
            vertical = dimensions.spacingMedium,
        ),
    ) {
        Column {
            // Without a title the description takes the title's place in the hint.
            Hint(
                hint = title ?: description,
                testTags = TestTags(
                    testTags.testTagImage,
                    if (title != null) testTags.testTagTitle else testTags.testTagDescription,
                ),
                isActive = isActive,
                foregroundColor = foregroundColor,
                imageResourceId = imageResourceId,
                textStyle = if (title != null) FairTheme.typography.titleSmall else FairTheme.typography.bodyMedium,
            )
            // This branch runs only when the hint above shows the title. Without a title the
            // description has already been shown once, so nothing is added.
            if (title != null) {
                Spacer(
                    Modifier
                        .height(FairTheme.dimensions.spacingSmall)
                        .background(Color.Transparent)
                )
                // With a title present, the description moves here. It keeps testTags.testTagDescription,
                // so tests find it by one tag in both layouts.
                Text(
                    text = description,
                    modifier = Modifier.testTag(testTags.testTagDescription),
                    style = FairTheme.typography.bodyMedium.copy(color = FairTheme.colors.textPrimary),
                )
            }
            // The button appears only when both the text and the action are set. Neither field is
            // nullable inside this branch, so it is the only place they are passed on.
            if (buttonConfig.text != null && buttonConfig.onClick != null) {
                // The large gap sets the call to action apart from the text, whether or not a
                // title is present.
                Spacer(Modifier.height(FairTheme.dimensions.spacingLarge))
                // testTags.testTagButtonText is used only here, so it matches nothing when the button is
                // hidden.
                PrimaryButton(
                    text = buttonConfig.text,
                    testTag = testTags.testTagButtonText,
                    onClick = buttonConfig.onClick,
                    style = buttonConfig.style,
                    size = buttonConfig.size,
                    iconConfig = buttonConfig.iconConfig,
                )
            }
        }
    }
}
