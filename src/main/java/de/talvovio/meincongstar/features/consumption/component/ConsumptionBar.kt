/*
 * Draws one usage bar for a consumption card: a determinate linear indicator filled to `progress`,
 * or, when `spinning` is set, the rotating UnlimitedProgress bar. Both branches apply the same top
 * padding, height and full width, and attach an accessibility description from
 * consumptionBarSemantics, which calls the bar a warning when its colour is the theme's error
 * colour.
 */
package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import obfuscated.FairTheme

@Composable
fun ConsumptionBar(
    color: Color,
    progress: Float,
    spinning: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // When spinning, `progress` is ignored and the bar always shows the fixed unlimited look.
    if (spinning) {
        UnlimitedProgress(
            modifier = modifier
                .semantics(mergeDescendants = false) {
                    // The value 0 gives descriptions such as "consumption bar 0" or "consumption
                    // bar warning 0".
                    contentDescription = consumptionBarSemantics(color, 0)
                }
                .padding(top = FairTheme.spacing.xxs)
                .height(FairTheme.spacing.xxs)
                .fillMaxWidth()
        )
    } else {
        LinearProgressIndicator(
            progress = progress,
            modifier = modifier
                .semantics(mergeDescendants = false) {
                    // A null value leaves the description as just the kind, for example
                    // "consumption bar".
                    contentDescription = consumptionBarSemantics(color, null)
                }
                .padding(top = FairTheme.spacing.xxs)
                .height(FairTheme.spacing.xxs)
                .clip(RoundedCornerShape(FairTheme.spacing.cornerRadius))
                .fillMaxWidth(),
            color = color,
            backgroundColor = FairTheme.colors.border,
            strokeCap = StrokeCap.Butt
        )
    }
}

/**
 * What a consumption bar says to accessibility: that it is a warning (the error colour) or not,
 * and for the endless bar of an unlimited volume its fixed value.
 */
fun consumptionBarSemantics(color: Color, value: Int?): String {
    // Only an exact match with the theme error colour counts as a warning. Any other colour,
    // including a close shade, gives the plain label.
    val kind = if (color == FairTheme.colors.error) "consumption bar warning" else "consumption bar"
    return if (value != null) "$kind $value" else kind
}
