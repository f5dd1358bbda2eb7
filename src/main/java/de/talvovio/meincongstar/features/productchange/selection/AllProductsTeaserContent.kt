/*
 * Composes the all-products teaser as a padded constraint layout. On each composition that is not
 * skipped, it remembers a measurer, a layout scope, a boolean remeasure state, an inline
 * constraint set and a Unit tracker. It then hands these to ConstraintMeasurePolicy,
 * RemeasureRequest, SemanticsApplier and TeaserContent. Because the measure policy reads both
 * states, a write to the tracker or a toggle from RemeasureRequest makes the layout measure again.
 * The measurer is shared: the policy measures and places with it, and SemanticsApplier publishes
 * it in semantics.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import de.talvovio.meincongstar.core.domain.ProductType
import obfuscated.ComposableLambdas
import obfuscated.ComposeHelpers
import obfuscated.ConstraintLayoutScope
import obfuscated.ConstraintMeasurer
import obfuscated.Density
import obfuscated.MeasurePolicy
import obfuscated.MutableState
import obfuscated.SemanticsModifiers
import obfuscated.SemanticsScope
import obfuscated.Theme

/**
 * Padded constraint layout hosting the [TeaserContent].
 */
internal class AllProductsTeaserContent(
    private val onEvent: (SelectionAction) -> Unit,
    private val type: ProductType,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // When the changed flags report no new arguments and the composer is skipping, the whole
        // group is skipped and the previous output is kept.
        if ((p2 and 0xb) == 2 && p1.skipping) {
            p1.skipToGroupEnd()
        } else {
            val dimens = Theme.dimens
            val paddingModifier = PaddingKt.j(
                Modifier,
                dimens.genericPadding,
                dimens.compactContentPadding,
                dimens.genericPadding,
                0.0f,
                8,
            )

            p1.K(-1003410150)
            p1.K(212064437)
            p1.B()
            // The density is read on every composition, but the measurer below is remembered
            // without a key, so it keeps the density from the first composition.
            val density = p1.consume(CompositionLocalsKt.f) as Density

            // Remembered slots are matched by position, so these remember blocks must keep the
            // same order and count on every composition, or values would be read back as the wrong
            // type.
            var cachedMeasurer = p1.rememberedValue()
            if (cachedMeasurer === Composer.Empty) {
                cachedMeasurer = ConstraintMeasurer(density)
                p1.updateRememberedValue(cachedMeasurer)
            }
            val measurer = cachedMeasurer as ConstraintMeasurer

            var cachedScope = p1.rememberedValue()
            if (cachedScope === Composer.Empty) {
                cachedScope = ConstraintLayoutScope()
                p1.updateRememberedValue(cachedScope)
            }
            val scope = cachedScope as ConstraintLayoutScope

            var cachedRemeasureState = p1.rememberedValue()
            if (cachedRemeasureState === Composer.Empty) {
                cachedRemeasureState = ComposeHelpers.mutableStateOf(false)
                p1.updateRememberedValue(cachedRemeasureState)
            }
            val remeasureRequesterState = cachedRemeasureState as MutableState<Boolean>

            var cachedConstraintSet = p1.rememberedValue()
            if (cachedConstraintSet === Composer.Empty) {
                cachedConstraintSet = ConstraintSetForInlineDsl(scope)
                p1.updateRememberedValue(cachedConstraintSet)
            }
            val constraintSet = cachedConstraintSet as ConstraintSetForInlineDsl

            var cachedContentTracker = p1.rememberedValue()
            if (cachedContentTracker === Composer.Empty) {
                // The never-equal policy makes every write of Unit count as a change, so writing
                // the tracker always invalidates the measure that reads it.
                cachedContentTracker = ComposeHelpers.mutableStateWithPolicy(Unit, ComposeHelpers.neverEqualPolicy())
                p1.updateRememberedValue(cachedContentTracker)
            }
            val contentTracker = cachedContentTracker as MutableState<Unit>

            // The policy is rebuilt when either check returns true or nothing is remembered yet;
            // otherwise the same policy instance is reused.
            val policyKeysChanged = p1.k(measurer) or p1.h(257)
            var cachedPolicy = p1.rememberedValue()
            if (policyKeysChanged || cachedPolicy === Composer.Empty) {
                cachedPolicy = ConstraintMeasurePolicy(contentTracker, measurer, constraintSet, remeasureRequesterState)
                p1.updateRememberedValue(cachedPolicy)
            }
            val measurePolicy = cachedPolicy as MeasurePolicy

            var cachedHelpersCallback = p1.rememberedValue()
            if (cachedHelpersCallback === Composer.Empty) {
                // Calling this callback flips the boolean that ConstraintMeasurePolicy reads,
                // which schedules a new measure pass.
                cachedHelpersCallback = RemeasureRequest(remeasureRequesterState, constraintSet)
                p1.updateRememberedValue(cachedHelpersCallback)
            }
            val onHelpersChanged = cachedHelpersCallback as () -> Unit

            // The semantics block captures the measurer, so it is recreated whenever this check
            // reports a change.
            val measurerChanged = p1.k(measurer)
            var cachedSemantics = p1.rememberedValue()
            if (measurerChanged || cachedSemantics === Composer.Empty) {
                cachedSemantics = SemanticsApplier(measurer)
                p1.updateRememberedValue(cachedSemantics)
            }

            // The padded modifier carries the semantics block, and the content lambda wraps
            // TeaserContent with the shared tracker, scope and remeasure callback.
            LayoutKt.a(
                SemanticsModifiers.semantics(paddingModifier, false, cachedSemantics as (SemanticsScope) -> Unit),
                ComposableLambdas.rememberComposableLambda(
                    1200550679,
                    TeaserContent(contentTracker, scope, onHelpersChanged, onEvent, type),
                    p1,
                ),
                measurePolicy,
                p1,
                48,
                0,
            )
            p1.B()
        }
    }
}
