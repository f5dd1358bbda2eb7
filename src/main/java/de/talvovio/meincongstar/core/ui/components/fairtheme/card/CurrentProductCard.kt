/*
 * Renders a themed card for the user's current product. It shows a header row with a localized
 * title, an optional partner-card label and an optional arrow, then the product's bullet points,
 * an optional hint and an optional price section. Each optional section depends only on a nullable
 * or boolean field of the state, so missing data leaves that section out. The onClick parameter
 * decides both whether the card is clickable and whether the arrow is shown. Test tags are set on
 * the card and on its main parts.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign

import de.talvovio.meincongstar.core.ui.components.BulletListItemView
import de.talvovio.meincongstar.core.ui.components.Hint
import de.talvovio.meincongstar.core.ui.components.PartnerCardLabel
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.util.html.Html

import obfuscated.FairTheme
import obfuscated.ProductCardConfig
import obfuscated.ProductCardImage
import obfuscated.TestTags

import de.talvovio.penny.R

/**
 * Of the config, only textStyle is read, and it is applied to every bullet. The shape defaults to
 * rounded corners using the theme's corner radius.
 */
@Composable
fun CurrentProductCard(
    state: ProductCardImage,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(FairTheme.shapes.cornerRadius),
    bulletItemTextStyles: ProductCardConfig = ProductCardConfig(),
    onClick: (() -> Unit)? = null,
) {
    BaseCard(
        modifier = (onClick?.let {
            modifier
                .then(Modifier.debounceClickable { it() })
                .semantics(mergeDescendants = true) {}
        } ?: modifier)
            .fillMaxWidth()
            .testTag("current product card"),
        shape = shape,
        color = FairTheme.colors.cardBackground,
    ) {
        Column {
            // SpaceBetween keeps the title at the start and pushes the label and arrow group to
            // the end. The bottom padding separates the header from the bullets.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = FairTheme.spacing.sectionSpacing),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.current_product_label),
                    modifier = Modifier.testTag("current product title"),
                    textAlign = TextAlign.Start,
                    style = FairTheme.typography.title.copy(color = FairTheme.colors.titleText),
                )

                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The partner-card label depends only on this flag, so it can appear on cards
                    // that are not clickable.
                    if (state.partnerCard)
                        PartnerCardLabel(
                            testTag = "current product partnercard hint",
                        )

                    // Space between partner card label and arrow.
                    if (onClick != null) {
                        Spacer(modifier = Modifier.fillMaxWidth().weight(0.1f))
                    }
                    // The arrow is shown exactly when a click handler exists, so a visible arrow
                    // always means the card reacts to taps.
                    if (onClick != null) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_fair_arrow_right),
                            contentDescription = stringResource(R.string.contract_details_card_to_details_arrow_content_description),
                            modifier = Modifier
                                .size(FairTheme.spacing.iconSize)
                                .testTag("current product arrow icon"),
                            colorFilter = ColorFilter.tint(FairTheme.colors.icon),
                        )
                    }
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.bulletSpacing)) {
                // Each entry is passed together with its zero-based position. An empty list leaves
                // this column with no children, so the bullets take no height.
                state.bulletItems.forEachIndexed { index, entry ->
                    BulletListItemView(
                        text = entry,
                        index = index,
                        textStyle = bulletItemTextStyles.textStyle,
                    )
                }
            }

            // A null hint skips this block entirely. The top padding keeps a non-null hint apart
            // from the bullets. The two tags identify the hint's icon and its text.
            state.hint?.let {
                Hint(
                    hint = it,
                    modifier = Modifier
                        .padding(top = FairTheme.spacing.hintSpacing),
                    testTags = TestTags("current product info icon", "current product gb plus hint"),
                )
            }

            // A null price skips the whole block, including the divider and both spacers, so the
            // card never ends with a bare divider.
            state.price?.let { productPrice ->
                SpacerColumn(FairTheme.spacing.sectionSpacing)
                Divider(color = FairTheme.colors.divider)
                SpacerColumn(FairTheme.spacing.sectionSpacing)

                // A missing interval falls back to "mtl.".
                val including_booked_options =
                    stringResource(id = R.string.including_booked_options)
                // The format arguments are passed in a fixed order: euros, cents, then interval
                // label. For example, 9 euros, 99 cents and a null label fill the resource with 9,
                // 99 and "mtl.".
                val price =
                    stringResource(
                        R.string.current_product_price,
                        productPrice.firstPayment.euros,
                        productPrice.firstPayment.cents,
                        productPrice.firstPayment.durationLabel ?: "mtl.",
                    )

                // optionsWithCharge is nullable, and null counts as false. The booked-options note
                // is appended after a single space only when the flag is explicitly true.
                Html(
                    text = if (productPrice.optionsWithCharge == true) {
                        "$price $including_booked_options"
                    } else {
                        price
                    },
                    modifier = Modifier.testTag("current product price"),
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.priceText),
                )
            }
        }
    }
}
