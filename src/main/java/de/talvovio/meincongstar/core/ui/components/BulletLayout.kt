/*
 * Lays out a bullet next to a vertical stack of text paragraphs, each shown either as HTML or as
 * plain text. The first child is measured as the bullet, and each later child is a padded text box
 * measured at the width left after the bullet and stacked top to bottom. The first paragraph
 * writes the vertical centre of its first line into shared state from onTextLayout, and the
 * measure pass reads that value to centre the bullet on the line. Intrinsic height is the sum of
 * the paragraphs at the reduced width.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.util.html.Html
import kotlinx.collections.immutable.ImmutableList
import obfuscated.ClientHtmlText

@Composable
fun BulletLayout(
    bullet: @Composable () -> Unit,
    texts: ImmutableList<ClientHtmlText>,
    modifier: Modifier = Modifier,
    padding: Dp = 0.dp
) {
    val textMeasurer = rememberTextMeasurer()
    // Pixel offset of the first text line's centre. It stays 0 until the first paragraph's
    // onTextLayout runs, and because measure reads it, each change triggers a new measure pass.
    var firstLineVerticalCenter by remember { mutableIntStateOf(0) }

    val measurePolicy = object : MeasurePolicy {
        override fun MeasureScope.measure(
            measurables: List<Measurable>,
            constraints: Constraints
        ): MeasureResult {
            var availableWidth = constraints.maxWidth
            lateinit var bullet: Placeable

            val paragraphPlaceables = buildList {
                // bullet first
                val bulletConstraints = constraints.copy(minWidth = 0)

                // Relies on child order: index 0 is the bullet, so bullet is assigned before any
                // text child reads its width.
                measurables.forEachIndexed { index, measurable ->
                    if (index == 0) {
                        // Minimum width 0 keeps the bullet at its natural size instead of
                        // stretching it to the parent's minimum.
                        bullet = measurable.measure(bulletConstraints)
                        // With maxWidth 300 and a 24 px bullet, the texts get at most 276;
                        // coerceAtLeast keeps this from going negative when the bullet is wider
                        // than the space.
                        availableWidth = (bulletConstraints.maxWidth - bullet.width).coerceAtLeast(0)
                    } else {
                        // The minimum shrinks by the bullet width as well, so bullet plus text
                        // still meet the parent's minimum: minWidth 300 with a 24 px bullet leaves
                        // 276.
                        val restTextConstraints = constraints.copy(
                            minWidth = (constraints.minWidth - bullet.width).coerceAtLeast(0),
                            maxWidth = availableWidth,
                        )

                        add(
                            measurable.measure(
                                constraints = restTextConstraints
                            )
                        )
                    }
                }
            }
            // Throws IllegalStateException when texts is empty, before maxOf below could fail on
            // an empty list.
            check(paragraphPlaceables.isNotEmpty())
            // Only the paragraphs count toward the height; the bullet's height is not added.
            val totalHeight = paragraphPlaceables.sumOf { it.height }

            val bulletX = 0
            // With a first line spanning 0 to 40 the centre is 20, so a 16 px bullet is placed at
            // y = 12.
            val bulletY = firstLineVerticalCenter - (bullet.height / 2)

            // Texts start where the bullet ends, and any visible gap comes from the Box start
            // padding.
            val textX = bullet.width

            return layout(
                width = textX + paragraphPlaceables.maxOf { it.width },
                height = totalHeight
            ) {
                // placeRelative mirrors x in right-to-left layouts, which puts the bullet on the
                // right.
                bullet.placeRelative(
                    bulletX, bulletY
                )
                var bTop = 0
                // Paragraphs are stacked with no gap, each starting at the previous one's bottom.
                paragraphPlaceables.forEach { paragraph ->
                    paragraph.placeRelative(
                        x = textX,
                        y = bTop
                    )
                    bTop += paragraph.height
                }
            }
        }

        // The sum of each paragraph's height when laid out at the width left after the bullet.
        override fun IntrinsicMeasureScope.minIntrinsicHeight(
            measurables: List<IntrinsicMeasurable>, width: Int
        ): Int {
            // The bullet's width is its widest intrinsic width, taken without any height limit.
            val bulletWidth = measurables.first().maxIntrinsicWidth(Constraints.Infinity)
            // Infinity is passed through unchanged, because subtracting from it would turn an
            // unbounded width into a finite one; otherwise a width of 300 with a 24 px bullet
            // leaves 276.
            val textWidth = if (width == Constraints.Infinity) width
            else (width - bulletWidth).coerceAtLeast(0)
            return measurables.drop(1).sumOf { it.minIntrinsicHeight(textWidth) }
        }

        // Reuses the minimum, so both intrinsic heights report the same sum.
        override fun IntrinsicMeasureScope.maxIntrinsicHeight(
            measurables: List<IntrinsicMeasurable>, width: Int
        ): Int = minIntrinsicHeight(measurables, width)
    }

    // Children are emitted as the bullet first and then one Box per text, matching the index
    // checks in measure; the Box start padding counts toward each paragraph's measured width.
    Layout(
        modifier = modifier,
        content = {
            bullet()
            texts.forEachIndexed { index, text ->
                Box(
                    modifier = Modifier
                        .padding(
                            start = padding,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 0.dp
                        )
                ) {
                    // isHtml decides whether the Html renderer or plain Text is used, and both
                    // branches report the same first-line centre.
                    if (text.isHtml) {
                        Html(
                            text = text.text,
                            modifier = text.modifier,
                            style = text.style,
                            onTextLayout = { textLayoutResult ->
                                if (index == 0) {
                                    // Only the first paragraph updates the centre, using the mean
                                    // of its first line's top and bottom; toInt truncates, so 0
                                    // and 41 give 20.
                                    firstLineVerticalCenter = ((textLayoutResult.getLineTop(0) +
                                        textLayoutResult.getLineBottom(0)) / 2).toInt()
                                }
                            },
                        )
                    } else {
                        Text(
                            text = text.text,
                            modifier = text.modifier,
                            style = text.style,
                            onTextLayout = { textLayoutResult ->
                                if (index == 0) {
                                    firstLineVerticalCenter = ((textLayoutResult.getLineTop(0) +
                                        textLayoutResult.getLineBottom(0)) / 2).toInt()
                                }
                            }
                        )
                    }
                }
            }

        },
        measurePolicy = measurePolicy
    )
}
