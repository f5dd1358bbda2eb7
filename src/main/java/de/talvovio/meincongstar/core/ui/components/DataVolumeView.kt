/*
 * Renders a data volume as a single amount or a "min - max" range, followed by its unit and, for a
 * single amount only, an optional original-volume sentence. The texts are placed in a
 * ConstraintLayout whose semantics merge descendants, so accessibility services read them as one
 * node. Layout references chain the amount texts into the unit, and the extra sentence is then
 * attached either below the amount or after the unit. The styles and texts parameters supply text
 * styles and test tag bases.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.TextWithoutVerticalPadding
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.penny.R
import obfuscated.DataVolumeStyles
import obfuscated.DataVolumeTexts
import obfuscated.SpacingValues
import obfuscated.isWholeNumber

/** A wrapper that combines multiple different texts to display available data volume. */
@Composable
fun DataVolumeView(
  modifier: Modifier = Modifier,
  dataVolume: DataVolumeIndicator,
  styles: DataVolumeStyles,
  texts: DataVolumeTexts,
  @StringRes descriptionRes: Int = R.string.original_data_volume,
) {
    // The names the callers give the parameters, under the names this view reads.
    val dataVolumeUiState = dataVolume
    val dataVolumeViewTypography = styles
    val dataVolumeTestTags = texts
    val replacementText = descriptionRes
    ConstraintLayout(
      modifier = modifier.semantics(mergeDescendants = true) { },
    ) {

        // All four references are created up front, even though maxVolume and originalDataVolume
        // are only bound when their texts are composed.
        val (minVolume, maxVolume, unit, originalDataVolume) =
          createRefs()

        val range = dataVolumeUiState.range

        //  Whole numbers are shown without decimals, others with one decimal
        val minAmountFormatted =
          if(isWholeNumber(range.minAmount)) "%.0f".format(range.minAmount) else "%.1f".format(range.minAmount)

        // Formatting uses the default locale, so in a German locale 2.5 becomes "2,5".
        val maxAmountFormatted =
          if(isWholeNumber(range.maxAmount)) "%.0f".format(range.maxAmount) else "%.1f".format(range.maxAmount)

        // A range is shown only when the bounds differ and max is non-zero, e.g. 5 and 10 show "5
        // - 10", 5 and 5 show "5", and 5 and 0 show "5".
        val isDynamicRange = !(range.minAmount == range.maxAmount || range.maxAmount == 0.0)

        // The min text ends where the next text starts, so with a range the chain is min, max,
        // unit, and without one it is min, unit.
        val minVolumeEndTarget = if(isDynamicRange) maxVolume.start else unit.start

        TextWithoutVerticalPadding(
          text = minAmountFormatted,
          style = dataVolumeViewTypography.amount,
          modifier = Modifier
            .constrainAs(minVolume) { end.linkTo(minVolumeEndTarget) }
            .testTag("${dataVolumeTestTags.amount} min"),
        )

        //  Upper bound of the range, e.g. " - 10"
        if (isDynamicRange) {
            TextWithoutVerticalPadding(
              text = " - $maxAmountFormatted",
              style = dataVolumeViewTypography.amount,
              modifier = Modifier
                .constrainAs(maxVolume) { end.linkTo(unit.start) }
                .testTag("${dataVolumeTestTags.amount} max"),
              accessibilityDescription = "${stringResource(R.string.max_amount_until)} $maxAmountFormatted"
            )
        }

        //  Unit text next to the amount
        TextWithoutVerticalPadding(
          text = dataVolumeUiState.range.unit,
          style = dataVolumeViewTypography.unit,
          modifier =
              Modifier.constrainAs(unit) {
                  // Mirrors minVolumeEndTarget, so the unit follows whichever amount text is last.
                  start.linkTo(if (isDynamicRange) maxVolume.end else minVolume.end)
                  top.linkTo(minVolume.top)
                }
                .padding(start = SpacingValues.spacing.textSpacing)
                .testTag(dataVolumeTestTags.unit))

        //  Optional original data volume, only shown without a range
        dataVolumeUiState.extraRange?.also { extra ->

            if (isDynamicRange) {
              // This leaves only the also lambda, so the rest of the view is still composed.
              return@also
            }

            // With shiftMarginToSentence set, the sentence goes on its own line below the amount
            // and needs no start gap.
            val startMargin = if (dataVolumeUiState.shiftMarginToSentence) 0.dp else SpacingValues.spacing.textSpacing

            // The extra amount is always shown without decimals, e.g. 12.0 becomes "12".
            val amount = "%.0f".format(extra.minAmount)

            // The amount and unit fill the format arguments of the description resource, and the
            // result is rendered as HTML.
            Html(
              html =
                "${stringResource(replacementText, amount, extra.unit)}",
              modifier =
                  Modifier.padding(start = startMargin)
                      .constrainAs(originalDataVolume) {
                        // Below the amount, left-aligned with it; otherwise on the same line after
                        // the unit, sharing the amount's baseline.
                        if (dataVolumeUiState.shiftMarginToSentence) {
                          start.linkTo(minVolume.start)
                          top.linkTo(minVolume.bottom)
                        } else {
                          start.linkTo(unit.end)
                          baseline.linkTo(minVolume.baseline)
                        }
                      }
                      .testTag(dataVolumeTestTags.originalVolume),
              style = dataVolumeViewTypography.originalVolume,
            )
          }
      }
}
