package de.talvovio.meincongstar.core.ui.components.fairtheme.misc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import obfuscated.FairTheme

/**
 * The handle drawn at the edge of a sheet or bar that can be dragged.
 */
@Composable
fun Dragger(
    draggerColor: Color,
    modifier: Modifier = Modifier,
) = Box(
    modifier = modifier
        .size(FairTheme.dimensions.draggerWidth, FairTheme.dimensions.draggerHeight)
        .background(draggerColor, RoundedCornerShape(FairTheme.dimensions.draggerHeight)),
)
