/*
 * Stacks a SecondaryButton above a theme-coloured divider, giving the button half the default
 * vertical margin above and below.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.button

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.material.Divider
import obfuscated.FairTheme
import de.talvovio.penny.R
import obfuscated.ButtonIconConfig

@Composable
fun ButtonSection(
    text: String,
    testTag: String,
    modifier: Modifier = Modifier,
    iconConfig: ButtonIconConfig? = null,
    onClick: () -> Unit,
) = Column {
    // Only the button gets the caller's modifier; the column has none, so the divider is not
    // affected by it.
    SecondaryButton(
        modifier = modifier.padding(
            vertical = dimensionResource(R.dimen.default_vertical_half_margin),
        ),
        testTag = testTag,
        text = text,
        iconConfig = iconConfig,
        onClick = onClick,
    )
    // Drawn after the button, so it closes the section at the bottom.
    Divider(color = FairTheme.colors.divider)
}
