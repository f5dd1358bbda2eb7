package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.penny.R
import obfuscated.ComposeHelpers
import obfuscated.ConstrainScope
import obfuscated.ConstraintLayoutScope
import obfuscated.HeadlineColorSchemes
import obfuscated.ImageScaling
import obfuscated.MutableState
import obfuscated.PainterResources
import obfuscated.Theme

/**
 * Content of the teaser's constraint layout: headline, image and button stacked vertically.
 */
internal class TeaserContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: Function0<Unit>,
    private val onEvent: (SelectionAction) -> Unit,
    private val type: ProductType,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Skips only when the changed-flags test passes and the composer allows skipping;
        // otherwise all three children are emitted again.
        if ((p2 and 3) == 2 && p1.skipping) {
            p1.skipToGroupEnd()
        } else {
            // Writing Unit to a never-equal state still counts as a change, so each content pass
            // makes ConstraintMeasurePolicy measure again.
            contentTracker.value = Unit

            // The scope is remembered across recompositions, so it is reset before createRefs runs
            // again.
            scope.reset()
            p1.K(1415266696)
            // Destructuring order fixes the roles: headline first, image second, button third.
            val (headLine, image, button) = scope.createRefs()

            // Headline
            p1.K(1415266856)
            val imageChanged = p1.J(image)
            var headlineConstraints = p1.rememberedValue()
            // Rebuilt only when the image reference changed or nothing is remembered yet;
            // otherwise the remembered constraints are reused.
            if (imageChanged || headlineConstraints === Composer.Empty) {
                headlineConstraints = HeadlineConstraints(image)
                p1.updateRememberedValue(headlineConstraints)
            }
            p1.B()
            val headlineModifier = ConstraintLayoutScope.constrainAs(
                Modifier,
                headLine,
                headlineConstraints as (ConstrainScope) -> Unit,
            ).testTag("product teaser headline")
            RoundedCornerHeadline(
                headlineModifier,
                ComposeHelpers.stringResource(R.string.product_change_teaser_bucket_title, p1),
                Theme.typography.headlineStyle,
                HeadlineColorSchemes.standard.headline,
                0,
                0,
                null,
                p1,
                3072,
                112,
            )

            // Image
            p1.K(1415267410)
            val refsChanged = p1.J(headLine) or p1.J(button)
            var imageConstraints = p1.rememberedValue()
            // Depends on both the headline and button references, so a change in either recreates
            // the constraints.
            if (refsChanged || imageConstraints === Composer.Empty) {
                imageConstraints = ImageConstraints(headLine, button)
                p1.updateRememberedValue(imageConstraints)
            }
            p1.B()
            val imageModifier = ConstraintLayoutScope.constrainAs(
                Modifier,
                image,
                imageConstraints as (ConstrainScope) -> Unit,
            ).testTag("product teaser image")
            ImageKt.a(
                PainterResources.painterResource(R.drawable.img_allrounder_man, p1, 0),
                ComposeHelpers.stringResource(R.string.product_change_teaser_bucket_image, p1),
                imageModifier,
                null,
                ImageScaling.Crop,
                0.0f,
                null,
                p1,
                24584,
                104,
            )

            // Button
            val buttonModifier = PaddingKt.j(
                ConstraintLayoutScope.constrainAs(Modifier, button, ButtonConstraints),
                0.0f,
                0.0f,
                0.0f,
                Theme.dimens.contentBottomPadding,
                7,
            )
            p1.K(1415268435)
            val clickKeysChanged = p1.J(onEvent) or p1.J(type)
            var onClick = p1.rememberedValue()
            // Keyed on onEvent and type, so a click always reports the current type to the current
            // handler.
            if (clickKeysChanged || onClick === Composer.Empty) {
                onClick = ShowAllTariffsClick(onEvent, type)
                p1.updateRememberedValue(onClick)
            }
            p1.B()
            PrimaryButton(
                R.string.product_change_teaser_bucket_show_all_tariffs,
                "product teaser button",
                buttonModifier,
                null,
                null,
                null,
                null,
                null,
                0,
                false,
                onClick as () -> Unit,
                p1,
                48,
                0,
                1016,
            )
            p1.B()
        }
    }
}
