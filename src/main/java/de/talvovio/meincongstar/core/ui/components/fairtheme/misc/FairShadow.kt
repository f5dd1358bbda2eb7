package de.talvovio.meincongstar.core.ui.components.fairtheme.misc

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import obfuscated.FairTheme

/**
 * The shadow of a lifted card: in [color], around [shape].
 */
fun Modifier.fairShadow(color: Color, shape: Shape): Modifier =
    shadow(FairTheme.dimensions.shadowBlurRadius, shape, clip = false, ambientColor = color, spotColor = color)
