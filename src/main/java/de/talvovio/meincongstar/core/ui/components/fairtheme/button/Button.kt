/*
 * Draws a button icon from a ButtonIconConfig, tinted with one colour and fit into a square of the
 * given size; a missing icon or test tag falls back to a default drawable and tag.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.button

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import de.talvovio.penny.R
import obfuscated.ButtonIconConfig

/**
 * Padding comes before size, so the end padding lies outside the square: size 24.dp with
 * iconPaddingEnd 8.dp takes 32.dp of width, and the caller's modifier wraps both.
 */
@Composable
fun ButtonIcon(
    color: Color,
    size: Dp,
    config: ButtonIconConfig,
    modifier: Modifier = Modifier,
) = Image(
    painter = painterResource(id = config.icon ?: R.drawable.ic_arrow_button),
    contentDescription = config.contentDescription,
    modifier = modifier
        .testTag(config.testTag ?: "primary button icon")
        .padding(end = config.iconPaddingEnd)
        .size(size),
    contentScale = ContentScale.Fit,
    colorFilter = ColorFilter.tint(color),
)
