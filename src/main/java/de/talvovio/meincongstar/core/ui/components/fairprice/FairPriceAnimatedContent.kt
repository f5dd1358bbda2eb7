/*
 * Lays out the additional-price block of a price box in a ConstraintLayout. Each element is pinned
 * to a reference the caller supplies. The plus sign hangs below additionalPrice, and the euro
 * amount follows the plus sign. The cent, unit and duration texts chain to the right of the euro
 * amount, and an optional list of iteration descriptions sits beneath it. Text and visibility come
 * from the view model, and styles come from textStyles and the theme. Every element carries a test
 * tag ending in priceBoxIndex, which keeps tags distinct between boxes.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import de.talvovio.meincongstar.core.ui.components.VerticalSpacer
import de.talvovio.meincongstar.core.ui.components.fairtheme.TextWithoutVerticalPadding
import de.talvovio.meincongstar.core.util.html.HtmlText
import de.talvovio.penny.R
import obfuscated.FairTheme

/**
 * Holds only layout references and data sources. Each reference is bound to exactly one element
 * through constrainAs, so the references passed in must be distinct.
 */
internal class FairPriceAnimatedContent(
    private val priceBoxIndex: Int,
    private val additionalPriceChangesPlus: ConstrainedLayoutReference,
    private val additionalPrice: ConstrainedLayoutReference,
    private val textColor: Color,
    private val additionalPriceChanges: ConstrainedLayoutReference,
    private val viewModel: FairPriceViewModel,
    private val textStyles: FairPriceTextStyles,
    private val additionalPriceChangesFraction: ConstrainedLayoutReference,
    private val additionalUnit: ConstrainedLayoutReference,
    private val additionalDuration: ConstrainedLayoutReference,
    private val additionalIterationDescription: ConstrainedLayoutReference,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        ConstraintLayout {
            // The extraSmall top padding pushes the plus sign slightly below additionalPrice's
            // bottom edge.
            TextWithoutVerticalPadding(
                modifier = Modifier
                    .padding(top = FairTheme.spacing.extraSmall)
                    .testTag("pricing additional plus sign $priceBoxIndex")
                    .constrainAs(additionalPriceChangesPlus) {
                        start.linkTo(additionalPrice.start)
                        top.linkTo(additionalPrice.bottom)
                    },
                text = stringResource(R.string.product_change_plus),
                style = FairTheme.typography.title.copy(color = textColor),
            )
            // The euro amount takes the plus sign's top and repeats its extraSmall top padding, so
            // both start at the same height.
            TextWithoutVerticalPadding(
                modifier = Modifier
                    .constrainAs(additionalPriceChanges) {
                        start.linkTo(additionalPriceChangesPlus.end)
                        top.linkTo(additionalPriceChangesPlus.top)
                    }
                    .padding(top = FairTheme.spacing.extraSmall)
                    .testTag("pricing euro additional amount $priceBoxIndex"),
                text = viewModel.additionalPriceEuro,
                style = textStyles.euro.copy(color = textColor),
            )
            // The cent text is composed only when showAdditionalPriceCent is true. Nothing else
            // here links to additionalPriceChangesFraction, so the unit and duration keep their
            // positions when it is absent.
            if (viewModel.showAdditionalPriceCent) {
                TextWithoutVerticalPadding(
                    modifier = Modifier
                        .constrainAs(additionalPriceChangesFraction) {
                            start.linkTo(additionalPriceChanges.end)
                            top.linkTo(additionalPriceChanges.top)
                        }
                        .padding(start = FairTheme.spacing.tiny, top = FairTheme.spacing.extraSmall)
                        .testTag("pricing cent additional amount $priceBoxIndex"),
                    text = viewModel.additionalPriceCent,
                    style = textStyles.cent.copy(color = textColor),
                    textAlign = null,
                )
            }
            // The unit starts at the same end edge as the cent text but aligns to the euro
            // amount's bottom. This stacks the cent at the top right and the unit at the bottom
            // right of the euro figure.
            TextWithoutVerticalPadding(
                modifier = Modifier
                    .constrainAs(additionalUnit) {
                        start.linkTo(additionalPriceChanges.end)
                        bottom.linkTo(additionalPriceChanges.bottom)
                    }
                    .padding(start = FairTheme.spacing.tiny)
                    .testTag("pricing currency additional unit $priceBoxIndex"),
                text = viewModel.additionalPriceInfo.unit,
                style = textStyles.currency.copy(color = textColor),
                textAlign = null,
            )
            // A null duration gives an empty string rather than removing the element. Its baseline
            // matches the euro amount, so it reads on the same line as the large figure.
            Text(
                text = viewModel.additionalPriceInfo.duration?.text ?: "",
                modifier = Modifier
                    .constrainAs(additionalDuration) {
                        start.linkTo(additionalUnit.end)
                        baseline.linkTo(additionalPriceChanges.baseline)
                    }
                    .padding(start = FairTheme.spacing.tiny)
                    .testTag("pricing additional duration $priceBoxIndex"),
                style = textStyles.duration.copy(color = textColor),
            )
            // The column spans the full width from the parent's start and sits below the euro
            // amount. It is only composed when showAdditionalIterations is true.
            if (viewModel.showAdditionalIterations) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .constrainAs(additionalIterationDescription) {
                            start.linkTo(parent.start)
                            top.linkTo(additionalPriceChanges.bottom)
                        }
                ) {
                    VerticalSpacer(FairTheme.spacing.small)
                    // If duration or iterations is null, the loop does not run and only the
                    // leading spacer remains. Each entry formats its string resource with price,
                    // startPeriod and endPeriod and renders it as HTML. A spacer follows each
                    // entry, so two iterations give three small gaps.
                    viewModel.additionalPriceInfo.duration?.iterations?.forEachIndexed { index, iteration ->
                        HtmlText(
                            stringResource(
                                iteration.textRes,
                                iteration.price,
                                iteration.startPeriod,
                                iteration.endPeriod
                            ),
                            Modifier.testTag("pricing additional iteration $priceBoxIndex $index"),
                            FairTheme.typography.bodySmall.copy(color = textColor),
                        )
                        VerticalSpacer(FairTheme.spacing.small)
                    }
                }
            }
        }
    }
}
