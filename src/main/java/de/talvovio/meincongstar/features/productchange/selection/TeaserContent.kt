/*
 * Lays out the teaser inside a constraint layout scope: a rounded headline on top, a cropped image
 * in the middle and a primary button at the bottom. Each child is bound to its reference through a
 * constraints object. The headline ends at the image top, and the image spans from the headline
 * bottom to the button top, aligned with the button's width. The button is anchored to the
 * parent's bottom. Pressing the button sends ShowAllProducts for the given type.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.penny.R
import obfuscated.FairTheme

/**
 * Content of the teaser's constraint layout: headline, image and button stacked vertically.
 */
@Composable
internal fun ConstraintLayoutScope.TeaserContent(
    onEvent: (SelectionAction) -> Unit,
    type: ProductType,
) {
            // The three references must all be placed below; the constraint objects link them into
            // a vertical stack, so dropping one child leaves another constrained to nothing.
            val (headLine, image, button) = createRefs()

            // Headline
            // Rebuilt only when the image reference changed or nothing is remembered yet;
            // otherwise the remembered constraints are reused.
            val headlineConstraints = remember(image) { HeadlineConstraints(image) }
            // The test tag strings are identifiers; renaming them breaks any lookup by tag.
            val headlineModifier = Modifier.constrainAs(
                headLine,
                headlineConstraints,
            ).testTag("product teaser headline")
            RoundedCornerHeadline(
                headlineModifier,
                stringResource(R.string.product_change_teaser_bucket_title),
                FairTheme.typography.headlineStyle,
                FairTheme.colors.backgroundEmphasis,
            )

            // Image
            // Depends on both the headline and button references, so a change in either recreates
            // the constraints.
            val imageConstraints = remember(headLine, button) { ImageConstraints(headLine, button) }
            val imageModifier = Modifier.constrainAs(
                image,
                imageConstraints,
            ).testTag("product teaser image")
            // Crop scales the picture to fill the bounds set by the constraints and cuts off
            // whatever overflows.
            Image(
                painterResource(R.drawable.img_allrounder_man),
                stringResource(R.string.product_change_teaser_bucket_image),
                imageModifier,
                contentScale = ContentScale.Crop,
            )

            // Button
            val buttonModifier = Modifier.constrainAs(button, ButtonConstraints).padding(
                bottom = FairTheme.spacing.m,
            )
            // Keeps the same callback instance as long as onEvent and type stay equal, and builds
            // a new one when either changes.
            val onClick = remember(onEvent, type) { ShowAllTariffsClick(onEvent, type) }
            PrimaryButton(
                R.string.product_change_teaser_bucket_show_all_tariffs,
                "product teaser button",
                buttonModifier,
                onClick = onClick,
            )
}
