/*
 * Renders one price line from a FairPriceViewModel. The line has an integer and optional cent
 * amount for a minimum and an optional maximum price, a currency, a duration, a footnote icon, an
 * optional original price, an optional steps text and an expandable details text. Everything is
 * placed in one ConstraintLayout: each part is chained to the end of the part before it and
 * aligned to the baseline of the minimum integer amount. The view model's flags decide which parts
 * are composed, and those same flags pick the anchor each later part attaches to. All content is
 * read from the view model; this composable keeps no state of its own.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout

import de.talvovio.meincongstar.core.ui.components.SizedSpacer
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.TextWithoutVerticalPadding
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.penny.R

import obfuscated.FairTheme

/**
 * The view model supplies every text, style, colour and visibility flag. Its index is appended to
 * every test tag, so several instances on one screen get distinct tags.
 */
@Composable
fun FairPriceView(
    modifier: Modifier = Modifier,
    viewModel: FairPriceViewModel
) {
    Column(modifier = modifier) {
        // Merging descendants turns the whole price line into a single accessibility node, so its
        // texts and the max-price content description are read out together.
        ConstraintLayout(
            modifier = Modifier.semantics(mergeDescendants = true) {}
        ) {
            // The references are split across two destructuring declarations. Some are only
            // constrained when their element is composed.
            val (
                minIntegerAmountRef,
                minCentAmountRef,
                maxIntegerAmountRef,
                maxCentAmountRef,
                durationRef,
                replacementRef,
                currencyUnitRef,
                footnoteIconRef,
                iterationStepsRef,
            ) = createRefs()
            val (
                detailsContainerRef,
                detailsHeaderRef,
                detailsLabelRef,
                detailsValueRef,
                detailsNoteRef,
                detailsSecondLabelRef,
                detailsSecondValueRef,
            ) = createRefs()

            val index = viewModel.index
            val textStyles = viewModel.textStyles
            val textColor = viewModel.textColor

            // The minimum integer amount is always composed and pinned to the parent's top-start
            // corner. Nearly every other part links to its end, top, bottom or baseline.
            TextWithoutVerticalPadding(
                viewModel.state.minPrice,
                textStyles.integerTextStyle.copy(color = textColor),
                Modifier
                    .constrainAs(minIntegerAmountRef) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    }
                    .testTag("pricing euro min amount $index"),
            )

            if (viewModel.showMinPriceFraction) {
                // The cents share the top edge of the integer amount rather than its baseline, so
                // they sit raised beside it.
                TextWithoutVerticalPadding(
                    viewModel.state.minPriceFraction,
                    textStyles.fractionTextStyle.copy(color = textColor),
                    Modifier
                        .constrainAs(minCentAmountRef) {
                            start.linkTo(minIntegerAmountRef.end)
                            top.linkTo(minIntegerAmountRef.top)
                        }
                        .padding(start = FairTheme.spacing.horizontalGap)
                        .testTag("pricing cent min amount $index"),
                )
            }

            if (viewModel.hasMaxPrice) {
                // The maximum amount starts after whatever ends the minimum part: the cents when
                // they are shown, otherwise the integer. For example, with showMinPriceFraction
                // false it links to minIntegerAmountRef.end. A null maxPrice renders as empty
                // text.
                TextWithoutVerticalPadding(
                    viewModel.state.maxPrice.orEmpty(),
                    textStyles.integerTextStyle.copy(color = textColor),
                    Modifier
                        .constrainAs(maxIntegerAmountRef) {
                            baseline.linkTo(minIntegerAmountRef.baseline)
                            start.linkTo(
                                if (viewModel.showMinPriceFraction) minCentAmountRef.end else minIntegerAmountRef.end
                            )
                        }
                        .testTag("pricing euro max amount $index"),
                    contentDescription = stringResource(R.string.max_amount_until) + " " +
                        viewModel.priceRangeText,
                )
                if (viewModel.showMaxPriceFraction) {
                    // The maximum cents are only composed inside the hasMaxPrice branch, so they
                    // can never appear without a maximum integer amount.
                    TextWithoutVerticalPadding(
                        viewModel.maxPriceFraction,
                        textStyles.fractionTextStyle.copy(color = textColor),
                        Modifier
                            .constrainAs(maxCentAmountRef) {
                                start.linkTo(maxIntegerAmountRef.end)
                                top.linkTo(maxIntegerAmountRef.top)
                            }
                            .padding(start = FairTheme.spacing.horizontalGap)
                            .testTag("pricing cent max amount $index"),
                    )
                }
            }

            // The currency follows the last visible price part
            val currencyStartAnchor = if (viewModel.hasMaxPrice && viewModel.showMaxPriceFraction) {
                // The branches are checked in order. With a max price and max cents the currency
                // follows the max cents. With a max price but no max cents it follows the max
                // integer. Without a max price it follows the min cents if shown, otherwise the
                // min integer.
                maxCentAmountRef.end
            } else if (viewModel.hasMaxPrice) {
                maxIntegerAmountRef.end
            } else if (viewModel.showMinPriceFraction) {
                minCentAmountRef.end
            } else {
                minIntegerAmountRef.end
            }

            // Currency size ignores the user's font scale
            val currencyFontSize = textStyles.currencyTextStyle.fontSize.value.toInt()
            // Dividing by fontScale cancels the scaling applied at render time. For example, 24sp
            // at fontScale 1.5 becomes 16sp, which then renders at the size 24sp has at scale 1.
            // toInt drops any fraction first, so 13.5sp is treated as 13.
            val unscaledCurrencyFontSize = (currencyFontSize / LocalDensity.current.fontScale).sp

            val spacing = FairTheme.spacing
            TextWithoutVerticalPadding(
                viewModel.state.currency,
                textStyles.currencyTextStyle.copy(color = textColor, fontSize = unscaledCurrencyFontSize),
                Modifier
                    .constrainAs(currencyUnitRef) {
                        start.linkTo(currencyStartAnchor)
                        baseline.linkTo(minIntegerAmountRef.baseline)
                    }
                    .padding(start = spacing.horizontalGap)
                    .testTag("pricing currency unit $index"),
            )

            // The duration continues the chain after the currency and shares the minimum amount's
            // baseline, so all price texts line up on one line.
            Text(
                text = viewModel.state.duration,
                modifier = Modifier
                    .constrainAs(durationRef) {
                        start.linkTo(currencyUnitRef.end)
                        baseline.linkTo(minIntegerAmountRef.baseline)
                    }
                    .padding(start = spacing.horizontalGap)
                    .testTag("pricing duration $index"),
                style = textStyles.durationTextStyle.copy(color = textColor),
            )

            // When footnotes are shown, the icon gets a debounced click that calls onFootnoteClick
            // if one is set. Otherwise the icon stays composed but is invisible and zero-sized, so
            // it takes no space and offers no click.
            val footnoteModifier = if (viewModel.showFootNotes) {
                Modifier
                    .debounceClickable(onClick = { viewModel.onFootnoteClick?.invoke() })
                    .size(spacing.iconSize)
            } else {
                Modifier
                    .semantics {}
                    .alpha(0f)
                    .size(0.dp)
            }

            // The icon is centred vertically on the duration text by linking both its top and its
            // bottom to the duration.
            Image(
                painter = painterResource(R.drawable.ic_footnote_filled),
                contentDescription = "Icon Fu\u00dfnote",
                modifier = footnoteModifier
                    .constrainAs(footnoteIconRef) {
                        start.linkTo(durationRef.end)
                        top.linkTo(durationRef.top)
                        bottom.linkTo(durationRef.bottom)
                    }
                    .padding(start = FairTheme.dimensions.iconPadding, bottom = FairTheme.dimensions.iconPadding)
                    .testTag("pricing footnote icon $index"),
                colorFilter = ColorFilter.tint(FairTheme.colors.iconTint),
            )

            // The original price is passed through a string resource and rendered as HTML. It
            // attaches after the footnote icon when footnotes are shown, else directly after the
            // duration, and sits on the duration's baseline.
            if (viewModel.hasOriginalPrice) {
                Html(
                    stringResource(R.string.original_price_cdata, viewModel.originalPrice),
                    Modifier
                        .constrainAs(replacementRef) {
                            start.linkTo(if (viewModel.showFootNotes) footnoteIconRef.end else durationRef.end)
                            baseline.linkTo(durationRef.baseline)
                        }
                        .padding(start = spacing.horizontalGap)
                        .testTag("pricing replacement $index"),
                    textStyles.footnoteTextStyle.copy(color = textColor),
                )
            }

            // The steps row sits under the min integer amount and takes the full width. Its text
            // sits inside the same Column as the spacer, below it.
            if (viewModel.hasIterationSteps) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .constrainAs(iterationStepsRef) {
                            top.linkTo(minIntegerAmountRef.bottom)
                        }
                ) {
                    SizedSpacer(spacing.sectionSpacing)
                    // Crossfade animates between the old and new text whenever priceRangeText
                    // changes. The range text is read again from the view model on each
                    // recomposition.
                    Crossfade(targetState = viewModel.priceRangeText) { priceRangeText ->
                        Text(
                            text = priceRangeText,
                            modifier = Modifier.testTag("pricing iteration $index"),
                            style = viewModel.textStyles.footnoteTextStyle.copy(color = textColor),
                        )
                    }
                }
            }

            // The details container sits below the steps column when steps are shown, otherwise
            // directly below the minimum integer amount, and aligns with the parent's start.
            Column(
                modifier = Modifier.constrainAs(detailsContainerRef) {
                    top.linkTo(
                        if (viewModel.hasIterationSteps) iterationStepsRef.bottom else minIntegerAmountRef.bottom
                    )
                    start.linkTo(parent.start)
                }
            ) {
                // The details text fades and expands in only while isExpanded is true. It shows
                // the same priceRangeText used in the steps row and in the max-price description.
                AnimatedVisibility(visible = viewModel.isExpanded) {
                    Text(
                        text = viewModel.priceRangeText,
                        modifier = with(this@ConstraintLayout) {
                            Modifier.constrainAs(detailsLabelRef) {
                                top.linkTo(detailsContainerRef.top)
                                start.linkTo(detailsContainerRef.start)
                            }
                        },
                        style = textStyles.footnoteTextStyle.copy(color = textColor),
                    )
                }
            }
        }

        // Trailing space after the whole layout, sized by the view model, separates this price
        // line from the content that follows it.
        Spacer(modifier = Modifier.height(viewModel.bottomPadding))
    }
}
